/*
 * Empty presenter that only binds BaseController to CompanyRegisterFragment.
 */
package com.solvinia.chat.ui.group;

import com.solvinia.android.ui.controller.BaseController;
import com.solvinia.chat.ui.fragment.CompanyRegisterFragment;

public class CompanyRegisterPresenter extends BaseController<CompanyRegisterFragment> {

}
