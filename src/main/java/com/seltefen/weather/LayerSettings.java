/*
 * Holds the display settings for one map layer and converts them to and from newline-separated
 * text. toString writes nine lines that start with a -1 marker. The two-argument constructor reads
 * that form back, or, when the value has a single line, picks a default colour from the layer's
 * class name.
 */
package com.seltefen.weather;

public class LayerSettings {
	/**
	 * This holds a colour value, not a position in a list: WindArrowLayer draws with it directly.
	 */
	public int iconIndex = -1;
	public float opacity = 1;
	public boolean visible = true;
	public boolean labelsShown = false;
	public boolean enabled = true;
	public String label = "---";
	public float scaleFactor = 1;
	
	public int order = -1;
	
	public LayerSettings()
	{
	}
	
	/**
	 * A value with two or more lines is parsed from index 1, which skips the leading marker. It
	 * needs at least eight lines, and a non-numeric entry throws. A label that contains a newline
	 * would shift every later field.
	 */
	public LayerSettings(String inferedClassName, String initialValue)
	{
		String[] values = initialValue.split("\n");
		if (values.length > 1)
		{
			int i = 1;
			{
				iconIndex = Integer.parseInt(values[i++]);
				opacity = Float.parseFloat(values[i++]);
				visible = Boolean.parseBoolean(values[i++]);
				labelsShown = Boolean.parseBoolean(values[i++]);
				enabled = Boolean.parseBoolean(values[i++]);
				label = values[i++];
				scaleFactor = Float.parseFloat(values[i++]);
				// An eight-line value leaves order at -1.
				if (values.length >= 9)
					order = Integer.parseInt(values[i++]);
			}
		}
		else
		{
			// A single-line value, including an empty one, takes its colour from
			// MeteoTidesSettingsDialog.colors, chosen by the layer's class name; WindArrowLayer,
			// for example, gets colors[0]. Classes not listed keep iconIndex at -1.
			int editColorIndex = 3;
			if (inferedClassName.equals(WindArrowLayer.class.getName()))
				editColorIndex = 0;
			else if (inferedClassName.equals(IsolineOverlay.class.getName()))
				editColorIndex = 9;
			else if (inferedClassName.equals(LayerGridPoints.class.getName()) || 
					inferedClassName.equals(StationPointsLayer.class.getName()))
				editColorIndex = 3;
			else if (inferedClassName.equals(TidesLayer.class.getName()))
				editColorIndex = 6;
			else if (inferedClassName.equals(LayerCurrentsCurvedGrid.class.getName()) ||
					inferedClassName.equals(LevelsCurvedGridLayer.class.getName()))
				editColorIndex = 3;
			else if (inferedClassName.equals(DepthsCurvedGridLayer.class.getName()))
				editColorIndex = 9;
			else if (inferedClassName.equals(WaveArrowLayer.class.getName()))
				editColorIndex = 2;
			else
				editColorIndex = -1;
			if (editColorIndex >= 0)
				iconIndex = MeteoTidesSettingsDialog.colors[editColorIndex];
		}
	}
	
	@Override
	public String toString()
	{
		String s = "-1"
				+ "\n" + iconIndex
				+ "\n" + opacity
				+ "\n" + visible
				+ "\n" + labelsShown
				+ "\n" + enabled
				+ "\n" + label
				+ "\n" + scaleFactor
				+ "\n" + order;
		return s;
	}
};
