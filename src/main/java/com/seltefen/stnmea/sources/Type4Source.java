/*
 * Data source whose capability is the single bit 1<<2, value 4.
 */
package com.seltefen.stnmea.sources;

public class Type4Source extends DataSource {

    public Type4Source(String name, int iconId){
        super(name, iconId, 1<<2);
    }
}
