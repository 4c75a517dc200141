/*
 * Common base for single and composite tasks. Extending Observable lets a ComposeTask watch each
 * child. Subclasses fill taskId and taskResponseCode, and the protected isSuccess stays callable
 * inside this package.
 */
package com.dravanex.blecenter.feature;

import java.util.Observable;

// 因为子任务本就是另外一个任务的子项
// 所以独立出一个子任务，留给子任务发送完数据后的回调
public abstract class Task extends Observable {   // 继承了被观察者类
    protected String taskId;
    protected TaskResponseCode taskResponseCode;

    public abstract void initTaskId();

    public abstract boolean isDone();

    public abstract boolean isInExecuting();

    protected abstract boolean isSuccess();

    /**
     * 取消后内部应当清空数据
     */
    public abstract void cancel();

    /**
     * 方法 执行
     */
    public abstract void execute();
}
