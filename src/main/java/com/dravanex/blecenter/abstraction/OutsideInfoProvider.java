/*
 * Declares one lookup that, given a device MAC address and device type, returns the
 * EightResistanceData to overwrite.
 */
package com.dravanex.blecenter.abstraction;

import com.dravanex.blecenter.base.LibraryDeviceType;
import com.dravanex.blecenter.model.EightResistanceData;

public interface OutsideInfoProvider {
    /**
     * 查询需要覆写数据
     */
    EightResistanceData queryNeedOverwriteData(String macAddr, LibraryDeviceType deviceType);
}
