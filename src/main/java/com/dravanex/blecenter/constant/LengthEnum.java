package com.dravanex.blecenter.constant;

/**
 * 具体值在byte命令中的index
 */
public enum LengthEnum {
    // 未设置
    UNIT_NOT_SET,
    //公制_CM 英制-IN
    UNIT_CM,
    /**
     * Keep the declaration order, since it gives the index value.
     */
    UNIT_IN,
    UNIT_FT_IN
}
