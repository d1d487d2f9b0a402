/*
 * Data source whose capability is the single bit 1<<4, value 16.
 */
package com.seltefen.stnmea.sources;

public class Type16Source extends DataSource {

    public Type16Source(String name, int iconId){
        super(name, iconId, 1<<4);
    }
}
