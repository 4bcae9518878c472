package com.solnevex.peppertalk;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * This class returns app running tasks and activities
 */
public class TaskStack {
    private static final String TAG = "TaskStack.class";
    private static TaskStack singleton;
    Context context;

    /** Returns the shared {@code TaskStack} instance, creating it on first use. */
    public static TaskStack with(Context context) {
        if (singleton == null) {
            synchronized (TaskStack.class) {
                if (singleton == null) {
                    singleton = new TaskStack(context);
                }
            }
        }
        return singleton;
    }

    TaskStack(Context context) {
        this.context = context;
    }

    /**
     * Use the running task info to get the app top activity
     *
     * @return list of running task infos
     */
    public List<ActivityManager.RunningTaskInfo> getRunningTasks() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return getRunningTasks(manager);
    }

    public boolean hasTask(Class clazz) {
        List<ActivityManager.RunningTaskInfo> runningTasks = getRunningTasks();
        for (int i = runningTasks.size() - 1; i >= 0; i--) {
            ActivityManager.RunningTaskInfo taskInfo = runningTasks.get(i);
            Log.d(TAG, taskInfo.id + " " + taskInfo.numRunning + " " + taskInfo.baseActivity.toString() + " ");
            Log.d(TAG, clazz.getName() + " " + taskInfo.topActivity.getShortClassName());
        } return false;
    }

    private List<ActivityManager.RunningTaskInfo> getRunningTasks(ActivityManager manager) {
        return manager.getRunningTasks(10);
    }

    public List<ActivityManager.RecentTaskInfo> getRecentTasks() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? getRecentTasks(manager) : getRecentTasks21(manager);
    }

    private List<ActivityManager.RecentTaskInfo> getRecentTasks(ActivityManager manager) {
        return manager.getRecentTasks(10, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private List<ActivityManager.RecentTaskInfo> getRecentTasks21(ActivityManager manager) {
        List<ActivityManager.RecentTaskInfo> taskInfos = new ArrayList<>();
        for (ActivityManager.AppTask task: manager.getAppTasks()) {
            taskInfos.add(task.getTaskInfo());
        }

        return taskInfos;
    }
}
