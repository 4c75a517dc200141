/*
 * A plain TaskType identified only by the name given at construction, never unique. Matching
 * through TaskType.match compares names only. Two instances with the same name therefore match
 * each other.
 */
package com.dravanex.blecenter.feature;

import androidx.annotation.NonNull;

/**
 * <p>默认任务类型</p>
 */
public class DefaultTaskType implements TaskType {

    private String taskName;

    public DefaultTaskType(@NonNull String taskName) {
        this.taskName = taskName;
    }

    @Override
    public String getName() {
        return taskName;
    }

    /**
     * Always false, so tasks of this type are never flagged as unique.
     */
    @Override
    public boolean unique() {
        return false;
    }

    @Override
    public String toString() {
        // Produces a JSON-shaped string holding the task name, inserted unescaped.
        return "{" +
                "\"DefaultTaskType\": " +
                "{" +
                "\"taskName\": " + "\"" + taskName + '"' +
                '}' +
                "}";
    }
}
