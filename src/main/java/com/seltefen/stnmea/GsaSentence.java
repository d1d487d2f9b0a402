/*
 * Reads the fix mode and satellite ids from an already split GSA field array, with ids in fields 3
 * to 14.
 */
package com.seltefen.stnmea;

public class GsaSentence {

    final private String[] m_data;

    final private int[] satelliteIds = new int[12];
    private int satelliteCount;

    public GsaSentence(String[] data) {
        m_data = data;
        satelliteCount = 0;
        try {
            // An empty field leaves 0 at its slot, so ids are not packed; a short array or bad
            // number ends the loop with the count reached so far.
            for (int i = 3; i<15;i++) {
                if (!m_data[i].equals("")) {
                    satelliteIds[i-3] = Integer.parseInt(m_data[i]);
                    satelliteCount++;
                }
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Field 2: 1 = no fix, 2 = 2D, 3 = 3D; 0 when missing or not a number.
     */
    public int getFixMode(){
        try {
            return Integer.parseInt(m_data[2]);
        } catch (Exception ex) {
            return 0;
        }
    }

    public int getSatelliteCount(){
        return satelliteCount;
    }
}
