/*
 * Makes the worker rows of the base picker adapter respond to taps. Tapping a row opens a chat if
 * the worker's user is in the locally stored roster, and the profile otherwise. Tapping the avatar
 * always opens the profile. Both handlers find the worker through the position stored in the
 * tapped view's tag, and show a toast instead for a worker whose user id is 0. The roster is read
 * from the database once, in the constructor.
 */
package com.solvinia.oa.institution.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.roster.Roster;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.ui.adapter.WorkerPickAdapter2;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.activity.ActSolviniaProfile;
import com.solvinia.common.dao.DbQueries;
import com.huhoochat.R;

import java.util.List;

public class WorkerListAdapter extends WorkerPickAdapter2{
    
    /**
     * Loaded once at construction, so roster changes after that do not affect the choice between
     * chat and profile.
     */
    private List<Roster> rosters;

    public WorkerListAdapter (Context context) {
        super(context);
        rosters = DbQueries.getRosters();
    }

    @Override
    protected int getItemLayoutId () {
        return R.layout.chat_view_list_item_worker;
    }
    
    /**
     * Listeners are attached once, when the base class creates a row view, not on each bind. They
     * look up the current item through the position tag at click time, so they stay correct when
     * the row is reused.
     */
    @Override
    protected View createItemView () {
        View convertView = super.createItemView();
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick (View v) {
                // The position comes from the row's tag under id_position, which must be set when
                // the row is bound. A missing tag would make the unboxing cast fail.
                int position = (Integer)v.getTag(R.id.id_position);
                
                final WorkerInfo workerInfo = getItem(position);
                if (workerInfo != null) {
                    if(workerInfo.getUserId() != 0){
                        // The contains check uses a probe roster that carries only the user id, so
                        // whether it matches depends on how Roster.equals compares entries.
                        Roster r = new Roster();
                        r.setRosterUserId(workerInfo.getUserId());
                        if(rosters.contains(r)){
                            Conversation conversation = new Conversation();
                            // The conversation is built from the worker's id, name and avatar, and
                            // passed whole under the "conversation" extra.
                            conversation.setChatType(1);
                            conversation.setTargetId(workerInfo.getUserId());
                            conversation.setTargetName(workerInfo.getFullname());
                            conversation.setTargetAvatar(workerInfo.getUserAvatar());
                            Intent intent = new Intent(getContext(), ActSolviniaChat.class);
                            intent.putExtra("conversation", conversation);
                            getContext().startActivity(intent);
                        }else{
                            openProfile(workerInfo); 
                        }
                    }else{
                        Toast.makeText(getContext(), R.string.user_not_bind, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        convertView.findViewById(R.id.id_avatar).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick (View v) {
                // Reads the tag from the avatar view itself, so the avatar needs its own
                // id_position tag, not just the row.
                int position = (Integer)v.getTag(R.id.id_position);
                
                final WorkerInfo workerInfo = getItem(position);
                if (workerInfo != null) {
                    if(workerInfo.getUserId() != 0){
                        openProfile(workerInfo);
                    }else{
                        Toast.makeText(getContext(), R.string.user_not_bind, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return convertView;
    }
    
    /**
     * Builds a profile request from the worker. The id and avatar are always copied, but the real
     * name only when the worker is not flagged as lacking user info. The corp id is passed as a
     * separate extra.
     */
    private void openProfile(WorkerInfo workerInfo){
        UserInfo ui = new UserInfo();
        ui.setUserId(workerInfo.getUserId());
        if(!workerInfo.isNoUserInfo()){
            ui.setRealName(workerInfo.getFullname());
        }
        ui.setAvatar(workerInfo.getUserAvatar());
        Intent intent = new Intent(getContext(), ActSolviniaProfile.class);
        intent.putExtra("user_info", ui);
        intent.putExtra("corp_id", workerInfo.getCorpId());
        getContext().startActivity(intent);
    }
}
