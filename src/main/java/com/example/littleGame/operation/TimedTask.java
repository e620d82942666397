/*
 * run registers a banner task and a native ad task, each with a 10-second time, and starts a
 * Timer. The Timer's thread calls update on every task once a second, beginning at once. onPause
 * and onResume switch those calls off and on, and cancelTask stops one task by name.
 */
package com.example.littleGame.operation;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives the ad tasks from a one-second tick while the activity is not paused, until it is
 * destroyed.
 */
public class TimedTask {

    private boolean isPause = false;
    private Timer mTimer = null;
    private Activity mContext;

    public TimedTask(Activity app) {
        mContext = app;
    }

    /**
     * Each call appends two more tasks and starts another timer.
     */
    public TimedTask run() {
        mTaskList.add(new BannerAdTask(mContext, TaskConst.BANNER, 10 * 1000));
        mTaskList.add(new NativeAdTask(mContext, TaskConst.NATIVE, 10 * 1000));
        openTimer();
        return this;
    }

    public void onPause() {
        isPause = true;
    }

    public void onResume() {
        isPause = false;
    }

    /**
     * mTimer is created only in run, so run must be called before onDestroy.
     */
    public void onDestroy() {
        mTimer.cancel();
    }


    private void upate() {
        if (!isPause) {
            for (Task task : mTaskList) {
                task.update();
            }
        }
    }

    private List<Task> mTaskList = new ArrayList<>();

    private Task getTask(String taskName) {
        for (Task task : mTaskList) {
            if (task.taskName.equals(taskName)) {
                return task;
            }
        }
        return null;
    }

    private void openTimer() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                upate();
            }
        }, 0, 1 * 1000);
    }

    /**
     * Acts on the first task with that name, and only when it reports itself running; unknown
     * names are ignored.
     */
    public void cancelTask(String taskName) {
        Task task = getTask(taskName);
        if (task != null && task.isTaskRunning()) {
            task.cancel();
        }
    }

    public static class TaskConst {
        public static final String BANNER = "BannerAdTask";
        public static final String NATIVE = "NativeAdTask";

    }
}
