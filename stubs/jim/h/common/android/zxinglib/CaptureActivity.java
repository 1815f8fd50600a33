package jim.h.common.android.zxinglib;

import android.app.Activity;
import android.os.Bundle;

/**
 * 替身：代替扫码库的取景界面。相机是设备，这里不读取任何东西，只显示传入的布局；
 * 扫描结果由调用方（测试）以 EXTRA_RESULT 交回。
 * Stand-in for the barcode library's capture screen: it shows the layout it is given and reads nothing.
 */
public class CaptureActivity extends Activity {

    public static final String EXTRA_LAYOUT_ID = "layoutId";
    public static final String EXTRA_VIEWFINDER_ID = "viewfinderId";
    public static final String EXTRA_PREVIEW_ID = "previewId";
    public static final String EXTRA_USE_FRONT_LIGHT = "useFrontLight";
    public static final String EXTRA_RESULT = "result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only shows the layout; unlike the library's capture screen, it opens no camera, decodes
        // nothing and never sets a result itself.
        setContentView(getIntent().getIntExtra(EXTRA_LAYOUT_ID, 0));
    }
}
