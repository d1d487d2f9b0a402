/*
 * Data source whose capability is the lowest bit, value 1.
 */
package com.seltefen.stnmea.sources;

public class Type1Source extends DataSource {

    public Type1Source(String name, int iconId){
        super(name, iconId, 1);
    }
}
