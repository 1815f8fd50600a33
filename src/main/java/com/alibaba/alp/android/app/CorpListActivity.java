/*
 * Lets the user pick a carrier from a list grouped by letter, where each row shows a letter key
 * above a grid of the carriers under it. Tapping a carrier records an event, returns the carrier
 * as the "corp" extra with RESULT_OK, and closes the screen. LetterListAdapter builds one
 * CorpGridAdapter per letter group up front, in the same order as the rows, and rebinds them as
 * rows are recycled. Each grid's height is set explicitly from its item count by calcGridHeight.
 */
package com.alibaba.alp.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.alp.android.pojo.Corp;
import com.alibaba.alp.android.pojo.LetterCorp;
import com.alibaba.alp.android.template.AbstractListActivity;
import com.alibaba.alp.android.util.ActivityUtil;
import com.alibaba.alp.android.util.CorpsUtil;
import com.alibaba.alp.android.util.SizeCalculator;

import java.util.ArrayList;
import java.util.List;

public class CorpListActivity extends AbstractListActivity { 
	
	/**
	 * Loaded when the activity is constructed, before the adapters in onCreate use it.
	 */
	private List<LetterCorp>	letterCorps	= CorpsUtil.getLetterCorps();
	
	private static final int GRID_NUM_COLUMN = 3;
	
	private static final int ITEM_HEIGHT_DIP = 36;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corp_list);
		
		ActivityUtil.setActivityTitle(this, R.string.select_corp_title);
		ActivityUtil.initTitleLeftBtn(this, R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setListAdapter(new LetterListAdapter());
	}
	
	/**
	 * Rounds up to whole rows of three: 7 items give 7/3 = 2 plus 1 for the remainder, so 3 rows,
	 * each 36dip converted to pixels. 0 items give height 0.
	 */
	private int calcGridHeight(int itemNum) {
		int rowNum = (itemNum / GRID_NUM_COLUMN) + (itemNum % GRID_NUM_COLUMN == 0 ? 0 : 1);
		return rowNum * SizeCalculator.dip2px(this, ITEM_HEIGHT_DIP);
	}
	
	private class LetterListAdapter extends ArrayAdapter<LetterCorp> {
		
		private ArrayList<CorpGridAdapter> adapters;
		
		public LetterListAdapter() {
			super(CorpListActivity.this, R.layout.corp_list_item, letterCorps);
			// The index in this list matches the row position, and getView relies on that when it
			// picks a grid adapter.
			adapters = new ArrayList<CorpListActivity.CorpGridAdapter>(letterCorps.size());
			for (LetterCorp letterCorp : letterCorps) {
				adapters.add(new CorpGridAdapter(letterCorp.getCorps()));
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LetterCorp letterCorp = getItem(position);
			List<Corp> corps = letterCorp.getCorps();
			TextView txtLetter;
			GridView gridView;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.corp_list_item, parent, false);
				txtLetter = (TextView) convertView.findViewById(R.id.txt_corp_letter);
				gridView = (GridView) convertView.findViewById(R.id.grid_corp);
				// The child views are cached as tags keyed by their ids, so recycled rows skip
				// findViewById.
				convertView.setTag(R.id.txt_corp_letter, txtLetter);
				convertView.setTag(R.id.grid_corp, gridView);
				// Set only when the row is created; it still works after recycling because it
				// reads the carrier from whatever adapter the grid holds at the time.
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Corp corp = (Corp) parent.getItemAtPosition(position);
						tracker.trackEvent("Click", "ChoseCorp", corp.getCode(), 1);
		        		
		        		Intent intent = new Intent();
		        		intent.putExtra("corp", corp);
		        		setResult(RESULT_OK, intent);
		        		finish();		    		
					}
				});
			} else {
				txtLetter = (TextView) convertView.getTag(R.id.txt_corp_letter);
				gridView = (GridView) convertView.getTag(R.id.grid_corp);
			}
			
			txtLetter.setText(letterCorp.getKey());
			// The adapter and the height are set on every bind, because a recycled row may have
			// shown a different letter.
			gridView.setAdapter(adapters.get(position));
			gridView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, calcGridHeight(corps.size())));
			
			return convertView;
		}
	}
	
	private class CorpGridAdapter extends ArrayAdapter<Corp> {
		
		public CorpGridAdapter(List<Corp> corps) {
			super(CorpListActivity.this, R.layout.corp_list_grid_item, corps);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.corp_list_grid_item, parent, false);
				// The text view is cached on the item view so later binds read it from the tag.
				convertView.setTag(R.id.txt_corp, convertView.findViewById(R.id.txt_corp));
			}
			Corp corp = getItem(position);
			TextView txtCorp = (TextView) convertView.getTag(R.id.txt_corp);
			txtCorp.setText(corp.getName());
			return convertView;
		}
	}
}
