/*
 * Callback handed the final response code once a task completes, as EnableRequest invokes it.
 */
package com.dravanex.blecenter.feature.request;

import com.dravanex.blecenter.feature.TaskResponseCode;

/**
 * desc: 任务完成后要做的处理
 */
@FunctionalInterface
public interface TaskDoneAction {

    void run(TaskResponseCode taskResponseCode);
}
