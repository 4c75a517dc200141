/*
 * UNIT_NOT_SET comes first, so UNIT_KG has ordinal 1.
 */
package com.dravanex.blecenter.constant;

/**
 * 具体值在byte命令中的index
 */
public enum WeightUnitEnum {
    // 未设置
    UNIT_NOT_SET,

    // 公斤，磅，斤，英石
    UNIT_KG,
    UNIT_LB,
    UNIT_JIN,
    UNIT_ST_LB,
    UNIT_ST
}
