/*
 * Decides whether a BLE scan result comes from one of two recognized manufacturers by comparing
 * the first manufacturer-specific company id in its advertisement with two hex constants, logging
 * the raw record and the id found.
 */
package com.dravanex.blecenter.utils;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.util.SparseArray;

import com.dravanex.blecenter.constant.BleCommonConstant;

import java.util.Locale;

/**
 * 设备类型检测工具类
 */
public final class DeviceTypeCheckUtil {

    /**
     * 企业广播识别(企业ID为0xff 0xff和0x01 0xa8编码的广播)
     * @param scanResult
     * @return
     */
    public static boolean isCompany(ScanResult scanResult, String moduleTag) {

        // A result without an advertisement record carries no company id.
        final ScanRecord scanRecord = scanResult.getScanRecord();
        if (null == scanRecord) {
            return false;
        }
        QNLogger.logD(moduleTag, "广播数据:" + ConvertUtils.bytes2HexString(scanRecord.getBytes()));

        int companyID = 0;
        SparseArray<byte[]> datas = scanRecord.getManufacturerSpecificData();
        // Only the first manufacturer entry is checked; with none, the id stays 0.
        if (datas != null && datas.size() > 0) {
            companyID = datas.keyAt(0);
        }
        QNLogger.logD(moduleTag, "厂商字段  companyID -> " + Integer.toHexString(companyID).toUpperCase(Locale.US));

        // Both constants are hex strings, parsed on every call.
        return (companyID == Integer.parseInt(BleCommonConstant.QN_SCALE_COMPANY_BLE_ID, 16)
                || companyID == Integer.parseInt(BleCommonConstant.ALI_SCALE_COMPANY_BLE_ID, 16));
    }
}
