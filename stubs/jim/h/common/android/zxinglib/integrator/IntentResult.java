package jim.h.common.android.zxinglib.integrator;

/**
 * 替身：扫码库的扫描结果。
 * Stand-in for the barcode library's scan result.
 */
public class IntentResult {

    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
