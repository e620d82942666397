package com.example.littleGame.operation;

import android.app.Activity;

/**
 * A one-shot timed task: TimedTask calls update() on each one-second tick, and onEvent() fires once
 * taskTime of ticks has passed, unless the task was cancelled first.
 */
abstract class Task {
    /**
     * One tick in milliseconds; taskTime is counted in the same unit.
     */
    private static final long TICK_TIME = 1000;

    protected Activity mActivity;
    protected String taskName;
    protected long taskTime;
    private long passedTime = 0;
    private boolean isRunning = true;

    public Task(Activity mActivity, String taskName, long taskTime) {
        this.mActivity = mActivity;
        this.taskName = taskName;
        this.taskTime = taskTime;
    }

    public void update() {
        if (!isRunning) {
            return;
        }
        // For example, taskTime 3000 fires on the third tick, 2500 also on the third, and anything
        // up to 1000 on the first.
        passedTime += TICK_TIME;
        if (passedTime >= taskTime) {
            // Cleared before onEvent, so the event fires at most once even if onEvent calls
            // update.
            isRunning = false;
            onEvent();
        }
    }

    public boolean isTaskRunning() {
        return isRunning;
    }

    /**
     * After the event has fired this changes nothing.
     */
    public void cancel() {
        isRunning = false;
    }

    public abstract void onEvent();
}
