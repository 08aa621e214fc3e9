/*
 * Small view helpers: a blank-string test, the summed height of a ListView's data rows, and
 * masking of a phone number.
 */
package com.solvinia.common.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewUtil {
	
    public static boolean isBlank(String s) {
        // Returns true for null, empty, whitespace-only and the literal text "null".
        if (s == null || s.trim().length() < 1 || "null".equals(s) || "".equals(s)) {
            return true;
        }
        return false;
    }


	public static int getListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return 0;

		int totalHeight = 0;
		// Once headers or footers are added, the ListView's adapter counts them as positions, so
		// the loop covers only the rows between them.
		int headerViews = listView.getHeaderViewsCount();
		int footerViews = listView.getFooterViewsCount();
		int itemCount = adapter.getCount()-footerViews;
		for (int i = headerViews; i < itemCount; i++) {
			// Each row is built fresh and measured with UNSPECIFIED specs to get its natural
			// height. Dividers are not added to the total.
			View listItem = adapter.getView(i, null, listView);
			if (listItem != null)
				listItem.measure(View.MeasureSpec.makeMeasureSpec(
						0,
						View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
						0,
						View.MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
		}
		return totalHeight;
	}
	
	/*
	 * 屏蔽手机中间的4为，xxxx
	 */
	public static String maskPhone(String phone){
		// For example, "13812345678" becomes "138xxxx5678". Empty input, or input shorter than 11
		// characters, returns null.
		if(!TextUtils.isEmpty(phone) && phone.length() >= 11){
			phone = phone.substring(0, 3) + "xxxx" + phone.substring(7);
			return phone;
		}
		return null;
	}

}
