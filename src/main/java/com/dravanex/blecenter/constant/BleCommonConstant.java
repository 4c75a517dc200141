/*
 * Constant values shared across the library: two BLE identifier strings and two time values in
 * seconds.
 */
package com.dravanex.blecenter.constant;

public final class BleCommonConstant {

    public static final String QN_SCALE_COMPANY_BLE_ID = "FFFF";

    public static final String ALI_SCALE_COMPANY_BLE_ID = "01A8";

    /**
     * 365 days × 86400 seconds = 31536000.
     */
    public static final long ONE_YEAR_SECONDS = 31536000L;
    public static final long BASE_TIME_2000_YEAR_SECONDS = 946656000L;

}
