/*
 * Data source whose capability is the single bit 1<<1, value 2.
 */
package com.seltefen.stnmea.sources;

public class Type2Source extends DataSource {

    public Type2Source(String name, int iconId){
        super(name, iconId, 1<<1);
    }
}
