/*
 * Covers the two ways of choosing a corp on the main screen, and CorpsUtil's lookups. The first
 * way is the select button, which opens CorpListActivity grouped by letter with the hot group
 * first. The second way is typing in the autocomplete field, where the suggestions are matched by
 * name or pinyin prefix. Each test starts from a freshly launched MainActivity. type drives the
 * field and waits, through a DataSetObserver, until the adapter has published a filter result
 * before it reads the suggestions.
 */
package com.alibaba.alp.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alp.android.pojo.Corp;
import com.alibaba.alp.android.pojo.LetterCorp;
import com.alibaba.alp.android.util.CorpsUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 选择快递公司、快递公司自动完成 */
@RunWith(RobolectricTestRunner.class)
public class CorpChoiceTest {

	private MainActivity main;
	private AutoCompleteTextView editCorp;

	/**
	 * Runs before every test, so each test gets its own main screen and corp field.
	 */
	@Before
	public void launch() {
		main = AppStart.launch();
		editCorp = (AutoCompleteTextView) main.findViewById(R.id.edit_corp);
	}

	@Test
	public void selectButtonOpensLetterGroupsAndTappedCorpFillsField() {
		main.findViewById(R.id.btn_select_corp).performClick();
		CorpListActivity list = Ui.startNext(main);
		ListView letters = list.getListView();
		assertEquals("热", ((LetterCorp) letters.getItemAtPosition(0)).getKey());
		// The hot group is itself the first entry of getLetterCorps, so the row count equals that
		// list's size with no extra rows.
		assertEquals(CorpsUtil.getLetterCorps().size(), letters.getCount());

		// measure(0, 0) passes unspecified specs, and the tall 4000 px layout makes the ListView
		// create the leading rows. Without a layout, getChildAt would return null.
		letters.measure(0, 0);
		letters.layout(0, 0, 480, 4000);
		android.view.View row = letters.getChildAt(1);
		// Row 1 is the first letter group after the hot row, and here that group is B.
		assertEquals("B", ((TextView) row.findViewById(R.id.txt_corp_letter)).getText().toString());
		GridView hot = (GridView) letters.getChildAt(0).findViewById(R.id.grid_corp);
		assertEquals(6, hot.getCount());
		// Two rows of 36 dip, each rounded to pixels: at density 1.5 this is 2 × 54 = 108.
		assertEquals(2 * Math.round(36 * list.getResources().getDisplayMetrics().density), hot.getLayoutParams().height);

		// Clicking the first hot corp finishes the list screen, and its result then fills the corp
		// field on main.
		hot.performItemClick(null, 0, 0);
		assertTrue(list.isFinishing());
		Ui.returnResult(main, list);
		assertEquals("顺丰速运", editCorp.getText().toString());
		// The field must not treat the filled name as enough input to filter.
		assertFalse(editCorp.enoughToFilter());
	}

	@Test
	public void typingPinyinOrNameStartSuggestsOnlyMatchingCorps() {
		// "S" matches by name or pinyin start regardless of case, and the matches keep the
		// adapter's list order.
		assertEquals(names("顺丰速运", "申通快递"), type("S"));
		assertEquals(names("申通快递"), type("shen"));
		assertEquals(names("宅急送"), type("宅"));
		// With no match the result is empty, and type still returns, because publishResults
		// notifies even when nothing matched.
		assertEquals(names(), type("xyz"));

		assertEquals(names("韵达快递"), type("YUN"));
		// Robolectric 的窗口可见性为 GONE，下拉不会自己弹出：照设备上的做法弹出它
		editCorp.showDropDown();
		Ui.idleUntil(() -> true);
		// DPAD_DOWN selects the first suggestion and ENTER picks it. Each key is sent as a down
		// and up pair, and the looper is drained after each one.
		for (int key : new int[] { KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER }) {
			editCorp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			editCorp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			Ui.idleUntil(() -> true);
		}
		assertEquals("韵达快递", editCorp.getText().toString());
		// This works because Corp.toString returns the name: the picked text resolves back to the
		// same instance that the code lookup returns.
		assertSame(CorpsUtil.getCorpByCode("YUNDA"), CorpsUtil.getCorpByName(editCorp.getText().toString()));
	}

	@Test
	public void corpsUtilLooksUpByNameAndCodeWithoutTheHotGroup() {
		List<Corp> all = CorpsUtil.getAllCorps();
		List<Corp> hot = CorpsUtil.getLetterCorps().get(0).getCorps();
		assertEquals("顺丰速运", hot.get(0).getName());
		// The hot group holds separate Corp objects. Corp does not override equals, so contains
		// compares identity, and the hot SF is not found among all corps, which hold exactly one
		// SF.
		assertFalse(all.contains(hot.get(0)));
		assertEquals(1, all.stream().filter(c -> c.getCode().equals("SF")).count());

		Corp sf = CorpsUtil.getCorpByName("顺丰速运");
		assertEquals("SF", sf.getCode());
		assertEquals(List.of("95338", "4008111111"), sf.getPhones());
		assertSame(sf, CorpsUtil.getCorpByCode("SF"));
		// Name lookup needs the exact full name: a prefix or an empty name finds nothing. An
		// unknown code or a null code also returns null.
		assertNull(CorpsUtil.getCorpByName("顺丰"));
		assertNull(CorpsUtil.getCorpByName(""));
		assertNull(CorpsUtil.getCorpByCode("NOPE"));
		assertNull(CorpsUtil.getCorpByCode(null));
	}

	/** 像用户一样在快递公司输入框里输入，等过滤结果发布，返回下拉中的名称 */
	private List<String> type(String text) {
		editCorp.requestFocus();
		editCorp.setText("");
		ListAdapter adapter = editCorp.getAdapter();
		// A one-element array lets the anonymous observer count the publishes.
		final int[] published = { 0 };
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				published[0]++;
			}
		};
		adapter.registerDataSetObserver(observer);
		editCorp.setText(text);
		// Filtering runs on a worker thread, so the condition is that at least one publish has
		// reached the observer before the adapter is read.
		Ui.idleUntil(() -> published[0] > 0);
		adapter.unregisterDataSetObserver(observer);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item's toString is its corp name.
			shown.add(adapter.getItem(i).toString());
		}
		return shown;
	}

	private static List<String> names(String... names) {
		return List.of(names);
	}
}
