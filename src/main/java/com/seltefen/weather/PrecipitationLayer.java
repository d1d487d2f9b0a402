/*
 * Draws precipitation through IsoLinesLayer's drawOnCanvas, reading each value in valueAt from the
 * source's interpolated precipitation. It draws only when the superclass refresh succeeds and an
 * interpolation fraction is set.
 */
package com.seltefen.weather;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.util.DisplayUtils;

public class PrecipitationLayer extends IsoLinesLayer {


    public PrecipitationLayer(MeteoOverlay overlay, String cacheSubdir, MeteoTidesSource grid) {
        super(overlay, cacheSubdir, grid);
    }

    @Override
    public boolean refresh() {

        DisplayUtils.printCallerName();

        if (!super.refresh()) return false;
        // Even after the superclass refresh succeeds, an interpolation fraction of -1 ends with false.
        if (grid.interpolationFraction == -1.) return false;
        int pixelsPerBlock = DisplayUtils.dpToPx(15);
        // The result of drawOnCanvas becomes the refresh result.
        return drawOnCanvas(getClass().getName(), pixelsPerBlock, 1.0f, 0x60000000, this.ramp, false);
    }

    @Override
    protected float valueAt(int x){
        // Each value comes from the source's interpolation, not from raw samples.
        return grid.getInterpolatedValue(MeteoTidesSource.DataType.Precipitation, x);
    }
}
