/*
 * Runs an action once after a countdown of the given seconds, optionally showing the time left on
 * a progress bar. The countdown's end, or a forced start, schedules the action on a one-thread
 * executor, so the action runs off the main thread. The owner must call start again to begin the
 * next countdown. Once cancelCountDown(true) sets stopped, every later start is ignored for the
 * life of the object.
 */
package com.taltaro.cityss.util;

import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.ProgressBar;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RepeatingTask {

    private final CountDownTimer countDownTimer;
    private final Handler handler = new Handler();
    private final Runnable finishAction;
    private final ScheduledExecutorService executor;
    private final ProgressBar progressBar;
    public boolean stopped;
    private ScheduledFuture<?> scheduledTask;
    private boolean scheduled;

    public RepeatingTask(long seconds, Runnable finishAction) {
        this(null, seconds, finishAction);
    }

    public RepeatingTask(ProgressBar progressBar,
                         long seconds,
                         Runnable finishAction) {
        this.progressBar = progressBar;
        this.finishAction = finishAction;
        executor = Executors.newScheduledThreadPool(1);
        scheduled = false;
        stopped = false;

        // The bar's range is in milliseconds: 60 seconds gives a max and starting progress of
        // 60000.
        final int secs = (int) seconds;
        final int millis = secs * 1000;
        if (progressBar != null) {
            progressBar.setMax(millis);
            progressBar.setProgress(millis);
        }
        // Ticks about every 100 ms, and each tick sets the bar to the milliseconds left.
        countDownTimer = new CountDownTimer(seconds * 1000L, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                int progress = (int) millisUntilFinished;
                if (RepeatingTask.this.progressBar != null) {
                    RepeatingTask.this.progressBar.setProgress(progress);
                }
            }

            @Override
            public void onFinish() {
                if (RepeatingTask.this.progressBar != null) {
                    RepeatingTask.this.progressBar.setProgress(0);
                }
                // Forces an immediate run of the action without restarting the countdown.
                RepeatingTask.this.start(false, true);
            }
        };
    }

    public void shutdownExecutor() {
        executor.shutdown();
    }

    public void cancelCountDown(boolean stop) {
        if (stop) {
            this.stopped = true;
        }
        countDownTimer.cancel();
    }

    public boolean cancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (scheduledTask != null && !scheduledTask.isDone()) {
            handler.removeCallbacks(finishAction);
            // Cancels the action only while it is still pending or running. Returns false when
            // nothing was pending.
            return scheduledTask.cancel(true);
        }
        return false;
    }

    /**
     * With cancel true, a running countdown is stopped first. With force true, the action is
     * scheduled now; otherwise the countdown starts, and the action runs when it finishes.
     */
    public void start(boolean cancel, boolean force) {
        if (stopped) {
            return;
        }
        if (cancel) {
            countDownTimer.cancel();
        }
        if (force) {
            scheduled = true;
            scheduledTask = executor.schedule(finishAction, 0, TimeUnit.SECONDS);
        } else {
            scheduled = false;
            countDownTimer.start();
        }
    }

    public boolean isScheduled() {
        return scheduled;
    }
}
