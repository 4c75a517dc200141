/*
 * Write task that sends a byte array to the characteristic under one internal key and can wait for
 * a reply, under another key, whose bytes at given indexes equal given values. Completion needs
 * two signals in either order: onWritten once the write is done, and a matching reply fed through
 * checkMatchResponse. Whichever arrives second runs the additional action with the matched bytes.
 * The factories build on one another, adding match rules, a default action that reports SUCCESS, a
 * custom action, a timeout or a repeat count. With no match list, the write alone triggers the
 * action.
 */
package com.dravanex.blecenter.feature.request;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.dravanex.blecenter.feature.RealExecuteDeal;
import com.dravanex.blecenter.feature.SingleTask;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.blecenter.utils.QNLogger;

import java.util.ArrayList;

/**
 * desc: 写操作命令任务
 * */
public class WriteRequest extends SingleTask {

    private byte[] data;
    private String writeInternalKey;

    private String matchInternalKey;
    /**
     * Pairs of (index into the reply, expected byte); null means no reply is awaited, while an
     * empty list still waits for any reply on the match key.
     */
    private ArrayList<Pair<Integer, Byte>> matchByteList = null;

    /**
     * Volatile so that a flag set by onWritten or onMatched on one thread is visible when the
     * other path runs checkIfResponseRequestEnd.
     */
    private volatile boolean hasWritten;
    private volatile boolean hasMatched;
    /**
     * The reply that matched, handed to the additional action; it stays null when no reply is
     * awaited.
     */
    private byte[] matchData;

    private WriteRequest() {
    }

    public static WriteRequest buildResponseWriteRequest(byte[] data,
                                                         String writeInternalKey,
                                                         String matchInternalKey,
                                                         ArrayList<Pair<Integer, Byte>> matchByteList,
                                                         RealExecuteDeal realExecuteDeal,
                                                         AdditionalAction additionalAction) {
        WriteRequest request = buildResponseWriteRequest(data,
                writeInternalKey,
                matchInternalKey,
                matchByteList,
                realExecuteDeal);
        // Replaces the default SUCCESS action installed by the five-argument overload.
        request.additionalAction = additionalAction;
        return request;
    }

    public static WriteRequest buildResponseWriteRequest(byte[] data,
                                                         long executeTimeout,
                                                         String writeInternalKey,
                                                         String matchInternalKey,
                                                         ArrayList<Pair<Integer, Byte>> matchByteList,
                                                         RealExecuteDeal realExecuteDeal,
                                                         AdditionalAction additionalAction) {
        WriteRequest request = buildResponseWriteRequest(data,
                writeInternalKey,
                matchInternalKey,
                matchByteList,
                realExecuteDeal,
                additionalAction);
        // Unlike the repeat builder, this stores the timeout even when it is zero or negative.
        request.executeTimeout = executeTimeout;
        return request;
    }

    public static WriteRequest buildResponseWriteRequest(byte[] data,
                                                         String writeInternalKey,
                                                         String matchInternalKey,
                                                         ArrayList<Pair<Integer, Byte>> matchByteList,
                                                         RealExecuteDeal realExecuteDeal) {
        WriteRequest request = buildWriteRequest(data, writeInternalKey, realExecuteDeal);
        request.matchInternalKey = matchInternalKey;
        request.matchByteList = matchByteList;
        //默认列表传空的话不需要等待什么响应，一写成功完成
        request.additionalAction = (receiveData, singleTask) -> {
            singleTask.acceptResponse(TaskResponseCode.SUCCESS);
        };
        return request;
    }

    public static WriteRequest buildWriteRequest(byte[] data,
                                                 String writeInternalKey,
                                                 RealExecuteDeal realExecuteDeal) {
        WriteRequest request = new WriteRequest();
        request.data = data;
        request.writeInternalKey = writeInternalKey;
        request.realExecuteDeal = realExecuteDeal;
        // Runs after data is set because the id reads its first byte.
        request.initTaskId();
        return request;
    }

    @Override
    public void initTaskId() {
        // Uses the first data byte in hex between the class name and the millis, so data must hold
        // at least one byte or this index fails.
        taskId = getClass().getSimpleName() + "_"
                + ConvertUtils.byte2HexString(data[0])
                + "_" + System.currentTimeMillis();
    }

    public static WriteRequest buildWriteRequest(byte[] data,
                                                 String writeInternalKey,
                                                 RealExecuteDeal realExecuteDeal,
                                                 AdditionalAction additionalAction) {
        WriteRequest request = buildWriteRequest(data, writeInternalKey, realExecuteDeal);
        request.additionalAction = additionalAction;
        return request;
    }

