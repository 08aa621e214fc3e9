package com.solvinia.oa.common;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huhoochat.R;

/**
 * Each helper quietly does nothing when the view ID is not found in the activity's layout.
 */
public class ViewUtils {

    public static void setTextViewText(Activity activity, int viewId, String text) {
        TextView view = (TextView) activity.findViewById(viewId);
        if (null != view) {
            view.setText(text);
        }
    }

    public static void setButtonText(Activity activity, int viewId, String text) {
        Button view = (Button) activity.findViewById(viewId);
        if (null != view) {
            view.setText(text);
        }
    }

    /**
     * The two views are looked up separately, and either may be absent. The wrapper's enabled
     * state always follows selected.
     */
    public static void setTagState(Activity activity, int tagWrapId, int tagTextId, boolean selected) {
        LinearLayout tagWrapper = (LinearLayout) activity.findViewById(tagWrapId);
        TextView tagText = (TextView) activity.findViewById(tagTextId);
        if (null != tagText) {
            if (selected) {
                tagText.setTextColor(activity.getResources().getColor(R.color.app_tag_unselected));
            } else {
                tagText.setTextColor(activity.getResources().getColor(R.color.app_tag_selected));
            }
        }
        if (null != tagWrapper) {
            tagWrapper.setEnabled(selected);
        }

    }

}
