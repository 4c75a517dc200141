/*
 * Runs a list of SingleTasks in order as one task. It observes every child. When a child's
 * acceptResponse reports success, update calls execute, which starts the first child not yet done,
 * so the chain advances by itself. A failed child stops the chain: nothing more starts, and isDone
 * then reports that child's code and runs the optional done action. Cancelling cancels every child
 * and empties the list.
 */
package com.dravanex.blecenter.feature;

import com.dravanex.blecenter.feature.request.TaskDoneAction;
import com.dravanex.blecenter.utils.QNLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 复合任务
 */
public final class ComposeTask extends Task implements Observer {

    /**
     * 子任务列表
     */
    private final List<SingleTask> singleTaskList = new ArrayList<>();

    /**
     * Optional; when null, isDone only sets the result code.
     */
    private TaskDoneAction taskDoneAction;

    public ComposeTask(List<? extends SingleTask> taskList, TaskDoneAction taskDoneAction) {
        this(taskList);
        this.taskDoneAction = taskDoneAction;
    }

    /**
     * The children are copied into this task's own list, and this task registers as observer of
     * each so their results come back through update.
     */
    public ComposeTask(List<? extends SingleTask> taskArray) {
        this.singleTaskList.addAll(taskArray);
        initTaskId();
        for (SingleTask singleTask : singleTaskList) {
            singleTask.addObserver(this);
        }
    }

    @Override
    public void initTaskId() {
        // Gives an id of "ComposeTask_" plus the current millisecond clock, so two tasks made in
        // the same millisecond share an id.
        taskId = this.getClass().getSimpleName() + '_' + System.currentTimeMillis();
    }

    /**
     * The first loop returns on the earliest finished child that did not succeed and adopts its
     * code. Each call that returns true runs taskDoneAction again.
     */
    @Override
    public boolean isDone() {
        for (SingleTask singleTask : singleTaskList) {
            if (singleTask.isDone && !singleTask.isSuccess()) {
                taskResponseCode = singleTask.taskResponseCode;
                if (null != taskDoneAction) {
                    taskDoneAction.run(taskResponseCode);
                }
                return true;
            }
        }
        // An empty list counts as done and successful. A child that fails after the loop above
        // is not taken for success here; the next call reports its code.
        boolean r = true;
        for (SingleTask singleTask : singleTaskList) {
            r = r && singleTask.isDone() && singleTask.isSuccess();
        }
        if (r) {
            taskResponseCode = TaskResponseCode.SUCCESS;
            if (null != taskDoneAction) {
                taskDoneAction.run(taskResponseCode);
            }
        }
        return r;
    }

    /**
     * True while any child is still marked executing.
     */
    @Override
    public boolean isInExecuting() {
        for (SingleTask singleTask : singleTaskList) {
            if (singleTask.isInExecuting()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only if every child succeeded; an empty list counts as success.
     */
    @Override
    public boolean isSuccess() {
        boolean r = true;
        for (SingleTask singleTask : singleTaskList) {
            r = r && singleTask.isSuccess();
        }
        return r;
    }

    /**
     * Once the list is cleared, isDone and isSuccess return true and execute does nothing.
     */
    @Override
    public void cancel() {
        for (SingleTask singleTask : singleTaskList) {
            singleTask.cancel();
        }
        singleTaskList.clear();
    }

    /**
     * Starts the first unfinished child; the composite's own id is logged only when that child is
     * the first in the list.
     */
    @Override
    public void execute() {
        SingleTask curSingleTask = getFirstUndoneChild();
        if (null != curSingleTask) {
            if (singleTaskList.indexOf(curSingleTask) == 0) {
                QNLogger.logE("执行任务: " + taskId);
            }
            curSingleTask.execute();
        }
    }

    /**
     * A child's acceptResponse triggers this call. Success moves on to the next child. A failure
     * or timeout leaves the chain stopped for isDone to report.
     */
    @Override
    public void update(Observable sender, Object obj) {
        Task child = (Task) sender;
        QNLogger.logD("收到了子任务" + child.taskId + "的更新");
        QNLogger.logD("子任务的结果: " + obj);
        if (child.isSuccess()) {
            execute();
        }
    }

    /**
     * Returns null when every child is done or the list is empty.
     */
    public SingleTask getFirstUndoneChild() {
        for (int i = 0; i < singleTaskList.size(); i++) {
            if (!singleTaskList.get(i).isDone()) {
                return singleTaskList.get(i);
            }
        }
        return null;
    }
}
