/*
 * Binds a base controller to the password recovery fragment and adds no behaviour of its own.
 */
package com.solvinia.chat.ui.group;

import com.solvinia.android.ui.controller.BaseController;
import com.solvinia.chat.ui.fragment.FindBackPswFragment;

public class FindBackPswPresenter extends BaseController<FindBackPswFragment> {
}
