/*
 * Task that carries the internal key of a channel to enable and the deal object that performs it,
 * built only through the static factories because the constructor is private. The factory stores
 * the key and deal, then derives the task id from them. When a response code arrives, the base
 * class handles it first and the optional done callback then receives the same code.
 */
package com.dravanex.blecenter.feature.request;

import androidx.annotation.NonNull;

import com.dravanex.blecenter.feature.RealExecuteDeal;
import com.dravanex.blecenter.feature.SingleTask;
import com.dravanex.blecenter.feature.TaskResponseCode;

/**
 * desc: 打开通道命令任务
 */
public class EnableRequest extends SingleTask {

    private String internalKey;
    private TaskDoneAction taskDoneAction;

    private EnableRequest() {
    }

    public static EnableRequest buildEnableRequest(String internalKey,
                                                   RealExecuteDeal realExecuteDeal,
                                                   TaskDoneAction action) {
        EnableRequest request = buildEnableRequest(internalKey, realExecuteDeal);
        request.taskDoneAction = action;
        return request;
    }

    public static EnableRequest buildEnableRequest(String internalKey,
                                                   RealExecuteDeal realExecuteDeal) {
        EnableRequest request = new EnableRequest();
        request.internalKey = internalKey;
        request.realExecuteDeal = realExecuteDeal;
        // Must run after internalKey is set, since the id embeds it; called earlier, the id would
        // contain null.
        request.initTaskId();
        return request;
    }

    @Override
    public void acceptResponse(@NonNull TaskResponseCode taskResponseCode) {
        // The base handling runs before the callback, so the callback sees the task already
        // updated by the response.
        super.acceptResponse(taskResponseCode);
        if (null != taskDoneAction) {
            taskDoneAction.run(taskResponseCode);
        }
    }

    @Override
    public void initTaskId() {
        // For internalKey "notify" at 1700 ms the id is EnableRequest_notify_1700, so two builds
        // for one key in the same millisecond get equal ids.
        taskId = getClass().getSimpleName() + "_" + internalKey + "_" + System.currentTimeMillis();
    }

    public String getInternalKey() {
        return internalKey;
    }
}
