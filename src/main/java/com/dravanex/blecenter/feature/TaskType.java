/*
 * Contract for task kinds: a name plus a uniqueness flag, with equality by name.
 */
package com.dravanex.blecenter.feature;

/**
 * <p>任务类型</p>
 */
public interface TaskType {

    /**
     * 获取任务名称
     */
    String getName();

    /**
     * 任务是否唯一
     */
    boolean unique();


    /**
     * 是否相同
     */
    default boolean match(TaskType anotherTaskType) {
        // A null argument yields false. If the other task's name is null, the call throws
        // NullPointerException.
        return null != anotherTaskType && anotherTaskType.getName().equals(getName());
    }
}
