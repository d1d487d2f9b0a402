/*
 * Reads a base value, two corrections and their E or W letters from a six-field array, combining
 * them on request.
 */
package com.seltefen.stnmea;

public class VariationSentence {

    final private String[] m_data;

    private float value;
    private float offset;
    private float extra;
    private boolean valid = false;
    private String firstSign;
    private String secondSign;

    public VariationSentence(String[] data) {
        m_data = data;
        value = 0;
        offset = 0;
        extra = 0;
        firstSign = "";
        secondSign = "";
        if (m_data.length != 6)
            return;
        try {
            value = Float.parseFloat(m_data[1]);
        } catch (Exception ex) {
        }
        try {
            offset = Float.parseFloat(m_data[2]);
        } catch (Exception ex) {
        }
        firstSign = m_data[3];
        try {
            extra = Float.parseFloat(m_data[4]);
        } catch (Exception ex) {
        }
        secondSign = m_data[5];
    }
    
    /**
     * E adds and W subtracts the first correction; any other letter ignores it.
     */
    public float getOffsetValue(){
        if (firstSign.equals("E"))
            return value + offset;
        if (firstSign.equals("W"))
            return value - offset;
        return value;
    }

    /**
     * Applies the second correction on top of getOffsetValue: value 10, offset 2 E and extra 1 W
     * give 12 - 1 = 11. Without E or W the plain value is returned, which drops the first
     * correction too.
     */
    public float getFinalValue(){
        if (secondSign.equals("E"))
            return getOffsetValue() + extra;
        if (secondSign.equals("W"))
            return getOffsetValue() - extra;
        return value;
    }

    public boolean isZero(){
        return extra == 0;
    }
}
