/*
 * Data source whose capability is the single bit 1<<7, value 128.
 */
package com.seltefen.stnmea.sources;

public class Type128Source extends DataSource {

    public Type128Source(String name, int iconId){
        super(name, iconId, 1<<7);
    }
}
