/*
 * Gives each Region2 its own bit, from its index, and builds the single-region constants plus the
 * ALL and INLAND masks from those bits. findFlags turns a key/code pair into a region mask by
 * scanning the RULES table in order. commonFlags intersects two masks over the region bits.
 * regionBit computes the same bit as the constants for any region.
 */
package com.seltefen.waterway;

public class RegionFlags {

	public enum WwdMode {wwdAll, wwdPositive, wwdNegative, wwdForceLong};
	/**
	 * One table row, mapping a key and a code to a region mask. Code 0 acts as a wildcard in
	 * findFlags.
	 */
	private static class FlagRule {
		int key;
		int code;
		int flags;
		private FlagRule(int key, int code, int flags) {
			this.key = key;
			this.code = code;
			this.flags = flags;
		}
	}

	/**
	 * Each index is a bit position. The twelve indices 0..11 use the low twelve bits of an int.
	 * Changing an index changes every derived constant and every mask already stored.
	 */
	public enum Region2 {
		NORTHSEA(0),
		WADDENSEA(1),
		IJSSELMEERANDMARKERMEER(2),
		INLANDNETHERLANDS(3),
		INLANDBELGIUMLUXEMBURG(4),
		INLANDGERMANY(5),
		INLANDFRANCE(6),
		INLANDGREATBRITAIN(7),
		BALTICSEA(8),
		INLANDDANMARK(9),
		INLANDSWEDEN(10),
		DONAU(11);

		private int index;

		Region2(int i) {
			index = i;
		}
		public int getIndex() {
			return index;
		}
	}
	
	/**
	 * Each constant is 1 shifted by its region index. For example, INLAND_GERMANY is 1 << 5 = 32,
	 * DANUBE is 1 << 11 = 2048, and ALL is 4095.
	 */
	public static final int NORTH_SEA = 1 << Region2.NORTHSEA.getIndex();
	public static final int WADDEN_SEA = 1 << Region2.WADDENSEA.getIndex();
	public static final int IJSSELMEER_MARKERMEER = 1 << Region2.IJSSELMEERANDMARKERMEER.getIndex();
	public static final int INLAND_NETHERLANDS = 1 << Region2.INLANDNETHERLANDS.getIndex();
	public static final int INLAND_BELGIUM_LUXEMBOURG = 1 << Region2.INLANDBELGIUMLUXEMBURG.getIndex();
	public static final int INLAND_GERMANY = 1 << Region2.INLANDGERMANY.getIndex();
	public static final int INLAND_FRANCE = 1 << Region2.INLANDFRANCE.getIndex();
	public static final int INLAND_GREAT_BRITAIN = 1 << Region2.INLANDGREATBRITAIN.getIndex();
	public static final int BALTIC_SEA = 1 << Region2.BALTICSEA.getIndex();
	public static final int INLAND_DENMARK = 1 << Region2.INLANDDANMARK.getIndex();
	public static final int INLAND_SWEDEN = 1 << Region2.INLANDSWEDEN.getIndex();
	public static final int DANUBE = 1 << Region2.DONAU.getIndex();

	/** All region flags combined. */
	public final static int ALL = NORTH_SEA | WADDEN_SEA | IJSSELMEER_MARKERMEER | INLAND_NETHERLANDS | INLAND_BELGIUM_LUXEMBOURG |
			INLAND_GERMANY | INLAND_FRANCE | INLAND_GREAT_BRITAIN | BALTIC_SEA | INLAND_DENMARK | INLAND_SWEDEN | DANUBE;

	/** All inland region flags combined. */
	public final static int INLAND = INLAND_NETHERLANDS | INLAND_BELGIUM_LUXEMBOURG | INLAND_GERMANY | INLAND_FRANCE | INLAND_GREAT_BRITAIN |
			INLAND_DENMARK | INLAND_SWEDEN | DANUBE;


