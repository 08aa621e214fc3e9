package com.umeng.socialize.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the share SDK: a task. c() calls a() at once, then b() on a thread of its own,
 * then a(result) with b()'s result on the main thread.
 */
public abstract class d {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected void a() {
    }

    protected void a(Object result) {
    }

    protected abstract Object b();

    public void c() {
        a();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = b();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        a(result);
                    }
                });
            }
        }).start();
    }
}
