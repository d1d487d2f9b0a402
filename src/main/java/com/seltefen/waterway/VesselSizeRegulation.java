package com.seltefen.waterway;

	public class VesselSizeRegulation extends Regulation2 {

		final float minLength;
		final float minBeam;
		final float maxDraught;
		final float maxHeight;
		
		/**
		 * Parameters come draught, height, beam, length, which is the reverse of the field order.
		 * Callers must keep this order.
		 */
		public VesselSizeRegulation(long endTime, long startTime, float draught, float height, float beam, float length) {
			super(RegulationType.VESSELSIZE, endTime, startTime);	
			
			this.minLength = length;
			this.minBeam = beam;
			this.maxDraught = draught;
			this.maxHeight = height;
		}

		public float getMinLength() {
			return minLength;
		}
		
		public float getMinBeam() {
			return minBeam;
		}

		public float getMaxDraught() {
			return maxDraught;
		}

		public float getMaxHeight() {
			return maxHeight;
		}
		
	}
