/*
 * Lists roster groups under a "new group" header row so the user can choose one. Picking a row or
 * creating a group returns its name through onClickBack, and back returns null. RosterGroupLoader
 * is set as the control, and groups are pushed into the list through setGroups. The current
 * groupName is marked in the adapter whether it is set before or after the adapter exists, and a
 * new group is stored through RosterGroupProcessor before its name is returned.
 */
package com.solvinia.chat.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.ui.PlainListFragment;
import com.solvinia.chat.bean.RosterGroup;
import com.solvinia.chat.processor.RosterGroupProcessor;
import com.solvinia.chat.ui.adapter.RosterGroupAdapter;
import com.solvinia.chat.ui.group.RosterGroupLoader;
import com.huhoochat.R;

import java.util.List;

public class RosterConfirmFragment extends PlainListFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private RosterGroupLoader controller;

    private TextView titleView;

    /**
     * Created once, on the first createAdapter call, and reused after that; setGroups and
     * onItemClick rely on it already existing.
     */
    private RosterGroupAdapter adapter;
    private String groupName;

    @Override
    protected AdapterView findAdapterView(View contentView) {
        return createHeaderListView(contentView);
    }

    @Override
    protected BaseAdapter createAdapter(AdapterView view) {
        return createAdapter((ListView) view);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new RosterGroupLoader();
        setControl(controller);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.chat_frag_add_roster_validate_group;
    }

    @Override
    protected int getAdapterViewId() {
        return R.id.id_roster_group_list;
    }

    @Override
    protected void setUpView(View view) {
        super.setUpView(view);
        view.findViewById(R.id.id_back).setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.id_title);
        titleView.setText(R.string.choose_group);
        ((ListView) getAdapterView()).setOnItemClickListener(this);
    }

    protected ListView createHeaderListView(View contentView) {
        // The header added here counts as list position 0, which is why onItemClick subtracts one
        // before reading the adapter.
        ListView list = (ListView) super.findAdapterView(contentView);
        list.setHeaderDividersEnabled(false);
        list.addHeaderView(LayoutInflater.from(getActivity()).inflate(
                R.layout.chat_view_header_roster_group, null));
        return list;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_back) {
            onClickBack(null);
        }
    }

    protected RosterGroupAdapter createAdapter(ListView listView) {
        // Later calls return the same adapter, so the marked selection and loaded groups are kept;
        // a groupName set earlier is applied when it is created.
        if (adapter == null) {
            adapter = new RosterGroupAdapter(getActivity());
            adapter.setSelectedName(groupName);
        }
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the "new group" header
        if (position == 0) {
            createNewGroupDialog().show();
        } else {
            // Example: position 3 is the third group row, which is adapter index 2. A null item
            // returns null to the caller, the same as back.
            RosterGroup group = adapter.getItem(position - 1);
            if (group != null) {
                onClickBack(group.getName());
            }else{
                onClickBack(null);
            }
        }
    }

    private AlertDialog createNewGroupDialog() {
        final EditText nameInput = new EditText(getActivity());
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.new_group)
                .setView(nameInput).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed so a name of only spaces counts as empty; in that case nothing
                        // is stored and the dialog just closes.
                        String name = nameInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            RosterGroup group = new RosterGroup();
                            group.setName(name);
                            // The selection matches on _name, so a group with the typed name is
                            // inserted only when no row has it yet.
                            ProcessorRegistry.getOrCreateProcessor(RosterGroupProcessor.class).insertIfAbsent(
                                    group, "_name=?", new String[] {
                                        name
                                    });
                            // The typed name is returned whether the group was inserted or already
                            // existed.
                            onClickBack(name);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        return dialog;
    }

    public void setGroups(List<RosterGroup> groups) {
        // This passes the current adapter, which exists only after createAdapter has run.
        replaceAll(groups, adapter);
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        // Stored even when there is no adapter yet, so that createAdapter can apply it later.
        this.groupName = groupName;
        if (adapter != null) {
            adapter.setSelectedName(groupName);
        }
    }

}
