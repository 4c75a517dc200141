/*
 * Task naming a characteristic to read by its internal key, paired with the deal object that
 * executes it. The private constructor forces use of the factory, which sets both fields before
 * deriving the task id.
 */
package com.dravanex.blecenter.feature.request;

import com.dravanex.blecenter.feature.RealExecuteDeal;
import com.dravanex.blecenter.feature.SingleTask;

/**
 * desc: 读特征值命令任务
 */
public class ReadRequest extends SingleTask {

    private String internalKey;

    private ReadRequest() {
    }

    public static ReadRequest buildReadRequest(String internalKey,
                                               RealExecuteDeal realExecuteDeal) {
        ReadRequest request = new ReadRequest();
        request.internalKey = internalKey;
        request.realExecuteDeal = realExecuteDeal;
        request.initTaskId();
        return request;
    }

    @Override
    public void initTaskId() {
        // The id joins the class name, key and current millis, for example ReadRequest_k_5 for key
        // "k" at 5 ms.
        taskId = getClass().getSimpleName() + "_" + internalKey + "_" + System.currentTimeMillis();
    }

    public String getInternalKey() {
        return internalKey;
    }
}
