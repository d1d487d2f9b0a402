/*
 * Data source whose capability is the single bit 1<<3, value 8.
 */
package com.seltefen.stnmea.sources;

public class Type8Source extends DataSource {

    public Type8Source(String name, int iconId){
        super(name, iconId, 1<<3);
    }
}
