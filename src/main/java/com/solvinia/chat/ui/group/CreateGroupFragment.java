/*
 * Builds a default name for a new group from its members and asks GroupProcessor to create the
 * group, with this controller as the callback. A successful reply shows a toast, closes the
 * progress dialog and finishes with an empty result Intent. An error code is passed to
 * handleErrorCode.
 */
package com.solvinia.chat.ui.group;

import android.content.Intent;
import android.widget.Toast;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.controller.BaseController;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.roster.Roster;
import com.solvinia.chat.processor.GroupProcessor;
import com.solvinia.chat.ui.fragment.CreateGroupView;
import com.solvinia.common.dao.DbQueries;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupFragment extends BaseController<CreateGroupView> {
	

	
	public void createGroup(List<Long> members) {
		// With fewer than two members nothing is created and no message is shown.
		if (members.size() < 2) {
			
			return;
		}
		
		
		// Names are joined with '、'. The short form puts a separator before each name and strips
		// the leading one at the end.
		String name = "";
		
		List<WorkerInfo> workers = DbQueries.getWorkerInfosByUserId(members);
		// When none of the members is found as a worker, the name is built from the members'
		// rosters instead.
		if(workers.size() == 0) {
			List<Roster> rosters = new ArrayList<Roster>();
			for (Long member : members) {
				Roster roster = DbQueries.getRoster(String.valueOf(member));
				if (roster != null) {
					rosters.add(roster);
				}
			}
			// When at most two rosters are found, their names plus the current user's name form
			// the group name. For example, rosters A and B give '、A、B、user', which substring(1)
			// turns into 'A、B、user'. With no rosters found, the name is just the user's name.
			if (rosters != null && rosters.size() < 3) {
				for (Roster roster : rosters) {
					name += "、" + roster.getRosterDisplayName();
				}
				name += "、" + UserSession.getInstance().getUserName();
				name = name.substring(1);
			}else if(rosters != null){
				// With three or more rosters, the name is the first three names followed by '...',
				// and the current user is left out.
				name += rosters.get(0).getRosterDisplayName() + "、" + rosters.get(1).getRosterDisplayName() + "、" + rosters.get(2).getRosterDisplayName() + "...";
			}
		}else if(workers.size() < 3){
			for (WorkerInfo info : workers) {
				name += "、" + info.getFullname();
			}
			name += "、" + UserSession.getInstance().getUserName();
			name = name.substring(1);
		}else{
			name += workers.get(0).getFullname() + "、" + workers.get(1).getFullname() + "、" + workers.get(2).getFullname() + "...";
		}

		ProcessorRegistry.getOrCreateProcessor(GroupProcessor.class).createGroup(name, members, this);
		// The progress dialog shown here is closed in onResponseReceived.
		showDialogText("正在创建");
	}
	
	
	
	
	
	
	@Override
	protected void onResponseReceived(Message2 message) throws Exception {
		super.onResponseReceived(message);
		dismissDialog();
		Toast.makeText(getContext(), R.string.create_group_success, Toast.LENGTH_SHORT).show();
		dismissDialog();
		// The result Intent carries no data, so the caller learns only that creation succeeded.
		finishWithResult(new Intent());
	}
	
	@Override
	protected void onStringResult(String strValue, int errorCode) {
		handleErrorCode(errorCode);
	}
}
