/*
 * Holds a VESSELSIZE regulation with maximum length, beam, draught and height.
 */
package com.seltefen.waterway;

	public class VesselSizeRegulation extends Regulation2 {

		final float maxLength;
		final float maxBeam;
		final float maxDraught;
		final float maxHeight;
		
		/**
		 * Arguments arrive as draught, height, beam, length, which differs from the field order,
		 * so callers must follow this order.
		 */
		public VesselSizeRegulation(long endTime, long startTime, float draught, float height, float beam, float length) {
			super(RegulationType.VESSELSIZE, endTime, startTime);	
			
			this.maxLength = length;
			this.maxBeam = beam;
			this.maxDraught = draught;
			this.maxHeight = height;
		}

		public float getMaxLength() {
			return maxLength;
		}
		
		public float getMaxBeam() {
			return maxBeam;
		}

		public float getMaxDraught() {
			return maxDraught;
		}

		public float getMaxHeight() {
			return maxHeight;
		}
		
	}
