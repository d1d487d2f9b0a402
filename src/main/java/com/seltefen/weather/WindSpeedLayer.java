/*
 * Draws wind speed through IsoLinesLayer's drawOnCanvas with a 5 dp spacing, a translucent black
 * arrow colour and colorStops. valueAt supplies the length of the wind vector at a grid index,
 * multiplied by scale. WindArrowLayer copies its own scale into that field when it is selected.
 */
package com.seltefen.weather;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.util.DisplayUtils;

public class WindSpeedLayer extends IsoLinesLayer {

	int arrowColor = 0x60000000;
	int spacing = DisplayUtils.dpToPx(5);
	public float scale = 1;
	
	public WindSpeedLayer(MeteoOverlay parentOverlay, String layerName, MeteoTidesSource s) {
		super(parentOverlay, layerName, s);
	}
	
	@Override
	public boolean refresh()
	{
		DisplayUtils.printCallerName();
		boolean ok = super.refresh();
		// Returns false without drawing when the base refresh fails or interpolationFraction is
		// -1.
		if (ok && grid.interpolationFraction != -1)
		{
			return drawOnCanvas(getClass().getName(), spacing, scale, arrowColor, colorStops, true);
		}
		else
			return false;
	}
	
	@Override
	public float valueAt(int gridIndex)
	{
		float u = scale * grid.getInterpolatedValue(MeteoTidesSource.DataType.WindXComp, gridIndex);
		float v = scale * grid.getInterpolatedValue(MeteoTidesSource.DataType.WindYComp, gridIndex);
		float len = (float) (Math.sqrt(Math.pow(u, 2) + Math.pow(v, 2)));
		return len;
	}
	
}
