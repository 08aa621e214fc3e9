/*
 * Takes the first uploaded file result and sets its server URL as the user's avatar. It saves the
 * "avatar" field through UserInfoProcessor and returns 0; an empty list or an empty URL returns
 * -1.
 */
package com.solvinia.chat.http.request;

import android.text.TextUtils;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.http.converter.ItemHandler;
import com.solvinia.chat.bean.UploadFile;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.processor.UserInfoProcessor;

import java.util.List;

public class UserAvatarUploadTask extends ItemHandler<UserInfo> {

    @Override
    public int process(UserInfo o, List<Object> objs) throws Exception {
        if (objs != null && !objs.isEmpty()) {
            Object obj = objs.get(0);
            // The first object is cast to UploadFile without a type check, and any later objects
            // are ignored.
            if (!TextUtils.isEmpty(((UploadFile) obj).getFileServerUrl())) {
                o.setAvatar(((UploadFile) obj).getFileServerUrl());

                ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class).setUserInfo(o,
                        "avatar");

                return 0;
            }
        }

        return -1;
    }

    @Override
    public Class<? extends Object> getType() {
        return UserInfo.class;
    }

}
