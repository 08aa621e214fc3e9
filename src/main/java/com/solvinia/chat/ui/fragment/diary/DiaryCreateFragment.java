/*
 * Screen for writing a new diary entry. onCreate installs a DiaryCreateControl as the fragment's
 * control, and onAttach reads the case, corp and worker ids from the host activity's intent.
 * setUpView wires the title and content fields, caps the title at MAX_TITLE_LENGTH characters and
 * keeps a label showing how many remain. Tapping confirm passes the trimmed title, the trimmed
 * content and the three ids to the control's createDiary.
 */
package com.solvinia.chat.ui.fragment.diary;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.chat.ui.diary.DiaryCreateControl;
import com.huhoochat.R;

public class DiaryCreateFragment extends ControlFragment implements View.OnClickListener {

	/**
	 * Created in onCreate and registered through setControl; onClick uses it to submit the entry.
	 */
	private DiaryCreateControl presenter;

	/**
	 * Read from intent extras in onAttach; an id whose extra is absent stays null and is passed on
	 * to createDiary as null.
	 */
	private String caseId, corpId, workerId;

	/**
	 * Used both as the hard input limit on the title and as the base for the remaining-characters
	 * label.
	 */
	private static final int MAX_TITLE_LENGTH = 32;

	private EditText titleEdit;
	private EditText contentEdit;
	private TextView lengthText;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		presenter = new DiaryCreateControl();
		setControl(presenter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// With no intent the activity is finished and all three ids stay null.
		if(activity.getIntent() != null) {
			caseId = activity.getIntent().getStringExtra("case_id");
			corpId = activity.getIntent().getStringExtra("corp_id");
			workerId = activity.getIntent().getStringExtra("worker_id");

		} else {
			finishActivity();
		}
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.oa_frag_diary_create;
	}

	@Override
	protected void setUpView(View rootView) {
		setBackButton(rootView.findViewById(R.id.id_back));
		View confirm = rootView.findViewById(R.id.id_confirm);

		titleEdit = (EditText) rootView.findViewById(R.id.diary_new_title);
		contentEdit = (EditText) rootView.findViewById(R.id.diary_new_content);
		lengthText = (TextView) rootView.findViewById(R.id.title_length_textView);
		// Before any typing the label shows the full limit of 32.
		lengthText.setText(getString(R.string.len_limit_format_diary_content, MAX_TITLE_LENGTH));
		// The LengthFilter rejects input past 32 characters, so the remaining count computed below
		// never goes negative.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(MAX_TITLE_LENGTH);
		titleEdit.setFilters(filters);
		titleEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Remaining = 32 minus the current length, for example typing "hello" shows 27.
				lengthText.setText(getString(R.string.len_limit_format_diary_content, (MAX_TITLE_LENGTH - editable.toString().length())));
			}
		});

		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.id_confirm: {
			if(presenter != null) {
				// Trimming means a title of only spaces is submitted as an empty string.
				String title = titleEdit.getText().toString().trim();
				String content = contentEdit.getText().toString().trim();

				presenter.createDiary(title, content, caseId, corpId, workerId);
			}
			break;

		}

		default:
			break;
		}
	}
}
