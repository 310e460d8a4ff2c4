/*
 * Defers Runnables per thread and later posts them to one shared Handler. Each thread gets its own
 * RunQueue from getRunQueue. post and postDelayed only store a tagged entry, and nothing runs
 * until executeActions hands every stored entry to the Handler and empties the queue.
 * removeCallbacks drops matching entries from the queue and cancels their pending Handler posts,
 * either by Runnable or by tag.
 */
package com.sellarel.framework.data.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sellarel.framework.Log;

import java.util.ArrayList;
import java.util.Iterator;

final class ControllerRoot {

     static final String TAG = ControllerRoot.class.getSimpleName();

    /**
     * One deferred action with its delay and an optional tag used for bulk removal.
     */
    private static class HandlerAction {
        Runnable action;
        long delay;
        String tag;

        /**
         * Equality looks only at the Runnable and ignores delay and tag, so a probe carrying just
         * the action matches every queued entry for it.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            HandlerAction that = (HandlerAction) o;

            if (action != null ? !action.equals(that.action) : that.action != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = action != null ? action.hashCode() : 0;
            result = 31 * result + (int) (delay ^ (delay >>> 32));
            return result;
        }
    }

    /**
     * Entries are kept in post order, and the list is guarded by its own lock.
     */
    public static final class RunQueue {
        private final ArrayList<HandlerAction> mActions = new ArrayList<>();

        public final void post(String tag, Runnable action) {
            postDelayed(tag, action, 0);
        }

        public final void postDelayed(String tag, Runnable action, long delayMillis) {
            Log.i(TAG, "postDelayed:" + action.hashCode() + ":delayMillis:" + delayMillis);
            HandlerAction handlerAction = new HandlerAction();
            handlerAction.action = action;
            handlerAction.delay = delayMillis;
            handlerAction.tag = tag;
            synchronized (mActions) {
                mActions.add(handlerAction);
            }
        }

        /**
         * Each pass removes one matching entry and cancels the action on the Handler. The loop
         * ends when no queued entry with this Runnable remains; for example, an action posted
         * three times is removed in three passes.
         */
        public final void removeCallbacks(Runnable action) {
            Log.i(TAG, "removeCallbacks:" + action.hashCode());
            HandlerAction handlerAction = new HandlerAction();
            handlerAction.action = action;
            synchronized (mActions) {
                final ArrayList<HandlerAction> actions = mActions;

                while (actions.remove(handlerAction)) {
                    getHandler().removeCallbacks(action);
                }
            }
        }

        public final void removeCallbacks(String tag) {
            // A null or empty tag does nothing. Matching ignores case. Matching entries are also
            // dropped from the queue, so a later executeActions does not post them.
            if (!TextUtils.isEmpty(tag)) {
                synchronized (mActions) {
                    final ArrayList<HandlerAction> actions = mActions;
                    Iterator<HandlerAction> iterator = actions.iterator();
                    while (iterator.hasNext()) {
                        HandlerAction action = iterator.next();
                        if (tag.equalsIgnoreCase(action.tag)) {
                            getHandler().removeCallbacks(action.action);
                            iterator.remove();
                        }
                    }
                }
            }
        }

        /**
         * Delays are counted from this call, not from postDelayed. An action queued with 500 ms
         * and executed two seconds later runs about 500 ms after this point.
         */
        public final void executeActions() {
            Log.i(TAG, "executeActions size:" + mActions.size());
            synchronized (mActions) {
                final ArrayList<HandlerAction> actions = mActions;
                final int count = actions.size();
                for (int i = 0; i < count; i++) {
                    final HandlerAction handlerAction = actions.get(i);
                    getHandler().postDelayed(handlerAction.action, handlerAction.delay);
                }
                // Because the list is cleared after posting, a second call without new posts does
                // nothing.
                actions.clear();
            }
        }

    }

    private static Handler sHandler;

    private static Handler getHandler() {
        // A background thread without a looper falls back to the main looper, so the Handler
        // constructor does not throw.
        Looper looper = Looper.myLooper();
        if ((Looper.getMainLooper().getThread() != Thread.currentThread()) && (looper == null)) {
            looper = Looper.getMainLooper();
        }
        // Created once and bound to the looper of the first calling thread (or the main looper if
        // it has none); later callers on other threads post to that same looper.
        if (sHandler == null) {
            sHandler = new Handler(looper) {

                // Posted Runnables carry a message callback and run without reaching
                // handleMessage, so this log fires only for plain messages sent to the handler.
                @Override
                public final void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Log.i(TAG, "执行完一条命令.");
                }

            };
        }
        return sHandler;
    }

    /**
     * Each thread has its own queue, so actions posted on a thread must be executed, or removed by
     * tag or Runnable, from that same thread's queue.
     */
    private static final ThreadLocal<RunQueue> sRunQueues = new ThreadLocal<>();

    public static RunQueue getRunQueue() {
        RunQueue rq = sRunQueues.get();
        if (rq == null) {
            rq = new RunQueue();
            sRunQueues.set(rq);
        }
        return rq;
    }

}
