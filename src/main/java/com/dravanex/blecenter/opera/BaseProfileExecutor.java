/*
 * Base for a per-device connection executor: it holds the target device, a main-looper Handler and
 * the Bluetooth adapter, and runs queued Tasks one at a time on a worker thread from
 * OperaThreadPool. Subclasses supply connect, disconnect, removal from their manager and the
 * signal that interaction may continue. Callers enqueue work through addTask. The worker starts in
 * the constructor and keeps looping until release clears nowInspect, so release is what ends it.
 */
package com.dravanex.blecenter.opera;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravanex.blecenter.abstraction.ExtendTag;
import com.dravanex.blecenter.base.BaseDevice;
import com.dravanex.blecenter.feature.Task;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.utils.BleUtils;
import com.dravanex.blecenter.utils.QNLogger;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BaseProfileExecutor implements ExtendTag {

    protected Context mContext;
    protected Handler mHandler;
    protected final BluetoothAdapter mBluetoothAdapter;

    protected BaseDevice mTargetBaseDevice;

    /**
     * Tasks run in FIFO order and only the head is ever executed, so later tasks wait until the
     * head reports done.
     */
    protected final ConcurrentLinkedQueue<Task> mTaskQueue = new ConcurrentLinkedQueue<>();

    public boolean isConnected;

    //用户是否主动触发了disconnect
    protected boolean userCallDisconnect;

    protected BaseProfileExecutor(Context context, BaseDevice targetBaseDevice) {
        this.mContext = context;
        this.mHandler = new Handler(Looper.getMainLooper());

        this.mBluetoothAdapter = BleUtils.getBluetoothAdapter(context);

        this.mTargetBaseDevice = targetBaseDevice;

        this.initExecuteTaskThread();
    }

    /**
     * Volatile so that the worker thread sees release set it to false and leaves its loop.
     */
    protected volatile boolean nowInspect;

    private void initExecuteTaskThread() {
        this.nowInspect = true;
        // The loop starts the head task once, skips it while isInExecuting is true, and removes it
        // only after isDone; a head that never becomes done holds back every task behind it.
        OperaThreadPool.INSTANCE.submit(() -> {
            while (nowInspect) {
                if (!mTaskQueue.isEmpty()) {
                    final Task firstTask = mTaskQueue.peek();
                    if (null != firstTask) {
                        if (firstTask.isDone()) {
                            mTaskQueue.poll();
                        } else if (!firstTask.isInExecuting()) {
                            firstTask.execute();
                        }
                    } else {
                        QNLogger.logE(getModuleTag(), "异常错误，任务对象为空");
                    }
                }
            }
        });
    }

    public final void addTask(Task task) {
        mTaskQueue.offer(task);
    }

    /**
     * 释放此Connector相关的资源
     */
    protected void release() {
        this.removeSelfFromManager();

        this.nowInspect = false;

        for (Task nowTask : mTaskQueue) {
            nowTask.cancel();
        }
        // Each pending task is cancelled before the queue is cleared, so each one gets its cancel
        // call; the worker only stops at its next check of nowInspect.
        this.mTaskQueue.clear();

        this.mTargetBaseDevice = null;
    }

    /**
     * 从管理器中移除自己的实例化对象
     */
    protected abstract void removeSelfFromManager();

    /**
     * 连接实现，由子类决定如何实现
     */
    protected abstract void connect();

    /**
     * 断开连接
     */
    public abstract void disconnect();

    /**
     * 通知可以继续发送指令
     *
     * @param comFrom 来源Task的状态
     */
    public abstract void noticeAllowInteract(TaskResponseCode comFrom);
}