	/**
	 * Row order matters because findFlags returns the first match. For key 196702 with code 512,
	 * the INLAND_FRANCE | INLAND_GERMANY row wins over the later INLAND_GERMANY row. Codes are
	 * matched by equality, not by bit test, so code 3 matches neither a code 1 row nor a code 2
	 * row. For example, (196681, 256) gives INLAND_BELGIUM_LUXEMBOURG and (196681, 8) gives
	 * INLAND_FRANCE.
	 */
	private static final FlagRule[] RULES = {
		new FlagRule(196659, 	4096, 	INLAND_NETHERLANDS),

		new FlagRule(196675, 	0, 		INLAND_NETHERLANDS),
		new FlagRule(196684, 	0, 		INLAND_NETHERLANDS),
		new FlagRule(196693, 	0, 		INLAND_NETHERLANDS),
		new FlagRule(196699, 	0, 		INLAND_NETHERLANDS),
		new FlagRule(196705, 	0, 		INLAND_NETHERLANDS),
		new FlagRule(196711, 	0, 		INLAND_NETHERLANDS),
		new FlagRule(196717, 	0, 		INLAND_NETHERLANDS),
		new FlagRule(196756, 	0, 		INLAND_NETHERLANDS),

		new FlagRule(196651, 	1, 		INLAND_NETHERLANDS),
		new FlagRule(196664, 	0, 		INLAND_NETHERLANDS),

		new FlagRule(196660, 	8, 		INLAND_BELGIUM_LUXEMBOURG),

		new FlagRule(196681, 	256, 	INLAND_BELGIUM_LUXEMBOURG),
		new FlagRule(196690, 	256, 	INLAND_BELGIUM_LUXEMBOURG),
		new FlagRule(196696, 	256, 	INLAND_BELGIUM_LUXEMBOURG),
		new FlagRule(196702, 	256, 	INLAND_BELGIUM_LUXEMBOURG),
		new FlagRule(196708, 	256, 	INLAND_BELGIUM_LUXEMBOURG),
		new FlagRule(196714, 	256, 	INLAND_BELGIUM_LUXEMBOURG),
		new FlagRule(196753, 	256, 	INLAND_BELGIUM_LUXEMBOURG),

		new FlagRule(196673, 	16, 	INLAND_FRANCE),
		new FlagRule(196681, 	8, 		INLAND_FRANCE),
		new FlagRule(196690, 	8, 		INLAND_FRANCE),
		new FlagRule(196696, 	8, 		INLAND_FRANCE),
		new FlagRule(196702, 	8, 		INLAND_FRANCE),
		new FlagRule(196708, 	8, 		INLAND_FRANCE),
		new FlagRule(196714, 	8, 		INLAND_FRANCE),
		new FlagRule(196753, 	8, 		INLAND_FRANCE),

		new FlagRule(196678, 	16, 	INLAND_FRANCE),
		new FlagRule(196690, 	16, 	INLAND_FRANCE),
		new FlagRule(196696, 	16, 	INLAND_FRANCE),
		new FlagRule(196702, 	16, 	INLAND_FRANCE),
		new FlagRule(196708, 	16, 	INLAND_FRANCE),
		new FlagRule(196714, 	16, 	INLAND_FRANCE),
		new FlagRule(196753, 	16, 	INLAND_FRANCE),

		new FlagRule(196702, 	512, 	INLAND_FRANCE | INLAND_GERMANY),
		new FlagRule(196708, 	512, 	INLAND_FRANCE | INLAND_GERMANY),
		new FlagRule(196714, 	512, 	INLAND_FRANCE | INLAND_GERMANY),
		new FlagRule(196753, 	512, 	INLAND_FRANCE | INLAND_GERMANY),

		new FlagRule(196673, 	128,	INLAND_GERMANY),
		new FlagRule(196681, 	1, 		INLAND_GERMANY),
		new FlagRule(196690, 	1, 		INLAND_GERMANY),
		new FlagRule(196696, 	1, 		INLAND_GERMANY),
		new FlagRule(196702, 	1, 		INLAND_GERMANY),
		new FlagRule(196708, 	1, 		INLAND_GERMANY),
		new FlagRule(196714, 	1, 		INLAND_GERMANY),
		new FlagRule(196753, 	1, 		INLAND_GERMANY),

		new FlagRule(196678, 	2, 		INLAND_GERMANY),
		new FlagRule(196681, 	2, 		INLAND_GERMANY),
		new FlagRule(196690, 	2, 		INLAND_GERMANY),
		new FlagRule(196696, 	2, 		INLAND_GERMANY),
		new FlagRule(196702, 	2, 		INLAND_GERMANY),
		new FlagRule(196708, 	2, 		INLAND_GERMANY),
		new FlagRule(196714, 	2, 		INLAND_GERMANY),
		new FlagRule(196753, 	2, 		INLAND_GERMANY),

		new FlagRule(196681, 	4, 		INLAND_GERMANY),
		new FlagRule(196690, 	4, 		INLAND_GERMANY),
		new FlagRule(196696, 	4, 		INLAND_GERMANY),
		new FlagRule(196702, 	4, 		INLAND_GERMANY),
		new FlagRule(196708, 	4, 		INLAND_GERMANY),
		new FlagRule(196714, 	4, 		INLAND_GERMANY),
		new FlagRule(196753, 	4, 		INLAND_GERMANY),

		new FlagRule(196681, 	32, 	INLAND_GERMANY),

		new FlagRule(196702, 	512,	INLAND_GERMANY),

		new FlagRule(196690, 	32, 	DANUBE),
		new FlagRule(196690, 	64, 	DANUBE),
		new FlagRule(196690, 	128, 	DANUBE),
		new FlagRule(196702, 	32, 	DANUBE),
		new FlagRule(196702, 	64, 	DANUBE),
		new FlagRule(196702, 	128, 	DANUBE),
		new FlagRule(196708, 	32, 	DANUBE),
		new FlagRule(196708, 	64, 	DANUBE),
		new FlagRule(196708, 	128, 	DANUBE),
		new FlagRule(196714, 	32, 	DANUBE),
		new FlagRule(196714, 	64, 	DANUBE),
		new FlagRule(196714, 	128, 	DANUBE),
		new FlagRule(196753, 	32, 	DANUBE),
		new FlagRule(196753, 	64, 	DANUBE),
		new FlagRule(196753, 	128, 	DANUBE)
	};

