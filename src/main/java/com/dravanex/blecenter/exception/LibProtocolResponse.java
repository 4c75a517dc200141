/*
 * Enumerates protocol-level failure results, codes 5001 to 5008. They cover network pairing, unit
 * setting, time sync, OTA, low-battery OTA stop and delayed screen-off. Each description is
 * English or Chinese depending on QNLogger.isSdkMode() at class initialization. Callers compare
 * them through LibResponse by code.
 */
package com.dravanex.blecenter.exception;

import com.dravanex.blecenter.utils.QNLogger;

public enum LibProtocolResponse implements LibResponse {

    /**
     * The language choice is fixed when the enum class first loads; later changes to the SDK mode
     * do not affect these strings.
     */
    PAIR_NET_FAIL_START_ERROR(5001, QNLogger.isSdkMode() ? "Start Error" : "启动配网失败"),
    PAIR_NET_FAIL_INFO_ERROR(5002, QNLogger.isSdkMode() ? "Info Error" : "配网信息参数异常"),
    PAIR_NET_FAIL_CONNECT_ERROR(5003, QNLogger.isSdkMode() ? "Connect Error" : "网络连接异常"),
    SET_UNIT_FAIL(5004, QNLogger.isSdkMode() ? "Set unit fail" : "设置单位失败"),
    SYNC_SCALE_TIME_FAIL(5005, QNLogger.isSdkMode() ? "Sync scale time fail" : "同步秤端时间失败"),
    BLE_OTA_FAIL(5006, QNLogger.isSdkMode() ? "Ble ota fail" : "OTA失败"),
    BLE_OTA_FAIL_DUE_TO_LOW_BATTERY(5007, QNLogger.isSdkMode() ? "Ble ota fail due to low battery" : "设备低电停止OTA"),
    DELAY_SCREEN_OFF_FAIL(5008, QNLogger.isSdkMode() ? "Delay screen off fail" : "延迟熄屏失败"),
    ;

    private final int code;
    private final String description;


    LibProtocolResponse(int code, String description) {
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
        // The outer JSON key is the literal "LibPairNetResponse", not this enum's name, so
        // anything parsing this text must look for that key.
        return "{" +
                "\"LibPairNetResponse\": " +
                "{" +
                "\"code\":" + code +
                ", \"description\": \"" + description + '"' +
                "}" +
                "}";
    }
}
