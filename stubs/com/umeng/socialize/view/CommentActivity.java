package com.umeng.socialize.view;

import android.app.Activity;

/**
 * Stand-in for the share SDK: the activity of an entity's comments (its descriptor in the extra
 * "dc"). A plain activity.
 */
public class CommentActivity extends Activity {
}
