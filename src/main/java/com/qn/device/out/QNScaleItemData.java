/*
 * Plain value holder for one item of a result: a type code, the value as a double, a display name
 * and a value type. Nothing converts or checks, so a whole-number item still carries its number as
 * a double.
 */
package com.qn.device.out;

/**
 * One measured item. valueType 0 is a decimal value, 1 a whole number.
 */
public class QNScaleItemData {
    private int type;
    private double value;
    private String name;
    private int valueType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValueType() {
        return valueType;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }
}
