/*
 * Abstract base for list screens of an institution's workers. It installs a controller,
 * overridable through createController, as the fragment's control, builds one worker adapter
 * lazily for the list and refills that adapter through updateWorkers. It also stores a corp and a
 * list of worker ids, exposed through getters.
 */
package com.solvinia.chat.ui.fragment;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.solvinia.android.ui.PlainListFragment;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.ui.adapter.WorkerControlAdapter;
import com.solvinia.chat.ui.adapter.WorkerPickAdapter2;
import com.solvinia.chat.ui.group.InstitutionWorkerPresenter;

import java.util.List;
import java.util.Map;

public abstract class WorkerListFragment extends PlainListFragment
	implements WorkerPickAdapter2.OnEmptyListener {

    private List<String> workerIds;
	private Corp corp ;
	private ArrayAdapter<WorkerInfo> workerAdapter;
	private InstitutionWorkerPresenter controller;

	@Override
	protected BaseAdapter createAdapter(AdapterView contentView) {
		ListView list = (ListView) contentView;
		return getWorkerAdapter(list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = createController();
		setControl(controller);
	}

	protected InstitutionWorkerPresenter createController() {
		return  new InstitutionWorkerPresenter();
	}

	/**
	 * The adapter is created once and reused, so createAdapter and updateWorkers share the same
	 * instance. updateWorkers needs this instance to exist before it is called.
	 */
	protected ArrayAdapter<WorkerInfo> getWorkerAdapter(ListView list) {
		if (workerAdapter == null) {
			workerAdapter = createWorkerAdapter();
		}
		return workerAdapter;
	}

    protected ArrayAdapter<WorkerInfo> createWorkerAdapter() {
	    return new WorkerControlAdapter(getActivity(), this);
    }


	public void updateWorkers(List<WorkerInfo> allList, Map<String, Integer> positionIndex) {
		replaceAll(allList, workerAdapter);
	}

	/**
	 * Empty by default so subclasses can override it.
	 */
	public void onSelectionChanged(List<Long> selected, List<Long> locked) {
	}


	public void setCorp(Corp corp) {
		this.corp = corp;
	}
	
	public long getCorpId(){
		// Returns 0 when no corp has been set.
		return this.corp == null ? 0 : this.corp.getCorpId();
	}

    public Corp getCorp() {
        return corp;
    }

    public InstitutionWorkerPresenter getController() {
        return controller;
    }


    public List<String> getWorkerIds() {
        return workerIds;
    }

    public void setWorkerIds(List<String> workerIds) {
        this.workerIds = workerIds;
    }
}
