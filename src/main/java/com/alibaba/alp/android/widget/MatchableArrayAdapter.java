/*
 * An ArrayAdapter whose filter keeps only the items that accept the typed prefix through match.
 * The full list stays apart in allItems. Each filtering pass scans that list on the Filter's
 * worker thread, and publishResults then replaces the adapter's visible items with the matches on
 * the UI thread.
 */
package com.alibaba.alp.android.widget;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动完成用的ArrayAdapter：过滤时只留下与输入匹配的项
 */
public class MatchableArrayAdapter<T extends MatchableArrayAdapter.Matchable> extends ArrayAdapter<T> {

	public interface Matchable {
		boolean match(String prefix);
	}

	/**
	 * Never changed after construction, so every pass starts from the full list and not from the
	 * previous matches.
	 */
	private final List<T> allItems;

	/**
	 * Created on first request and reused afterwards.
	 */
	private Filter filter;

	public MatchableArrayAdapter(Context context, int resource, List<T> items) {
		// 过滤会清空并重填适配器的列表，所以交给父类的是副本，调用方的列表不受影响
		super(context, resource, new ArrayList<T>(items));
		// Kept as a second copy, apart from the one given to super, so clear() in publishResults
		// never empties it.
		allItems = new ArrayList<T>(items);
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<T> matched = new ArrayList<T>();
					// A null constraint counts as empty, and surrounding spaces are trimmed, so "
					// S " filters the same as "S".
					String prefix = constraint == null ? "" : constraint.toString().trim();
					for (T item : allItems) {
						if (item.match(prefix)) {
							matched.add(item);
						}
					}
					FilterResults results = new FilterResults();
					results.values = matched;
					results.count = matched.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// With notify-on-change off, clear and addAll do not each fire a change. The
					// single notifyDataSetChanged afterwards reports the new list once, even when
					// it is empty, and also turns notify-on-change back on.
					setNotifyOnChange(false);
					clear();
					addAll((List<T>) results.values);
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
