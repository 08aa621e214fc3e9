/*
 * Lets the user join a corporation by entering an invite code, and shows the corp names handed in
 * through configure() as a list. configure() has to run before the view is built, since setUpView
 * reads the embedded flag and corp list it stores. The BindWorkerPresenter2 made in onCreate does
 * the work: setUpView asks it to check invite codes only when the fragment is not embedded, and
 * the submit click passes it the trimmed code.
 */
package com.solvinia.chat.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.chat.bean.InviteCodeBean;
import com.solvinia.chat.ui.group.BindWorkerPresenter2;
import com.huhoochat.R;

import java.util.List;

public class JoinCorpFragment extends ControlFragment implements View.OnClickListener {

	/**
	 * Created in onCreate and registered with setControl, so it exists before setUpView calls it.
	 */
	private BindWorkerPresenter2 control;

	/**
	 * When true the fragment sits inside another screen, so its own title bar is hidden and no
	 * invite-code check is started.
	 */
	private boolean embedded;

	private EditText bindCodeEdit = null;

	private Button submitButton = null;

	private JoinListener listener;
	
	private List<InviteCodeBean> corpList;
	
	private TextView corpNameView;
	private TextView descView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		control = new BindWorkerPresenter2();
		setControl(control);
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.park_frag_join_corp;
	}

	@Override
	protected void setUpView(View view) {
		if (embedded) {
			view.findViewById(R.id.top_linearlayout).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.top_linearlayout).setVisibility(View.VISIBLE);
			setBackButton(view.findViewById(R.id.id_back));
			TextView title = (TextView) view.findViewById(R.id.id_title);
			title.setText("加入企业");
		}
		corpNameView = (TextView) view.findViewById(R.id.corp_name_view);
		descView = (TextView) view.findViewById(R.id.tv_desc);
		descView.setVisibility(View.GONE);




		bindCodeEdit = (EditText) view.findViewById(R.id.et_bind_code);
		submitButton = (Button) view.findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		if (!embedded) {
			control.checkInviteCode();

		}
		showCorpNames();
	}
	/**
	 * Checks for null because descView is only assigned once setUpView has run.
	 */
	public void hideDescription(){
		
		if (descView != null) {
			
			descView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The code is trimmed first, so a code of only spaces gets the empty-code toast and never
		// reaches the presenter.
		String code = bindCodeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			showShortToast("邀请码不能为空!");
		} else {
			control.bindWorkerUser(code);
		}
	}

	public void configure(boolean embedded, List<InviteCodeBean> corpList, JoinListener listener) {
		this.embedded = embedded;
		this.corpList = corpList;
		this.listener = listener;
	}
	public void showCorpNames() {
		// 赋值
		if (!CollectionUtils.isEmpty(corpList)) {
			// Names are joined with a newline between them but none after the last, so corps A and
			// B give A, newline, B.
			StringBuilder ret = new StringBuilder();
			for (int i = 0; i < corpList.size(); i++) {
				if (i != corpList.size() - 1) {
					ret.append(corpList.get(i).getCorp_name()).append("\n");
				} else {
					ret.append(corpList.get(i).getCorp_name());
				}
			}
			// The description becomes visible only together with a non-empty name list; this
			// method never hides it again.
			if (ret.length() > 0) {
				corpNameView.setText(ret.toString());
				corpNameView.setVisibility(View.VISIBLE);
				
				descView.setVisibility(View.VISIBLE);
			} else {
				corpNameView.setVisibility(View.GONE);
			}
		} else {
			corpNameView.setVisibility(View.GONE);
		}
	}

	public boolean isEmbedded() {
		return embedded;
	}

	public JoinListener getListener() {
		return listener;
	}

	public interface JoinListener {
		void onFinished();
	}

}
