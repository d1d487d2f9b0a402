/*
 * Reads a heading value and its reference letter from a three-field array; isTrue reports whether
 * the reference is T.
 */
package com.seltefen.stnmea;

public class HeadingSentence {

    final private String[] m_data;

    private float value;
    private String reference;
    private boolean valid = false;

    public HeadingSentence(String[] data) {
        m_data = data;
        // reference stays null unless the sentence has 3 fields.
        if (m_data.length != 3)
            return;
        try {
            // If the value fails to parse, reference is never assigned and isTrue returns false.
            value = Float.parseFloat(m_data[1]);
            reference = m_data[2];
        } catch (Exception ex) {
        }
    }

    public float getValue(){
        return value;
    }

    public boolean isTrue(){
        return "T".equals(reference);
    }

}
