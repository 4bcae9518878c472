/*
 * Delivers a request's success or failure to a result handler, on the main thread when that is
 * where the handler was flagged. Call setFlagForMainThread first: onPreSuccess and onPreFail then
 * post to the main looper if the flag is set, and otherwise call onSuccess or onFail directly on
 * the caller's thread.
 */
package com.solnevex.peppertalk;

import android.os.Handler;
import android.os.Looper;

public abstract class TalkCallback<T> {
    boolean isOnMainThread;

    protected void setFlagForMainThread() {
        // A thread with no looper gets null from myLooper, so the flag stays false there.
        isOnMainThread = Looper.getMainLooper() == Looper.myLooper();
    }

    protected  void onPreSuccess(final T object) {
        if (isOnMainThread) {
            Handler handler = PepperTalk.getMainHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(object);
                }
            });
        } else {
            onSuccess(object);
        }
    }
    protected  void onPreFail(final PepperTalkError error) {
        if (isOnMainThread) {
            Handler handler = PepperTalk.getMainHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFail(error);
                }
            });
        } else {
            onFail(error);
        }
    }

    protected abstract void onSuccess(T object);

    protected abstract void onFail(PepperTalkError error);

}
