/*
 * Abstract presenter that fixes BaseServerController's reply type to a BaseServerResponse subtype.
 */
package com.solvinia.chat.ui.group;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.ui.controller.BaseServerController;
import com.solvinia.chat.bean.response.BaseServerResponse;

public abstract class ResponsePresenter<T extends BaseServerResponse, F extends ControlFragment> extends BaseServerController<T, F> { 
}
