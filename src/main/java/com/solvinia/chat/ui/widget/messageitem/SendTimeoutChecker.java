/*
 * Runs a loop that wakes once a second, looks for send deadlines that have passed, and posts
 * message 1 to the conversation fragment's handler for each one. Sending rows register deadlines
 * through add. The loop ends when the fragment is gone, detached or without an activity, or after
 * stop().
 */
package com.solvinia.chat.ui.widget.messageitem;

import com.solvinia.chat.ui.fragment.ConversationFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SendTimeoutChecker implements Runnable {
    private volatile boolean stopped = false;
    private WeakReference<ConversationFragment> fragmentRef;
    private List<PendingSend> pending = new ArrayList<PendingSend>();

    public SendTimeoutChecker(ConversationFragment fragment) {
        this.fragmentRef = new WeakReference<ConversationFragment>(fragment);
    }

    public static class PendingSend {
        private WeakReference<SendItem> itemRef;
        private long timeMillis;

        public PendingSend(SendItem item, long millis) {
            this.itemRef = new WeakReference<SendItem>(item);
            this.timeMillis = millis;
        }

        public SendItem getItem() {
            return itemRef.get();
        }

        public void setItem(SendItem item) {
            this.itemRef = new WeakReference<SendItem>(item);
        }

        public long getTime() {
            return timeMillis;
        }

        public void setTime(long time) {
            this.timeMillis = time;
        }
    }

    @Override
    public void run() {
        while (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().getActivity() != null && fragmentRef.get().isAdded() && !stopped) {
            try {
                // stop() is only seen at the next check of the condition, so one more pass can
                // follow it.
                Thread.sleep(1000);
                ConversationFragment fragment = fragmentRef.get();
                if (fragment == null) {
                    break;
                }
                // Expired entries are gathered first and removed after the loop, because removing
                // them inside the for-each would throw ConcurrentModificationException. Each
                // expired entry posts its own message 1.
                List<PendingSend> expired = new ArrayList<PendingSend>();

                for (PendingSend pendingSend : pending) {
                    if (isExpired(pendingSend)) {
                        fragment.handler.sendEmptyMessage(1);
                        expired.add(pendingSend);
                    }
                }

                for (PendingSend pendingSend : expired) {
                    pending.remove(pendingSend);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    private boolean isExpired(PendingSend pendingSend) {
        return System.currentTimeMillis() >= pendingSend.getTime();
    }

    public void stop() {
        this.stopped = true;
    }

    /**
     * Only clears the flag; once run() has returned, it has to be run again to resume checking.
     */
    public void start() {
        this.stopped = false;
    }

    public void add(PendingSend pendingSend) {
        boolean exists = false;
        // Duplicates are judged by deadline alone: a second entry with the same deadline is
        // dropped, even when it belongs to another item.
        for (PendingSend send : pending) {
            exists = send.getTime() == pendingSend.getTime() ? true : exists;
        }
        if (!exists) {
            pending.add(pendingSend);
        }
    }
}
