/*
 * Enumerates the Bluetooth connection and characteristic failure results, codes 3001 to 3010, each
 * with a description chosen between English and Chinese text. The constants plug into the
 * LibResponse contract, so callers compare them by code through match or isSuccess. None of these
 * codes is the success code unless LibCommonResponse reuses one.
 */
package com.dravanex.blecenter.exception;

import com.dravanex.blecenter.utils.QNLogger;

public enum LibBleResponse implements LibResponse {

    /**
     * QNLogger.isSdkMode() runs once per constant while the enum class initializes, so switching
     * the mode after this class loads does not change any description.
     */
    DEVICE_NOT_CONNECT(3001, QNLogger.isSdkMode() ? "Device not connect" : "设备未连接"),
    REPEAT_DEVICE_CONNECT(3002, QNLogger.isSdkMode() ? "Repeat device connect" : "设备重复连接"),
    DEVICE_CONNECT_FAIL(3003, QNLogger.isSdkMode() ? "Device connect fail" : "设备连接失败"),
    DEVICE_NOT_ALLOW_INTERACT(3004, QNLogger.isSdkMode() ? "Device not allow interact" : "设备尚未允许交互"),
    ILLEGAL_DEVICE(3005, QNLogger.isSdkMode() ? "Illegal device" : "设备类型错误"),
    DEVICE_SERVICE_ABNORMAL(3006, QNLogger.isSdkMode() ? "Device service abnormal" : "设备服务异常"),
    DEVICE_CHARACTERISTIC_ABNORMAL(3007, QNLogger.isSdkMode() ? "Device characteristic abnormal" : "设备特征值异常"),
    WRITE_CHARACTERISTIC_FAIL(3008, QNLogger.isSdkMode() ? "Write characteristic fail" : "写入特征值失败"),
    ENABLE_CHARACTERISTIC_FAIL(3009, QNLogger.isSdkMode() ? "Enable characteristic fail" : "使能特征值失败"),
    READ_CHARACTERISTIC_FAIL(3010, QNLogger.isSdkMode() ? "Read characteristic fail" : "读取特征值失败"),
    ;

    /**
     * The numeric identity that LibResponse.match compares. Constants from other LibResponse enums
     * with an equal code would count as matching.
     */
    private final int code;
    private final String description;

    LibBleResponse(int code, String description) {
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
        // Builds a JSON-shaped string keyed by the enum name, with the code unquoted and the
        // description inserted as-is between quotes.
        return "{" +
                "\"LibBleResponse\": " +
                "{" +
                "\"code\":" + code +
                ", \"description\": \"" + description + '"' +
                "}" +
                "}";
    }
}
