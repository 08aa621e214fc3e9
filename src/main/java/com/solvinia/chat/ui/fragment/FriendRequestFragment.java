/*
 * Shows a target user's avatar, name, location, gender and age, and lets the user enter a remark
 * and choose a group before sending a friend request through AddFriendTask. setUser must be called
 * before setUpView, since bindUserInfo reads the user only there. Tapping the group area hands the
 * current group text to onClickNext, and setGroupName writes a chosen name back into the view.
 * Confirm passes the user id, remark, group text and verifyMessage to the task.
 */
package com.solvinia.chat.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.ui.group.AddFriendTask;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.huhoochat.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FriendRequestFragment extends ControlFragment implements View.OnClickListener {
    /**
     * Read by bindUserInfo during setUpView and by the confirm click; when it is null the profile
     * views keep their layout contents.
     */
    private UserInfo user;

    private AddFriendTask controller;
    /**
     * Set from outside through setVerifyMessage and passed unchanged with the request; it is still
     * null if never set.
     */
    private String verifyMessage;

    private TextView titleView;
    private LoadableUserAvatar avatarView;
    private TextView nameView;
    private TextView ageView;
    private TextView locationView;
    private EditText remarkEdit;
    private TextView groupView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new AddFriendTask();
        setControl(controller);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.chat_frag_add_roster_validate_info;
    }

    @Override
    protected void setUpView(View rootView) {
        rootView.findViewById(R.id.id_back).setOnClickListener(this);
        rootView.findViewById(R.id.id_confirm).setOnClickListener(this);
        rootView.findViewById(R.id.id_confirm).setVisibility(View.VISIBLE);
        titleView = (TextView) rootView.findViewById(R.id.id_title);
        titleView.setText(R.string.add_friend);

        avatarView = (LoadableUserAvatar) rootView.findViewById(R.id.id_avatar);
        locationView = (TextView) rootView.findViewById(R.id.id_location_title);
        nameView = (TextView) rootView.findViewById(R.id.id_name);
        ageView = (TextView) rootView.findViewById(R.id.id_age);
        remarkEdit = (EditText) rootView.findViewById(R.id.id_remark);
        rootView.findViewById(R.id.id_r_group_area).setOnClickListener(this);
        groupView = (TextView) rootView.findViewById(R.id.id_r_group);
        bindUserInfo();
    }

    private void bindUserInfo() {
        if (user != null) {
            avatarView.setSource(user.getAvatar());
            nameView.setText(user.getRealName());
            locationView.setText(user.getLocation());

            String birthdayStr = user.getBirthday();

            // Any gender value other than GENDER_MALE gets the girl badge, unknown values
            // included.
            if (user.getGender() == UserInfo.GENDER_MALE) {
                ageView.setBackgroundResource(R.drawable.ic_boy);
            } else {
                ageView.setBackgroundResource(R.drawable.ic_girl);
            }

            if (!TextUtils.isEmpty(birthdayStr)) {
                Date birthday;
                try {
                    // Only text in the yyyy-MM-dd form parses; anything else raises ParseException
                    // and the age is cleared.
                    birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthdayStr);
                    Date now = new Date();

                    long age = now.getTime() - birthday.getTime();

                    // Age in years: elapsed millis read as a date since the epoch
                    Calendar cal = Calendar.getInstance();
                    // Example: a birthday 25.5 years before now gives about 25.5 years of
                    // milliseconds, which as a date falls in 1995, so 25 is shown.
                    // Calendar.getInstance uses the default time zone, so the instant is read in
                    // local time.
                    cal.setTimeInMillis(age);
                    if ((cal.get(Calendar.YEAR)) > 0)
                        ageView.setText(String.valueOf(cal.get(Calendar.YEAR) - 1970));
                    else
                        ageView.setText("");

                } catch (ParseException e) {

                    e.printStackTrace();
                    ageView.setText("");
                }
            } else {
                ageView.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_back) {
            onClickBack(null);
        } else if (v.getId() == R.id.id_confirm) {
            if (controller != null) {
                // The group text is whatever groupView shows, either the layout's default or the
                // last name passed to setGroupName.
                controller.sendRequest(user.getUserId(), remarkEdit.getText().toString(),
                        groupView.getText().toString(), verifyMessage);
            }
        } else if (v.getId() == R.id.id_r_group_area) {
            onClickNext(groupView.getText().toString());
        }
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public void setGroupName(String groupName) {
        // Empty names are ignored, and before setUpView the view is null, so the name is dropped
        // rather than kept for later.
        if (!TextUtils.isEmpty(groupName) && groupView != null) {
            groupView.setText(groupName);
        }
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
    }

    public UserInfo getUser() {
        return user;
    }

    public String getHint() {
        return null;
    }
}
