/*
 * Enumerates failures of operations on users stored on the scale, codes 6001 to 6010. These cover
 * registration, access, user limits, index and secret-key checks, info updates, deletion,
 * base-weight identification, resistance overwrite and visitor data adjustment. Descriptions are
 * English or Chinese depending on QNLogger.isSdkMode() when the enum initializes. Results are
 * compared by code via LibResponse.
 */
package com.dravanex.blecenter.exception;

import com.dravanex.blecenter.utils.QNLogger;

public enum LibUserResponse implements LibResponse {

    /**
     * The mode check is evaluated once per constant at enum class initialization, so the chosen
     * language stays fixed for the process.
     */
    REGISTER_USER_FAIL(6001, QNLogger.isSdkMode() ? "Register user fail" : "注册秤端用户失败"),
    VISIT_USER_FAIL(6002, QNLogger.isSdkMode() ? "Visit user fail" : "访问秤端用户失败"),
    EXCEED_THE_MAX_NUM_OF_USERS(6003, QNLogger.isSdkMode() ? "Exceed the max num of users" : "超过最大用户数"),
    INCORRECT_USER_INDEX(6004, QNLogger.isSdkMode() ? "Incorrect user index" : "访问秤端用户序列错误"),
    INCORRECT_USER_SECRET_KEY(6005, QNLogger.isSdkMode() ? "Incorrect user secret key" : "访问秤端用户秘钥错误"),
    UPDATE_USERINFO_FAIL(6006, QNLogger.isSdkMode() ? "Update userinfo fail" : "更新秤端用户信息失败"),
    DELETE_USER_FAIL(6007, QNLogger.isSdkMode() ? "Delete user fail" : "删除秤端用户信息失败"),
    IDENTIFY_USER_WEIGHT_FAIL(6008, QNLogger.isSdkMode() ? "Identify user weight fail" : "更新秤端用户基准体重失败"),
    OVERWRITE_RESISTANCE_FAIL(6009, QNLogger.isSdkMode() ? "Overwrite resistance fail" : "反写秤端用户阻抗失败"),
    ADJUST_VISITOR_DATA_FAIL(6010, QNLogger.isSdkMode() ? "Adjust visitor data fail" : "访客模式下发平滑后指标失败"),
    ;

    /**
     * Compared by LibResponse.match; keeping codes distinct from other response enums avoids false
     * matches across them.
     */
    private final int code;
    private final String description;

    LibUserResponse(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getDescription() {
        return description;
    }


    @Override
    public String toString() {
        // Serialises as a JSON-shaped string under the key "LibUserResponse", with the description
        // copied verbatim between quotes.
        return "{" +
                "\"LibUserResponse\": " +
                "{" +
                "\"code\":" + code +
                ", \"description\": \"" + description + '"' +
                "}" +
                "}";
    }
}
