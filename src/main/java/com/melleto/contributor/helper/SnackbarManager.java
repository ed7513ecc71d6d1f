/*
 * Keeps at most two bars, a current one and one waiting, and moves them through a fixed cycle.
 * show() queues a bar and asks the current one to leave. The bar's own code reports back through
 * onShown() and onDismissed(), and the timeout handler dismisses a bar once its duration runs out.
 * State changes only on those reports, so a bar told to dismiss stays current until onDismissed()
 * arrives. Every public method locks the instance, and timeouts arrive on the main thread.
 */
package com.melleto.contributor.helper;

import android.os.Handler;
import android.os.Looper;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Queues ModalSnackbar bars the way the material library queues its own snackbars (its manager
 * is package-private): one bar is current, one may wait, and a timed bar is dismissed when its
 * duration has passed after it was shown.
 */
final class SnackbarManager {

    interface Callback {
        void show();

        void dismiss(int event);
    }

    private static final int SHORT_DURATION_MS = 1500;
    private static final int LONG_DURATION_MS = 2750;
    private static SnackbarManager instance;

    /**
     * Each timeout message carries its Record as obj, which is also the token
     * removeCallbacksAndMessages() uses to cancel only that bar's pending timeout.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        handleTimeout((Record) message.obj);
        return true;
    });
    private Record current;
    private Record next;

    /**
     * Created on the first call, then shared by every bar.
     */
    static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    private static final class Record {
        final Callback callback;
        /**
         * Mutable because show() for a bar that is already current or waiting replaces its
         * duration.
         */
        int duration;
        boolean paused;

        Record(int duration, Callback callback) {
            this.duration = duration;
            this.callback = callback;
        }
    }

    synchronized void show(int duration, Callback callback) {
        // Showing the current bar again only restarts its timer with the new duration.
        if (isCurrent(callback)) {
            current.duration = duration;
            handler.removeCallbacksAndMessages(current);
            scheduleTimeout(current);
            return;
        }
        if (next != null && next.callback == callback) {
            next.duration = duration;
        } else {
            next = new Record(duration, callback);
        }
        // The waiting bar is shown from onDismissed() once the current one has left.
        if (current != null) {
            current.callback.dismiss(BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_CONSECUTIVE);
            return;
        }
        current = null;
        showNext();
    }

    synchronized void dismiss(Callback callback, int event) {
        if (isCurrent(callback)) {
            current.callback.dismiss(event);
        } else if (next != null && next.callback == callback) {
            next.callback.dismiss(event);
        }
    }

    synchronized void onDismissed(Callback callback) {
        if (isCurrent(callback)) {
            current = null;
            if (next != null) {
                showNext();
            }
        }
    }

    synchronized void onShown(Callback callback) {
        if (isCurrent(callback)) {
            scheduleTimeout(current);
        }
    }

    synchronized void pauseTimeout(Callback callback) {
        if (isCurrent(callback) && !current.paused) {
            current.paused = true;
            handler.removeCallbacksAndMessages(current);
        }
    }

    synchronized void restoreTimeoutIfPaused(Callback callback) {
        if (isCurrent(callback) && current.paused) {
            current.paused = false;
            // The timer restarts from the full duration, not from what was left at the pause.
            scheduleTimeout(current);
        }
    }

    synchronized boolean isCurrent(Callback callback) {
        return current != null && current.callback == callback;
    }

    private void showNext() {
        if (next != null) {
            current = next;
            next = null;
            current.callback.show();
        }
    }

    private void scheduleTimeout(Record record) {
        // A positive duration is milliseconds, LENGTH_SHORT gives 1500 and any other non-positive
        // value 2750, so 4000 times out after 4000 ms; LENGTH_INDEFINITE never times out.
        if (record.duration == BaseTransientBottomBar.LENGTH_INDEFINITE) {
            return;
        }
        int duration = record.duration > 0 ? record.duration
                : record.duration == BaseTransientBottomBar.LENGTH_SHORT ? SHORT_DURATION_MS : LONG_DURATION_MS;
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(handler.obtainMessage(0, record), duration);
    }

    private synchronized void handleTimeout(Record record) {
        // A message for a bar that has since left both slots is ignored.
        if (current == record || next == record) {
            record.callback.dismiss(BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_TIMEOUT);
        }
    }
}
