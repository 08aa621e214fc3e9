/*
 * Single callback a dialog calls when its confirm button is pressed.
 */
package com.solvinia.chat.ui.dialog;

public interface ConfirmListener {
    /** 确定按钮点击的时候回调 */
    void onConfirm();
}