    public static WriteRequest buildRepeatResponseWriteRequest(byte[] data,
                                                               String writeInternalKey,
                                                               String matchInternalKey,
                                                               ArrayList<Pair<Integer, Byte>> matchByteList,
                                                               long executeTimeout,
                                                               int maxRepeatCount,
                                                               RealExecuteDeal realExecuteDeal,
                                                               AdditionalAction additionalAction) {

        WriteRequest request = buildRepeatResponseWriteRequest(data,
                writeInternalKey,
                matchInternalKey,
                matchByteList,
                executeTimeout,
                maxRepeatCount,
                realExecuteDeal);
        request.additionalAction = additionalAction;
        return request;
    }

    public static WriteRequest buildRepeatResponseWriteRequest(byte[] data,
                                                               String writeInternalKey,
                                                               String matchInternalKey,
                                                               ArrayList<Pair<Integer, Byte>> matchByteList,
                                                               long executeTimeout,
                                                               int maxRepeatCount,
                                                               RealExecuteDeal realExecuteDeal) {
        WriteRequest request = buildResponseWriteRequest(data,
                writeInternalKey,
                matchInternalKey,
                matchByteList,
                realExecuteDeal);
        // Zero or negative values leave the base class defaults for timeout and repeat count
        // unchanged.
        if (executeTimeout > 0) {
            request.executeTimeout = executeTimeout;
        }
        if (maxRepeatCount > 0) {
            request.maxRepeatCount = maxRepeatCount;
        }
        return request;
    }

    /*写操作是否必须等待一定的响应*/
    public boolean isNoWait() {
        // True for a null or empty list, though checkIfResponseRequestEnd still waits for a match
        // when the list is empty but not null.
        return null == matchByteList || matchByteList.isEmpty();
    }

    public void checkMatchResponse(byte[] receiveData, ArrayList<String> receiveKeys) {
        //还没匹配过同时响应列表不为空才可以继续
        if (hasMatched && null != matchData) {
            return;
        }
        // With no keys, the reply cannot be tied to the match characteristic.
        if (null == receiveKeys || receiveKeys.isEmpty()) {
            return;
        }

        boolean isMatch = false;
        //是否包含需要的数据分组
        for (int i = 0; i < receiveKeys.size(); i++) {
            // The loop does not stop at the first hit; any single equal key is enough.
            if (receiveKeys.get(i).equals(matchInternalKey)) {
                isMatch = true;
            }
        }
        if (!isMatch) {
            return;
        }
        //匹配数据内容
        for (int i = 0; i < matchByteList.size(); i++) {
            // Byte is unboxed, so values are compared rather than references. With pairs (0, 0x10)
            // and (3, 0x01), the reply {0x10, 0x22, 0x33, 0x01} matches, while a three-byte reply
            // fails the bounds test for index 3 and is not indexed.
            isMatch = isMatch && matchByteList.get(i).first < receiveData.length
                    && matchByteList.get(i).second == receiveData[matchByteList.get(i).first];
        }
        if (isMatch) {
            onMatched(receiveData);
        }
    }

    /**
     * Keeps a reply that arrives before the write confirmation, so onWritten can use it later.
     */
    private void onMatched(byte[] receiveData) {
        hasMatched = true;
        matchData = receiveData;
        checkIfResponseRequestEnd();
    }

    private void checkIfResponseRequestEnd() {
        // Nothing runs until the write is confirmed, and a missing action means there is nothing
        // to run.
        if (!hasWritten || null == additionalAction) {
            return;
        }
        //不需要匹配,能到这里就直接运行
        if (matchByteList == null) {
            // matchData may be null here because no reply was awaited.
            additionalAction.run(matchData, this);
            return;
        }
        //如果需要匹配，必须匹配到响应
        if (hasMatched && null != matchData) {
            additionalAction.run(matchData, this);
        }
    }

    /**
     * Called once the write is confirmed; if a reply already matched, this runs the action at
     * once.
     */
    public void onWritten() {
        hasWritten = true;
        checkIfResponseRequestEnd();
    }

    public byte[] getData() {
        return data;
    }

    public String getWriteInternalKey() {
        return writeInternalKey;
    }

    @Override
    public void acceptResponse(@NonNull TaskResponseCode taskResponseCode) {
        super.acceptResponse(taskResponseCode);
        // Logs the timeout value and the written bytes in hex so that an unanswered command can be
        // identified.
        if (taskResponseCode == TaskResponseCode.TIMEOUT) {
            QNLogger.logE("命令超时时间: " + executeTimeout + " " + ConvertUtils.bytes2HexString(data));
        }
    }
}
