/*
 * Keeps the pick screen of WorkerPickFragment2 but loads workers through
 * SelectedWorkerListPresenter, and holds a list of selected worker ids that callers set and read.
 */
package com.solvinia.chat.ui.fragment;

import com.solvinia.chat.ui.group.SelectedWorkerListPresenter;
import com.solvinia.chat.ui.group.WorkerListPresenter;

import java.util.List;

public class WorkerIdPickFragment extends WorkerPickFragment2 {

    private List<Long> selectedWorkerIds;

    @Override
    protected WorkerListPresenter createController() {
        return new SelectedWorkerListPresenter();
    }

    public List<Long> getSelectedWorkerIds() {
        return selectedWorkerIds;
    }

    public void setSelectedWorkerIds(List<Long> selectedWorkerIds) {
        this.selectedWorkerIds = selectedWorkerIds;
    }

}