	/** Search the RULES array for a match with the supplied key and code and return the
	 * region flags of the first match. A rule with code 0 matches any code; 0 is returned
	 * when no rule matches.
	 */
	public static int findFlags(int key, int code) {
		// search the RULES array for matching entries
		for ( FlagRule rule : RULES ) {
			// Rows for other keys are skipped.
			if ( rule.key != key )
				continue;
			// Matches an exact code or a wildcard row. A code-0 row placed before specific rows
			// for the same key would answer for every code. For example, (196675, 77) gives
			// INLAND_NETHERLANDS.
			if ( rule.code == code || rule.code == 0 ) {
				return rule.flags;
			}
		}
		// 0 means no region. It is also what commonFlags returns for masks with no region in
		// common.
		return 0;
	}

	/** Return the region flags that are set in both values. */
	public static int commonFlags(int flagsA, int flagsB) {
		// Each constant has a single bit, so every test checks that bit in both masks. The result
		// equals flagsA & flagsB limited to the twelve region bits. For example, 96 (France and
		// Germany) and 2080 (Germany and Danube) give 32.
		int result = 0;
		
		if ( ((flagsA & NORTH_SEA) == NORTH_SEA ) && ((flagsB & NORTH_SEA) == NORTH_SEA ) )
			result |= NORTH_SEA;

		if ( ((flagsA & WADDEN_SEA) == WADDEN_SEA ) && ((flagsB & WADDEN_SEA) == WADDEN_SEA ) )
			result |= WADDEN_SEA;

		if ( ((flagsA & IJSSELMEER_MARKERMEER) == IJSSELMEER_MARKERMEER ) && ((flagsB & IJSSELMEER_MARKERMEER) == IJSSELMEER_MARKERMEER ) )
			result |= IJSSELMEER_MARKERMEER;

		if ( ((flagsA & INLAND_NETHERLANDS) == INLAND_NETHERLANDS ) && ((flagsB & INLAND_NETHERLANDS) == INLAND_NETHERLANDS ) )
			result |= INLAND_NETHERLANDS;

		if ( ((flagsA & INLAND_BELGIUM_LUXEMBOURG) == INLAND_BELGIUM_LUXEMBOURG ) && ((flagsB & INLAND_BELGIUM_LUXEMBOURG) == INLAND_BELGIUM_LUXEMBOURG ) )
			result |= INLAND_BELGIUM_LUXEMBOURG;

		if ( ((flagsA & INLAND_GERMANY) == INLAND_GERMANY ) && ((flagsB & INLAND_GERMANY) == INLAND_GERMANY ) )
			result |= INLAND_GERMANY;

		if ( ((flagsA & INLAND_FRANCE) == INLAND_FRANCE ) && ((flagsB & INLAND_FRANCE) == INLAND_FRANCE ) )
			result |= INLAND_FRANCE;

		if ( ((flagsA & INLAND_GREAT_BRITAIN) == INLAND_GREAT_BRITAIN ) && ((flagsB & INLAND_GREAT_BRITAIN) == INLAND_GREAT_BRITAIN ) )
			result |= INLAND_GREAT_BRITAIN;

		if ( ((flagsA & BALTIC_SEA) == BALTIC_SEA ) && ((flagsB & BALTIC_SEA) == BALTIC_SEA ) )
			result |= BALTIC_SEA;

		if ( ((flagsA & INLAND_DENMARK) == INLAND_DENMARK ) && ((flagsB & INLAND_DENMARK) == INLAND_DENMARK ) )
			result |= INLAND_DENMARK;

		if ( ((flagsA & INLAND_SWEDEN) == INLAND_SWEDEN ) && ((flagsB & INLAND_SWEDEN) == INLAND_SWEDEN ) )
			result |= INLAND_SWEDEN;
								
		if ( ((flagsA & DANUBE) == DANUBE ) && ((flagsB & DANUBE) == DANUBE ) )
			result |= DANUBE;
									
		return result;
	}
	
	/**
	 * For example, regionBit(BALTICSEA) = 1 << 8 = 256, which equals BALTIC_SEA.
	 */
	public static int regionBit(Region2 region) {
		return 1 << region.getIndex();
	}
}
