/*
 * Chooses and configures one picker fragment from the launching intent and places it in the shared
 * container. intent_type picks the branch: workers (the default), groups or file forwarding; in
 * the workers branch the worker_id_list extra switches to an ID-based picker. choice_mode, corp
 * and the preselection extras are read up front and passed only to the fragments that take them.
 */
package com.solvinia.chat.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.ui.fragment.CreateGroupView;
import com.solvinia.chat.ui.fragment.ForwardFragment;
import com.solvinia.chat.ui.fragment.WorkerIdPickFragment;
import com.solvinia.chat.ui.fragment.WorkerPickFragment;
import com.huhoochat.R;

import java.util.ArrayList;

public class ActSolviniaWorkersPick extends ActSolviniaFragmentBase {
    /**
     * Values of the intent_type extra; any other value matches no case, so no layout or fragment
     * is set.
     */
    public final static int TYPE_WORKERS = 1, TYPE_GROUPS = 2, TYPE_FILE = 3;

    private int intentType = TYPE_WORKERS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        intentType = intent.getIntExtra("intent_type", TYPE_WORKERS);

        // Defaults to ListView.CHOICE_MODE_NONE when the extra is missing and is passed on
        // unchanged.
        int choiceMode = intent.getIntExtra("choice_mode", ListView.CHOICE_MODE_NONE);
        Corp corp = (Corp) intent.getSerializableExtra("corp");

        String[] workerInfoList = intent.getStringArrayExtra("worker_info_list");
        // False turns off select-all in the name-based worker picker; when the extra is missing it
        // stays on.
        boolean canConfirm = intent.getBooleanExtra("can_confirm_0",true);

        switch (intentType) {
            case TYPE_WORKERS:
                // worker_id_list takes precedence: when both it and worker_info_list are present,
                // only the ID list is used.
                if (intent.hasExtra("worker_id_list")) {
                    ArrayList<Long> workerIdList = (ArrayList<Long>) intent.getSerializableExtra("worker_id_list");
                    WorkerIdPickFragment workerIdFragment = new WorkerIdPickFragment();
                    workerIdFragment.setSelectedWorkerIds(workerIdList);
                    workerIdFragment.setChoiceMode(choiceMode);
                    workerIdFragment.setCorp(corp);
                    setContentView(R.layout.common_act_fragment_container);
                    getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, workerIdFragment).commit();
                } else {
                    WorkerPickFragment workerFragment = new WorkerPickFragment();
                    workerFragment.setMode(choiceMode);
                    workerFragment.setCorp(corp);
                    // A null or zero-length array leaves the fragment's preselection unset.
                    if (workerInfoList != null && workerInfoList.length > 0) {
                        workerFragment.setSelectedWorkerIds(workerInfoList);
                    }
                    if (!canConfirm) {
                    	workerFragment.setSelectAll(false);
                    }
					setContentView(R.layout.common_act_fragment_container);
					getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, workerFragment).commit();
				}
                break;
            case TYPE_GROUPS:
                // The group picker gets no corp, choice mode or preselection from the intent.
                CreateGroupView fragment = new CreateGroupView();
                setContentView(R.layout.common_act_fragment_container);
                getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
                break;
            case TYPE_FILE:
                ForwardFragment f = new ForwardFragment();
                f.setChoiceMode(choiceMode);
                f.setCorp(corp);
                setContentView(R.layout.common_act_fragment_container);
                // file_path goes to setPhotoPath; a missing extra passes null.
                f.setPhotoPath(intent.getStringExtra("file_path"));
                getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, f).commit();
                break;
        }
    }

}
