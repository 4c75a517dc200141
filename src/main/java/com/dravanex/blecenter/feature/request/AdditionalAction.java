/*
 * Callback given a received reply's bytes and its task, so it can finish or handle that task.
 */
package com.dravanex.blecenter.feature.request;

import com.dravanex.blecenter.feature.SingleTask;

/**
 * desc: 接收设备发回来的消息后要做的额外处理
 */
@FunctionalInterface
public interface AdditionalAction {

    void run(byte[] receiveData, SingleTask singleTask);
}
