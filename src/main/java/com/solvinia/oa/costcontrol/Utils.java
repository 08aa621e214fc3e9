/*
 * Static helpers shared by the cost-control screens: toasts through one reused Toast, message
 * dialogs and a login-redirect dialog, activity navigation, and null-tolerant setters for views
 * found by id. It also covers string emptiness checks, query-string building, a paging position
 * calculation and removal of maps with duplicate ids from a list. The dialog builders return an
 * AlertDialog.Builder, or null for an empty message, and leave show() to the caller.
 */
package com.solvinia.oa.costcontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvinia.chat.ui.activity.ActSolviniaLogin;
import com.huhoochat.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {
    private static String charset = "UTF-8";

    /**
     * Both toast methods share mToast, and only the first call creates it. Its context and
     * duration therefore stick: showToastShort still shows for the long duration if showToast ran
     * first.
     */
    public static void showToast(Context context, String msg) {
        if (mToast == null)
            mToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        else
            mToast.setText(msg);

        mToast.show();
    }

    public static void showToastShort(Context context, String msg) {
        if (mToast == null)
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        else
            mToast.setText(msg);

        mToast.show();
    }

    private static Toast mToast;

    /**
     * Maps server return codes to user messages. A code that is not listed falls back to a generic
     * retry message in alertDialog(Context, int).
     */
    private static HashMap<Integer, String> ERROR_MSG;

    static {
        ERROR_MSG = new HashMap<Integer, String>();
        ERROR_MSG.put(-1, "网络连接异常");
        ERROR_MSG.put(-10, "验证码发送太快，休息一会");
        ERROR_MSG.put(-202, "该手机号已经注册过");
        ERROR_MSG.put(-201, "该手机号未注册过Acme");
        ERROR_MSG.put(-211, "验证码输入错误");
        ERROR_MSG.put(-801, "解析异常，请升级客户端");
    }

    /**
     * 显示长时提示消息
     */
    public static void alertDialog(Context context, int retCode) {
        // Shows a long toast, not a dialog. For example, -211 shows its mapped text, while an
        // unmapped code such as -5 shows the generic message.
        Log.e("error", "code=" + retCode);
        Toast.makeText(
                context,
                ERROR_MSG.get(retCode) != null ? ERROR_MSG.get(retCode) : "发生异常，请稍候重试",
                Toast.LENGTH_LONG).show();
    }

    /**
     * 显示提示消息框
     */
    public static AlertDialog.Builder alertDialog(Context context,
                                                  String errorMsg) {
        // An empty message yields null, and that includes whitespace-only text and the literal
        // "null". Callers must check the result before calling show().
        if (stringIsNullOrEmpty(errorMsg)) {
            return null;
        }
        AlertDialog.Builder bd = new AlertDialog.Builder(context);
        bd.setMessage(errorMsg);
        bd.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            // 用户单击确定后自动关闭对话框
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return bd;
    }

    /**
     * 显示提示消息框，点击确定跳转到登录界面
     */
    public static AlertDialog.Builder alertDialogLogin(final Context context,
                                                       String errorMsg) {
        if (stringIsNullOrEmpty(errorMsg)) {
            return null;
        }
        AlertDialog.Builder bd = new AlertDialog.Builder(context);
        bd.setMessage(errorMsg);
        bd.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The auto-login flag is written with commit, which stores it synchronously,
                // before System.exit(0) below ends the process.
                final SharedPreferences preferences = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isAutoLogin", true);
                editor.commit();

                // 保持登录信息，或者设置了自动登录,则登录成功后需要做跳转
                Intent mIntent = new Intent(context, ActSolviniaLogin.class);
                context.startActivity(mIntent);
                System.exit(0);
                ((Activity) context).overridePendingTransition(R.anim.transition_in_from_right,
                        R.anim.transition_out_to_left);
            }
        });
        bd.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            // 用户单击取消后自动关闭对话框
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return bd;
    }

    /**
     * 显示提示选择消息框
     */
    public static AlertDialog.Builder alertDialogChoice(Context context,
                                                        String errorMsg) {
        // Same empty-message rule as alertDialog. The OK button has no listener, so it only
        // dismisses the dialog.
        if (!stringIsNullOrEmpty(errorMsg)) {
            AlertDialog.Builder bd = new AlertDialog.Builder(context);
            bd.setMessage(errorMsg);
            bd.setPositiveButton("确定", null);
            return bd;
        }
        return null;
    }

    /**
     * 展示异常提示框
     */
    public static void alertDialog(Context context, Throwable cause) {
        // cause must be non-null, because toString is called before any check. The fixed message
        // is non-empty, so the builder used here is never null.
        Log.e("error", cause.toString());
        if (context != null) {
            Utils.alertDialog(context, "发生了严重错误，请下载Acme最新版！").show();
        } else {
            Log.e("error", "context=null");
        }
    }

    /**
     * 页面跳转
     */
    public static void redirectTo(Context context, Class cls) {
        // Every intent gets an empty Bundle and ACTION_MAIN. Any exception from starting the
        // activity is logged and turned into the upgrade dialog.
        Intent intent;
        try {
            intent = new Intent(context, cls);
            intent.putExtras(new Bundle());
            intent.setAction(Intent.ACTION_MAIN);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("error", e.toString());
            Utils.alertDialog(context, "发生了严重错误，请下载Acme最新版！").show();
        }

    }

    /**
     * 设置按钮是否可用
     */
    public static void setButtonEnabled(Activity activity, int resId,
                                        boolean flag) {

        Button button = (Button) activity.findViewById(resId);
        if (button != null) {
            button.setEnabled(flag);
        }
    }

    /**
     * 设置布局是否可用，并切换标签文字的选中样式
     */
    public static void setLayoutEnabled(Activity activity, int resId, int textId,
                                        boolean flag) {

        // A true flag gives the label the unselected color and background; a false flag gives it
        // the selected ones, so a disabled tab is drawn as selected. Each view is changed only if
        // it is found.
        LinearLayout layout = (LinearLayout) activity.findViewById(resId);
        TextView textv = (TextView) activity.findViewById(textId);
        if (textv != null) {
            if (flag) {
                textv.setTextColor(activity.getResources().getColor(R.color.app_tag_unselected));
                textv.setBackgroundResource(R.drawable.custom_tab_indicator_unselected);
            } else {
                textv.setTextColor(activity.getResources().getColor(R.color.app_tag_selected));
                textv.setBackgroundResource(R.drawable.custom_tab_indicator_selected);
            }

        }

        if (layout != null) {
            layout.setEnabled(flag);
        }
    }


    /**
     * 设置文本内容
     */
    public static void setTextView(Activity activity, int resId, String text) {

        // A view that is not found is skipped silently, as in the other setters.
        TextView textView = (TextView) activity.findViewById(resId);
        if (textView != null) {
            textView.setText(text);
        }
    }

    public static void setButtonText(Activity activity, int resId, String text) {
        Button text2 = (Button) activity.findViewById(resId);
        if (text2 != null) {
            text2.setText(text);
        }
    }

    /**
     * 检查字符串是否为空
     */
    public static boolean stringIsNullOrEmpty(String str) {
        // Null, whitespace-only text and the exact text "null" all count as empty; the comparison
        // with "null" is case-sensitive.
        if ((str == null) || (str.trim().length() < 1) || ("null".equals(str))
                || "".equals(str))
            return true;
        else
            return false;
    }

    /**
     * Same as stringIsNullOrEmpty, but "undefined" in any letter case also counts as empty.
     */
    public static boolean stringIsNullOrEmptyOrUndefined(String str) {
        if ((str == null) || (str.trim().length() < 1) || ("null".equals(str))
                || "undefined".equalsIgnoreCase(str))
            return true;
        else
            return false;
    }

    public static int toInt(String jsonText, int minimum) {
        try {
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Joins URL-encoded key=value pairs with '&' and strips the leading '&'. For example, a=1 and
     * b="x y" give "a=1&b=x+y", in HashMap iteration order. A null value becomes "null" through
     * String.valueOf, and an empty map yields "".
     */
    public static String toParams(Map<String, Object> keyValueMaps) {
        String result = "";

        for (String key : keyValueMaps.keySet()) {
            Object obj = keyValueMaps.get(key);
            result += '&' + URLEncoder.encode(key) + '='
                    + URLEncoder.encode(String.valueOf(obj));
        }
        return (result != null) && (result.length() > 0) ? result.substring(1)
                : "";
    }

    /**
     * 获取当前项的位置索引
     *
     * @param source 数据列表集合
     * @param index  当前项位置
     */
    public static int getSelPosition(List source, int index) {
        if (source != null && source.size() == 0) {

        }
        // source must be non-null and index positive, because size() and size / index are used
        // without checks.
        int size = source.size();
        int result = 1;
        // Returns 1 when size is at most index. It returns index when size lies above index but
        // below twice index, and otherwise (size / index - 1) * index. With index 10: size 5 gives
        // 1, size 15 gives 10, size 25 gives 10 and size 35 gives 20.
        if (size <= index) {
            result = 1;
        } else {
            if (size / index == 1) {
                result = index;
            } else {
                result = size / index - 1;
                result = result * index;
            }
        }
        Log.d("Flo", result + "");
        return result;
    }

    /**
     * Both strings are trimmed before comparing, and an empty or "null" argument gives false.
     */
    public static boolean stringIsEndWith(String check, String endwith) {
        if (stringIsNullOrEmpty(check) || (stringIsNullOrEmpty(endwith)))
            return false;
        else
            return check.trim().endsWith(endwith.trim());
    }

    public static ArrayList<HashMap<String, Object>> distinctList(
            ArrayList<HashMap<String, Object>> source_arrayList) {
        // A list with zero or one entry is returned as given. A longer list is rebuilt keeping the
        // first map for each "id": ids 1, 2, 1 become 1, 2 in their original order. Every map's
        // "id" must be a non-null Integer, or the cast or unboxing throws.
        if (source_arrayList != null && source_arrayList.size() > 1) {
            Map<Integer, Boolean> result_check = new HashMap<Integer, Boolean>();
            ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
            for (HashMap<String, Object> temp : source_arrayList) {
                int tempId = (Integer) temp.get("id");
                Log.d("flo", "id:" + tempId);
                if (result_check.get(tempId) == null) {
                    result.add(temp);
                    result_check.put(tempId, true);
                }
            }
            source_arrayList = result;
        }
        return source_arrayList;
    }
}
