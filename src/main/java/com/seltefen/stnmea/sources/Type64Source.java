/*
 * Data source whose capability is the single bit 1<<6, value 64.
 */
package com.seltefen.stnmea.sources;

public class Type64Source extends DataSource {

    public Type64Source(String name, int iconId){
        super(name, iconId, 1<<6);
    }
}
