/*
 * Runs the chat refresh when the observer's onRefresh is called. It first starts or resumes Baidu
 * push, then asks six processors, each fetched or created through ProcessorRegistry, to sync
 * corps, user infos, groups, recent contacts, rosters and roster requests, in that order.
 */
package com.solvinia.chat.service;

import android.content.Context;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.service.SolviniaObserver;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.processor.CorpProcessor;
import com.solvinia.chat.processor.GroupProcessor;
import com.solvinia.chat.processor.RecentContactProcessor;
import com.solvinia.chat.processor.RosterProcessor;
import com.solvinia.chat.processor.RosterRequestProcessor;
import com.solvinia.chat.processor.UserInfoProcessor;

public class ChatServiceRunner extends SolviniaObserver
{

    public ChatServiceRunner(Context context)
    {
        super(context);
    }

    @Override
    protected void onRefresh()
    {
        // Passing true means a bind result that has already arrived resumes push through
        // PushManager.resumeWork. If no result has arrived yet, push is started afresh with
        // PushManager.startWork.
        SolviniaBaiduPushService.startBaiduPush(AppContextHolder.getContext(), true);
        // Each sync call only starts that processor's sync. Later calls do not wait for earlier
        // ones in this method.
        this.syncCorps();
        this.syncUserInfos();
        this.syncGroups();
        this.syncRecentContacts();
        this.syncRosters();

        this.syncRosterRequests();
    }

    private void syncGroups()
    {
        ProcessorRegistry.getOrCreateProcessor(GroupProcessor.class)
                .startSync();

    }

    private void syncUserInfos()
    {
        ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class)
                .syncUserInfos();
    }

    private void syncCorps()
    {
        ProcessorRegistry.getOrCreateProcessor(CorpProcessor.class)
                .startSync();
    }

    private void syncRecentContacts()
    {
        ProcessorRegistry.getOrCreateProcessor(RecentContactProcessor.class)
                .syncRecentContacts();
    }

    private void syncRosters()
    {
        ProcessorRegistry.getOrCreateProcessor(RosterProcessor.class)
                .syncRosters();
    }

    private void syncRosterRequests()
    {
        ProcessorRegistry.getOrCreateProcessor(RosterRequestProcessor.class)
                .syncRosterRequests();
    }

}
