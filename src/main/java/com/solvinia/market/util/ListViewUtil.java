/*
 * Sets a ListView's height to the sum of its rows' measured heights plus the dividers between
 * them, so every row fits without inner scrolling.
 */
package com.solvinia.market.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {

	
	public static void setListViewHeight(ListView listView) {    
		ListAdapter adapter = listView.getAdapter();     
		if (adapter != null) {     
			int totalHeight = 0;     
			int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
			for (int i = 0; i < adapter.getCount(); i++) {     
				View listItem = adapter.getView(i, null, listView);     
				listItem.measure(width, 0);
				totalHeight += listItem.getMeasuredHeight();     
			}     
  	 
			ViewGroup.LayoutParams params = listView.getLayoutParams();     
			// With 3 rows of 50px and a 2px divider, the height becomes 150 + 2*2 = 154; an empty
			// adapter gives 0.
			params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));     
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
	}
}
