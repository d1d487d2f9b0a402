/*
 * Data source whose capability is the single bit 1<<5, value 32.
 */
package com.seltefen.stnmea.sources;

public class Type32Source extends DataSource {

    public Type32Source(String name, int iconId){
        super(name, iconId, 1<<5);
    }

}
