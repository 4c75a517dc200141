/*
 * Holds the operator's chosen weight and length units as plain settable enum fields, both null
 * until set.
 */
package com.dravanex.blecenter.model;

import com.dravanex.blecenter.constant.LengthEnum;
import com.dravanex.blecenter.constant.WeightUnitEnum;

/**
 * desc: 称当前的操作者信息,现在只有设置单位
 */
public class Operation {

    private WeightUnitEnum weightUnit;
    private LengthEnum lengthUnit;

    public WeightUnitEnum getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(WeightUnitEnum weightUnit) {
        this.weightUnit = weightUnit;
    }

    public LengthEnum getLengthUnit() {
        return lengthUnit;
    }

    public void setLengthUnit(LengthEnum lengthUnit) {
        this.lengthUnit = lengthUnit;
    }

    /**
     * Builds a JSON-shaped string that quotes each enum's text, so an unset unit prints as the
     * quoted word null.
     */
    @Override
    public String toString() {
        return "{" +
                "\"Operation\": " +
                "{" +
                "\"weightUnit\": \"" + weightUnit + '\"' +
                ", \"lengthUnit\": \"" + lengthUnit + '\"' +
                "}" +
                "}";
    }
}
