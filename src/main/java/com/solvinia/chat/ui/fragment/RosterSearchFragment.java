/*
 * Screen where the user types a verification message for a friend request. Confirm passes the
 * trimmed text on through onClickNext, and back calls onClickBack with null.
 */
package com.solvinia.chat.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvinia.android.ui.SolviniaFragment;
import com.huhoochat.R;

public class RosterSearchFragment extends SolviniaFragment implements View.OnClickListener {

    private TextView titleView;
    private EditText messageEdit;
    private Button nextButton;

    @Override
    protected int getInflateLayout() {
        return R.layout.chat_frag_add_roster_validate_msg;
    }

    @Override
    protected void setUpView(View view) {
        view.findViewById(R.id.id_back).setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.id_title);
        titleView.setText(R.string.validate_message);
        // nextButton and the two lookups below all refer to the same id_confirm view, which is
        // relabelled as next, shown and wired to onClick.
        nextButton = (Button) view.findViewById(R.id.id_confirm);
        nextButton.setText(R.string.next);
        ((Button) view.findViewById(R.id.id_confirm)).setVisibility(View.VISIBLE);
        ((Button) view.findViewById(R.id.id_confirm)).setOnClickListener(this);
        messageEdit = (EditText) view.findViewById(R.id.id_add_roster_msg);

    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_back) {
            onClickBack(null);
        } else if (v.getId() == R.id.id_confirm) {
            // The trimmed text may be empty; it is passed on as it is.
            onClickNext(messageEdit.getText().toString().trim());
        }
    }

}
