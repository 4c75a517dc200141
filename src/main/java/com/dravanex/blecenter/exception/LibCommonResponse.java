package com.dravanex.blecenter.exception;

import com.dravanex.blecenter.utils.QNLogger;

public enum LibCommonResponse implements LibResponse {

    /**
     * Code 0 is the one success code shared by every LibResponse enum; text is chosen once at
     * class load from QNLogger.isSdkMode().
     */
    SUCCESS(0, QNLogger.isSdkMode() ? "Success" : "成功"),
    /**
     * The lone semicolon ends the constant list, so new codes go above it.
     */
    ;

    private final int code;
    private final String description;

    LibCommonResponse(int code, String description) {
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
        // Builds JSON-shaped text by hand. In SDK mode SUCCESS prints as {"LibCommonResponse":
        // {"code":0, "description": "Success"}}.
        return "{" +
                "\"LibCommonResponse\": " +
                "{" +
                "\"code\":" + code +
                ", \"description\": \"" + description + '"' +
                "}" +
                "}";
    }
}
