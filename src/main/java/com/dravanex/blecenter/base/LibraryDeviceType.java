/*
 * Device kinds the library tells apart. BaseDevice keeps one, and its checkValid rejects a device
 * whose kind is null. The constants carry no data of their own.
 */
package com.dravanex.blecenter.base;

public enum LibraryDeviceType {
    NOT_COMPANY,

    NORMAL_SCALE,

    NORMAL_DOUBLE_SCALE,

    NORMAL_EIGHT_SCALE,

    WSP_SCALE,

    SIMPLE_WSP_SCALE,

    HEIGHT_SCALE,

    HEIGHT_DOUBLE_SCALE,

    TAPE,

    VA_SCALE,

    VA_TN_SCALE,

    VA_EIGHT_SCALE,

    /**
     * 单人极简广播
     */
    BROADCAST_SINGLE,

    /**
     * 双人极简广播
     */
    BROADCAST_DOUBLE,

    BROADCAST_OKOK,

    /**
     * 双人极简广播（QS1）
     */
    BROADCAST_DOUBLE_QS1,

    /**
     * 极简厨房秤广播
     */
    BROADCAST_SINGLE_KITCHEN,

    /**
     * 双模极简厨房秤广播（蓝牙SMP加密）
     */
    BROADCAST_DOUBLE_KITCHEN,


}
