/*
 * Holds a GATT characteristic, its internal key and a bit mask of allowed operations built by
 * adding Mode values. Each support method tests its own bit, so for modeValue 9 (NOTIFY 1 plus
 * WRITE 8) only supportNotify and supportWrite return true.
 */
package com.dravanex.blecenter.model;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 特征值
 */
public class CharacteristicBean {
    private final String internalKey;
    private final BluetoothGattCharacteristic bgc;

    /**
     * Any bits above 8 are ignored by the support checks.
     */
    private final int modeValue;

    /**
     * The values are distinct powers of two, so summing or OR-ing them gives a mask in which each
     * mode is one independent bit.
     */
    public enum Mode {
        //增加notify权限
        NOTIFY(1),
        //增加indication权限
        INDICATION(2),
        //增加read权限
        READ(4),
        //增加write权限
        WRITE(8);
        private final int value;

        Mode(int val) {
            this.value = val;
        }

        public int value() {
            return value;
        }
    }

    public CharacteristicBean(int modeValue, String internalKey, BluetoothGattCharacteristic bgc) {
        this.modeValue = modeValue;
        this.internalKey = internalKey;
        this.bgc = bgc;
    }

    public String getInternalKey() {
        return internalKey;
    }

    public BluetoothGattCharacteristic getBgc() {
        return bgc;
    }

    public boolean supportNotify() {
        // Masks out every bit except NOTIFY; for 9 & 1 the result is 1, so this yields true.
        return (modeValue & CharacteristicBean.Mode.NOTIFY.value()) == CharacteristicBean.Mode.NOTIFY.value();
    }

    public boolean supportIndication() {
        return (modeValue & CharacteristicBean.Mode.INDICATION.value()) == CharacteristicBean.Mode.INDICATION.value();
    }

    public boolean supportRead() {
        return (modeValue & CharacteristicBean.Mode.READ.value()) == CharacteristicBean.Mode.READ.value();
    }

    public boolean supportWrite() {
        return (modeValue & CharacteristicBean.Mode.WRITE.value()) == CharacteristicBean.Mode.WRITE.value();
    }
}
