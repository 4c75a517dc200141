package com.dravanex.blecenter.feature;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.dravanex.blecenter.feature.request.AdditionalAction;
import com.dravanex.blecenter.utils.QNLogger;

/**
 * One unit of work with a retry-on-timeout timer on the main looper. execute marks the task
 * running, counts the attempt, arms the timer and hands itself to the RealExecuteDeal that sends
 * it. The reply handler must call acceptResponse, which stops the timer, marks the task done and
 * notifies observers such as a parent ComposeTask. If no reply comes within executeTimeout, the
 * timer runs execute again until the repeat limit is reached, then reports TIMEOUT.
 */
public abstract class SingleTask extends Task {
    protected AdditionalAction additionalAction;
    protected RealExecuteDeal realExecuteDeal;

    protected volatile boolean isDone;

    protected volatile boolean inExecuting;

    /**
     * Milliseconds; a value of 0 or below arms no timer, so the task waits for a reply with no
     * limit.
     */
    protected long executeTimeout = 3000;

    protected volatile long executeTimeStamp;
    protected volatile int executeCount;
    /**
     * Retries after the first attempt; with the default 0, the first timeout already gives
     * TIMEOUT.
     */
    protected int maxRepeatCount;
    private final Runnable timeoutCallBack = new Runnable() {
        @Override
        public void run() {
            // 未达到最大重复次数 则再次执行
            if (isReachMaxRepeatCount()) {
                acceptResponse(TaskResponseCode.TIMEOUT);
            } else {
                execute();
            }
        }
    };
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * When called from the timer with TIMEOUT, no callback is pending, so nothing needs removing.
     * setChanged is required before notifyObservers, or observers are not told.
     */
    public void acceptResponse(@NonNull TaskResponseCode taskResponseCode) {
        QNLogger.logD("任务执行结果: taskId: " + taskId + " taskResponseCode: " + taskResponseCode);
        this.taskResponseCode = taskResponseCode;
        if(taskResponseCode != TaskResponseCode.TIMEOUT){
            mHandler.removeCallbacks(timeoutCallBack);
        }
        isDone = true;
        // 通知父任务当前任务已执行
        setChanged();
        notifyObservers(taskResponseCode);
    }

    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }

    @Override
    public boolean isDone() {
        return isDone;
    }

    @Override
    public boolean isInExecuting() {
        return inExecuting;
    }

    @Override
    protected boolean isSuccess() {
        return null != taskResponseCode && taskResponseCode == TaskResponseCode.SUCCESS;
    }

    /**
     * Drops the sender, the pending timer and all observers, so a later response no longer reaches
     * a parent ComposeTask.
     */
    @Override
    public void cancel() {
        realExecuteDeal = null;
        mHandler.removeCallbacks(timeoutCallBack);
        deleteObservers();
    }

    @Override
    public void execute() {
        // 记录发送时间和重复次数 用于超时检测
        inExecuting = true;
        executeTimeStamp = System.currentTimeMillis();
        executeCount++;

        QNLogger.logE("执行任务: " + taskId);
        // Removing before posting leaves at most one pending timer, so a re-execution restarts the
        // countdown.
        mHandler.removeCallbacks(timeoutCallBack);
        if (executeTimeout > 0) {
            mHandler.postDelayed(timeoutCallBack, executeTimeout);
        }
        if (null != realExecuteDeal) {
            realExecuteDeal.realExecute(this);
        }
    }

    public void setInExecuting(boolean inExecuting) {
        this.inExecuting = inExecuting;
    }

    public long getExecuteTimeStamp() {
        return executeTimeStamp;
    }

    public void setExecuteTimeStamp(long executeTimeStamp) {
        this.executeTimeStamp = executeTimeStamp;
    }

    public int getExecuteCount() {
        return executeCount;
    }

    public void setExecuteCount(int executeCount) {
        this.executeCount = executeCount;
    }

    /**
     * With maxRepeatCount 2, the third execute makes executeCount 3 ≥ 3, so the next timeout
     * reports TIMEOUT after three attempts.
     */
    public boolean isReachMaxRepeatCount() {
        return executeCount >= maxRepeatCount + 1;
    }

    /**
     * Executed at 1000 ms with timeout 3000: at 4000 this gives 0, not timed out; at 4001 it gives
     * 1, timed out.
     */
    public boolean isExecuteTimeOut() {
        return System.currentTimeMillis() - executeTimeStamp - executeTimeout > 0;
    }
}
