/*
 * Callback through which a monitor page receives the StService to redraw from.
 */
package com.seltefen.instruments.monitors;

import com.seltefen.services.StService;

public interface ServiceListener
{
    void update(StService service);
}
