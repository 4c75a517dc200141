/*
 * Two-value gender choice, with no data attached to either constant.
 */
package com.dravanex.blecenter.constant;

public enum Gender {

    /**
     * 男
     */
    MALE,

    /**
     * 女
     */
    FEMALE
}
