/*
 * Result codes a task finishes with, each pairing a number with a description. Ranges group them:
 * 1006–1019 device operations, 2001–2012 user handling, 3001–3003 network pairing, 5001–5002 OTA.
 * SingleTask stores one in acceptResponse; ComposeTask takes a failing child's code or SUCCESS.
 */
package com.dravanex.blecenter.feature;

import androidx.annotation.NonNull;

import com.dravanex.blecenter.utils.QNLogger;

public enum TaskResponseCode {
    /**
     * 任务结果代码
     */
    SUCCESS(0, QNLogger.isSdkMode() ? "Success" : "无错误"),

    //手环相关
    DEVICE_SERVICE_ABNORMAL(1006, QNLogger.isSdkMode() ? "Device service abnormal" : "设备服务异常"),
    DEVICE_CHARACTERISTIC_ABNORMAL(1007, QNLogger.isSdkMode() ? "Device characteristic abnormal" : "设备特征值异常"),
    WRITE_CHARACTERISTIC_FAIL(1009, QNLogger.isSdkMode() ? "Write characteristic fail" : "写入特征值失败"),

    SET_UNIT_FAIL(1010, QNLogger.isSdkMode() ? "Set unit fail" : "设置单位失败"),
    SYNC_SCALE_TIME_FAIL(1011, QNLogger.isSdkMode() ? "Sync scale time fail" : "同步秤端时间失败"),
    FACTORY_DATA_RESET_FAIL(1012, QNLogger.isSdkMode() ? "Factory data reset fail" : "恢复出厂设置失败"),
    SWITCH_HOLD_BABY_MODE_FAIL(1013, QNLogger.isSdkMode() ? "Switch hold baby mode fail" : "切换抱婴模式失败"),
    SET_WEIGHT_SHOW_FAIL(1014, QNLogger.isSdkMode() ? "Set weight show fail" : "设置秤端体重显示失败"),
    SET_HEART_RATE_CONTROL_FAIL(1015, QNLogger.isSdkMode() ? "Set heart rate control fail" : "设置心率测量失败"),

    /**
     * SingleTask's timer reports this code once the repeat limit is reached, and it is the only
     * code for which acceptResponse leaves timer callbacks in place.
     */
    TIMEOUT(1016, QNLogger.isSdkMode() ? "Time out" : "超时"),
    ENABLE_CHARACTERISTIC_FAIL(1018, QNLogger.isSdkMode() ? "Enable characteristic fail" : "使能特征值失败"),
    READ_CHARACTERISTIC_FAIL(1019, QNLogger.isSdkMode() ? "Read characteristic fail" : "读取特征值失败"),

    //用户相关
    INVALID_USER_INFO(2001, QNLogger.isSdkMode() ? "Invalid user info" : "用户信息错误"),
    REGISTER_USER_FAIL(2002, QNLogger.isSdkMode() ? "Register user fail" : "用户注册失败"),
    VISIT_USER_FAIL(2003, QNLogger.isSdkMode() ? "Visit user fail" : "用户访问失败"),
    DELETE_USER_FAIL(2004, QNLogger.isSdkMode() ? "Delete user fail" : "删除用户失败"),
    IDENTIFY_USER_WEIGHT_FAIL(2005, QNLogger.isSdkMode() ? "Identify user weight fail" : "更新用户基准体重失败"),
    EXCEED_THE_MAX_NUM_OF_USERS(2007, QNLogger.isSdkMode() ? "Exceed the max num of users" : "超过最大用户数"),
    INCORRECT_USER_INDEX(2008, QNLogger.isSdkMode() ? "Incorrect user index" : "访问用户序列错误"),
    INCORRECT_USER_SECRET_KEY(2009, QNLogger.isSdkMode() ? "Incorrect user secret key" : "访问用户秘钥错误"),
    UPDATE_USERINFO_FAIL(2010, QNLogger.isSdkMode() ? "Update userinfo fail" : "更新用户信息失败"),
    OVERWRITE_RESISTANCE_FAIL(2011, QNLogger.isSdkMode() ? "Overwrite resistance fail" : "反写阻抗失败"),
    ADJUST_VISITOR_DATA_FAIL(2012, QNLogger.isSdkMode() ? "Adjust visitor data fail" : "访客模式下发平滑后指标失败"),

    //配网相关
    PAIR_NET_FAIL_START_ERROR(3001, QNLogger.isSdkMode() ? "Start Error" : "启动配网失败"),
    PAIR_NET_FAIL_INFO_ERROR(3002, QNLogger.isSdkMode() ? "Info Error" : "配网信息参数异常"),
    PAIR_NET_FAIL_CONNECT_ERROR(3003, QNLogger.isSdkMode() ? "Connect Error" : "网络连接异常"),

    //ota相关
    BLE_OTA_FAIL(5001, QNLogger.isSdkMode() ? "Ble ota fail" : "OTA失败"),
    BLE_OTA_FAIL_DUE_TO_LOW_BATTERY(5002, QNLogger.isSdkMode() ? "Ble ota fail due to low battery" : "设备低电停止OTA"),;

    private final int code;
    private final String description;

    TaskResponseCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Identity check; only SUCCESS counts, whatever the other codes' numbers.
     */
    public boolean isSuccess() {
        return this == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    /**
     * In SDK mode, SUCCESS prints as {"TaskResponseCode": {"code":0, "description": "Success"}}.
     * The description is inserted without escaping.
     */
    @NonNull
    @Override
    public String toString() {
        return "{" +
                "\"TaskResponseCode\": {" +
                "\"code\":" + code +
                ", \"description\": \"" + description + '"' +
                "}" +
                '}';
    }
}
