/*
 * Describes a chart projection and tests whether two describe the same one: the types must match,
 * and for transverse Mercator so must the central meridian and origin latitude, while scaleFactor
 * plays no part in the comparison.
 */
package com.seltefen.chart;

public class Projection {
	public enum ProjectionType {
		MERCATOR,
		TRANSVERSEMERCATOR;
	}

	public ProjectionType projectionType = ProjectionType.MERCATOR;
	public double centralMeridian = 0;
	public double originLatitude = 0;
	public double scaleFactor = 0;

	public boolean isSameProjection(Projection p) {
		if (p.projectionType != projectionType) return false;
		if (projectionType == ProjectionType.TRANSVERSEMERCATOR) {
			if (centralMeridian != p.centralMeridian ||
					originLatitude != p.originLatitude) return false;
		}

		return true;
	}
}
