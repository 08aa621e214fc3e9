package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for the share SDK: the activity WeChat would return to after a share. A plain activity:
 * no WeChat is reached here, so nothing comes back to it.
 */
public class WXCallbackActivity extends Activity {
}
