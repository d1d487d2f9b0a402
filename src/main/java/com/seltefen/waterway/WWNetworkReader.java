/*
 * Fills a WaterwayNetwork from one binary network file that is read whole into a buffer and then
 * walked strictly in sequence. read drives the order: header counts, then reference points as
 * junctions, then sections with their anchors and segments, then routes with their regulation
 * records, then located structures, and last fixReferences. Indices stored by readSegments in
 * pointRefs and endRefs are resolved only in that last step. A bad code or index sets
 * ResultCode.ER_FILEFORMAT and makes the step return false. The AsyncTask is polled between and
 * inside steps, and a cancelled read stops early without setting an error code.
 */
package com.seltefen.waterway;

import android.os.AsyncTask;
import android.util.Log;

import com.seltefen.util.CalendarUtils;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.ResultCode;
import com.seltefen.util.Vec3;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Each instance holds per-read scratch state, and its reference lists are cleared only after a
 * successful read, so one instance is meant for one read call at a time.
 */
public class WWNetworkReader
{
	/**
	 * Receives every junction, reach, route, feature and structure created while reading, and is
	 * queried afterwards for the counts used in index checks.
	 */
	private WaterwayNetwork network;
	/**
	 * Deferred links from a segment to an entry of its route's section list, filled in
	 * readSegments and resolved in fixReferences.
	 */
	private ArrayList<ObjectReference> pointRefs;
	/**
	 * Deferred links from a point segment (start equals end) to a network element, resolved in
	 * fixReferences through setMark.
	 */
	private ArrayList<ObjectReference> endRefs;
	/**
	 * Scratch list of holiday rules for the regulation currently being read; readStructureData
	 * clears it before each rule.
	 */
	private ArrayList<HolidayRule> entries = new ArrayList<>();
	/**
	 * Polled with isCancelled throughout, so it must not be null when read runs.
	 */
	private AsyncTask task;

	/**
	 * Pairs a segment with a raw index from the file; fixReferences casts target to FairwaySection
	 * and checks index against a count before using it.
	 */
	private class ObjectReference
	{
		public Object target;
		public int index;
	}
	
	/**
	 * Scratch holder for one control block: a flag byte plus the time slots that readControlData
	 * appends.
	 */
	private class ControlData
	{
		public byte flags;
		public ArrayList<TimeSlot> gates = new ArrayList<>();
		/**
		 * Called before every readControlData so that gates from an earlier block do not carry
		 * over.
		 */
		public void reset()
		{
			flags = 0;
			gates.clear();
		}
	}
	
	/**
	 * Scratch holder for the common block of a bridge or lock, filled by readStructureData and
	 * passed into addBridge or addLock.
	 */
	private class StructureData
	{
		public String name;
		public boolean remoteControl;
		public ArrayList<RegulationPeriod> areas = new ArrayList<>();
		public ArrayList<Regulation> rules = new ArrayList<>();

		/**
		 * remoteControl is not reset here because readStructureData assigns it on every call
		 * before it reads any areas or rules.
		 */
		public void reset() { name = ""; areas.clear(); rules.clear(); }
	}
	
	/**
	 * The task must be non-null because every read step calls isCancelled on it.
	 */
	public WWNetworkReader(WaterwayNetwork network, AsyncTask task)
	{
		this.network = network;
		this.pointRefs = new ArrayList<>();
		this.endRefs = new ArrayList<>();
		this.task = task;
	}

	/**
	 * Returns normally both on success and on failure, so callers must inspect resultCode; an
	 * early return on cancellation leaves the code as the last step set it.
	 */
	public void read(FileChannel in, ResultCode resultCode) throws IOException
	{
		// Lees het volledige bestand:
		ByteBuffer buf = DisplayUtils.readLeBuffer(in, (int) in.size());
		// The first 16 bytes of the buffer are consumed here so that the counts below line up.
		DisplayUtils.readUuid(buf);	// header UUID (ignored)

		// Algemene gegevens:
		buf.getInt();	// ignored
		int referencePointCount = buf.getInt();				// aantal referentiepunten
		int sectionCount = buf.getInt();					// aantal vaarwegvakken
		int reachCount = buf.getInt();						// aantal routes
		int obstructionCount = buf.getInt();				// aantal obstructies

		// Only negative counts are rejected here; a count larger than the data leads to a
		// BufferUnderflowException from the buffer.
		if ((referencePointCount < 0) || (sectionCount < 0) || (reachCount < 0) || (obstructionCount < 0))
		{
			resultCode.setCode(ResultCode.ER_FILEFORMAT);
			return;
		}

		if(task.isCancelled())
			return;
		
		// Referentiepunten inlezen:
		readReferencePoints(buf, referencePointCount);	
		if(task.isCancelled())
			return;

		// Routevakken inlezen:
		if(!readSections(buf, sectionCount, resultCode))
		{
			Log.d("StWWNetworkReader","ReadSections failed...");
			return;
		}
		if(task.isCancelled())
			return;

		// Routes inlezen:
		if(!readFairways(buf, reachCount, resultCode))
		{
			Log.d("StWWNetworkReader","ReadFairways failed...");
			return;
		}
		if(task.isCancelled())
			return;

		// Objekten inlezen:
		if(!readLocations(buf, obstructionCount, resultCode))
		{
			Log.d("StWWNetworkReader","ReadLocations failed...");
			return;
		}
		if(task.isCancelled())
			return;

		// Herstel de referenties:
		if(!fixReferences(resultCode))
		{
			Log.d("StWWNetworkReader","Fix references failed...");
			return;
		}
		// Emptied only on success; after a failure the stale references stay in the lists.
		pointRefs.clear();
		endRefs.clear();
	}

	/**
	 * Each parse method below maps a file byte to an enum constant and throws a plain Exception on
	 * any other value, which the callers turn into ER_FILEFORMAT.
	 */
	private Barrier.BarrierType parseBarrierType(byte value) throws Exception
	{
		switch(value)
		{
		case 0	: return Barrier.BarrierType.WEIR;
		case 1	: return Barrier.BarrierType.FLOODGATE;
		case 2	: return Barrier.BarrierType.STORMSURGEBARRIER;
		default	: throw new Exception();
		}
	}

	private Bridge.BridgeType parseBridgeType(byte value) throws Exception
	{
		switch(value)
		{
			case 0 	: return Bridge.BridgeType.UNDEFINED;
			case 1 	: return Bridge.BridgeType.BASCULEBRIDGE;
			case 2 	: return Bridge.BridgeType.DOUBLEBASCULEBRIDGE;
			case 3 	: return Bridge.BridgeType.DOUBLESWINGBRIDGE;
			case 4 	: return Bridge.BridgeType.DRAWBRIDGE;
			case 5	: return Bridge.BridgeType.DOUBLEDRAWBRIDGE;
			case 6	: return Bridge.BridgeType.SWINGBRIDGE;
			case 7	: return Bridge.BridgeType.ROLLINGBASCULEBRIDGE;
			case 8	: return Bridge.BridgeType.DOUBLEROLLINGBASCULEBRIDGE;
			case 9	: return Bridge.BridgeType.LIFTBRIDGE;
			case 10	: return Bridge.BridgeType.TRAPDOORBRIDGE;
			case 11	: return Bridge.BridgeType.PONTOONSWINGBRIDGE;
			case 12	: return Bridge.BridgeType.PONTOONBRIDGE;
			case 13	: return Bridge.BridgeType.RETRACTABLEBRIDGE;
			case 14	: return Bridge.BridgeType.FIXEDSPAN;
			case 15	: return Bridge.BridgeType.STRAUSSBASCULEBRIDGE;

			default : throw new Exception(); // violation of template
		}
	}
	
	/**
	 * Selects which record layout readFairwayRecords reads next; codes 0 to 6 are accepted.
	 */
	private Regulation2.RegulationType parseRuleType(byte value) throws Exception
	{
		switch(value)
		{
		case 0 : return Regulation2.RegulationType.VESSELSIZE;			// Scheepsafmetingen
		case 1 : return Regulation2.RegulationType.DIRECTION;			// Gebiedsrichting
		case 2 : return Regulation2.RegulationType.SHIPPINGCLASS;		// Vaarwegklasse
		case 3 : return Regulation2.RegulationType.CURRENT;			// Stroomrichting
		case 4 : return Regulation2.RegulationType.PERMIT;				// Vergunning
		case 5 : return Regulation2.RegulationType.VHFREPORT;			// VHF meldpunten
		case 6 : return Regulation2.RegulationType.VHFSECTOR;			// VHF sectoren
		default : throw new Exception();
		}
	}

	private VhfReportRegulation.VhfReportLevel parseSignType(byte value) throws Exception
	{
		switch(value)
		{
		case 0 : return VhfReportRegulation.VhfReportLevel.NEGATIVE;
		case 1 : return VhfReportRegulation.VhfReportLevel.BOTH;
		case 2 : return VhfReportRegulation.VhfReportLevel.POSITIVE;
		default : throw new Exception();
		}
	}

	private HolidayRule.HolidayType parseHolidayType(byte value) throws Exception
	{
		switch(value)
		{
			case 0	: return HolidayRule.HolidayType.FIXEDDATE;
			case 1	: return HolidayRule.HolidayType.GOODFRIDAY;
			case 2	: return HolidayRule.HolidayType.EASTER;
			case 3  : return HolidayRule.HolidayType.EASTERMONDAY;
			case 4	: return HolidayRule.HolidayType.ASCENSIONDAY;
			case 5	: return HolidayRule.HolidayType.PENTECOST;
			case 6	: return HolidayRule.HolidayType.PENTECOSTMONDAY;
			case 7	: return HolidayRule.HolidayType.CORPUSCHRISTI;
			case 8	: return HolidayRule.HolidayType.NLKONINGINNEDAG;
			case 9	: return HolidayRule.HolidayType.NLBEVRIJDINGSDAG5;
			case 10 : return HolidayRule.HolidayType.DEBUSSUNDBETTAG;
			default	: throw new Exception();
		}
	}

	private FixedStructure.StructureKind parseUtilityType(byte value) throws Exception
	{
		switch(value)
		{
		case 0 : return FixedStructure.StructureKind.UNDEFINED;
		case 1 : return FixedStructure.StructureKind.AQUEDUCT;
		case 2 : return FixedStructure.StructureKind.TUNNEL;
		case 3 : return FixedStructure.StructureKind.SIPHON;
		case 4 : return FixedStructure.StructureKind.CABLE;
		case 5 : return FixedStructure.StructureKind.PIPELINE;
		case 6 : return FixedStructure.StructureKind.CONVEYERBELT;
		case 7 : return FixedStructure.StructureKind.FORMERSTRUCTURE;
		case 8 : return FixedStructure.StructureKind.POWERLINE;

		default : throw new Exception(); // template violation
		}
	}
	
	private Obstruction.ObstructionType parseStructureType(byte value) throws Exception
	{
		switch(value)
		{
			case 0 : return Obstruction.ObstructionType.BARRIER;
			case 1 : return Obstruction.ObstructionType.BRIDGE;
			case 2 : return Obstruction.ObstructionType.FIXEDSTRUCTURE;
			case 3 : return Obstruction.ObstructionType.LOCK;

			default : throw new Exception(); // template violation
		}		
	}

	private NavigationMark.Authority parseAuthorityType(byte value) throws Exception
	{
		switch(value)
		{
		case 0 : return NavigationMark.Authority.UNKNOWN;
		case 1 : return NavigationMark.Authority.NL_MINISTRYOFDEFENCE;
		case 2 : return NavigationMark.Authority.NL_DGSM;
		case 3 : return NavigationMark.Authority.NL_RVOB;
		case 4 : return NavigationMark.Authority.ENERGYTRANSPORT;
		case 5 : return NavigationMark.Authority.NL_MUNICIPALITY;
		case 6 : return NavigationMark.Authority.FOREIGNMUNICIPALITY;
		case 7 : return NavigationMark.Authority.MUNICIPALPORTADMINISTRATION;
		case 8 : return NavigationMark.Authority.PORTADMINISTRATION;
		case 9 : return NavigationMark.Authority.HOOGHEEMRAADSCHAP;
		case 10: return NavigationMark.Authority.HEEMRAADSCHAP;
		case 11: return NavigationMark.Authority.PORTAUTHORITY;
		case 12: return NavigationMark.Authority.NL_MINISTRYOFAGRICULTURE;
		case 13: return NavigationMark.Authority.NL_NS;
		case 14: return NavigationMark.Authority.PRIVATE;
		case 15: return NavigationMark.Authority.PROVINCE;
		case 16: return NavigationMark.Authority.BE_HETRIJK;
		case 17: return NavigationMark.Authority.RECREATION;
		case 18: return NavigationMark.Authority.NL_RIJKSWATERSTAAT;
		case 19: return NavigationMark.Authority.DE_WASSERUNDSCHIFFFAHRTSAMT;
		case 20: return NavigationMark.Authority.WATERSCHAP;
		default : throw new Exception(); // template violation
		}
	}

	private WaterLevel.NapReference parseLevelReferenceType(byte value) throws Exception
	{
		switch(value)
		{
		case 0 : return WaterLevel.NapReference.UNKNOWN;
		case 1 : return WaterLevel.NapReference.NAPDEFAULT;
		case 2 : return WaterLevel.NapReference.NAPWATERLEVEL;
		case 3: return WaterLevel.NapReference.CLEARANCE;
		default : throw new Exception(); // template violation
		}
	}

	private Regulation.RegulationOperation parseOperationType(byte value) throws Exception
	{
		switch(value)
		{
			case 0 : return Regulation.RegulationOperation.NOOPERATION;
			case 1 : return Regulation.RegulationOperation.ASNORMAL;
			case 2 : return Regulation.RegulationOperation.ASWEEKDAY;
			case 3 : return Regulation.RegulationOperation.ASSPECIFIED;

			default : throw new Exception(); // template violation
		}
	}

	/**
	 * Accepts only values whose bits other than bits 0 and 1 are clear; 3 passes unchanged while 4
	 * or 5 throws, so the result always lies in 0 to 3.
	 */
	private byte parseDirectionFlags(byte value) throws Exception
	{
		if((value & ~3) != 0)
			throw new Exception(); // template violation

		byte result = 0;
		if((value & 1) == 1)
			result |= 1;
		if((value & 2) == 2)
			result |= 2;

		return result;
	}
	
	private WaterLevel.LevelType parseLevelType(byte value) throws Exception
	{
		switch(value)
		{
		case 0 : return WaterLevel.LevelType.UNKNOWN;
		case 1 : return WaterLevel.LevelType.BOEZEMLEVEL;
		case 2 : return WaterLevel.LevelType.MEANWATERLEVEL;
		case 3 : return WaterLevel.LevelType.CANALLEVEL;
		case 4 : return WaterLevel.LevelType.LAKELEVEL;
		case 5 : return WaterLevel.LevelType.NAP;
		case 6 : return WaterLevel.LevelType.POLDERLEVEL;
		case 7 : return WaterLevel.LevelType.WEIRLEVEL;
		case 8 : return WaterLevel.LevelType.HSWLEVEL;

		default : throw new Exception(); // template violation
		}
	}

	private RegionFlags.Region2 parseRegionType(byte value) throws Exception
	{
		switch(value)
		{
		case 0	: return RegionFlags.Region2.NORTHSEA;
		case 1	: return RegionFlags.Region2.WADDENSEA;
		case 2	: return RegionFlags.Region2.IJSSELMEERANDMARKERMEER;
		case 3  : return RegionFlags.Region2.INLANDNETHERLANDS;
		case 4	: return RegionFlags.Region2.INLANDBELGIUMLUXEMBURG;
		case 5	: return RegionFlags.Region2.INLANDGERMANY;
		case 6	: return RegionFlags.Region2.INLANDFRANCE;
		case 7	: return RegionFlags.Region2.INLANDGREATBRITAIN;
		case 8	: return RegionFlags.Region2.BALTICSEA;
		case 9	: return RegionFlags.Region2.INLANDDANMARK;
		case 10 : return RegionFlags.Region2.INLANDSWEDEN;
		case 11 : return RegionFlags.Region2.DONAU;
		default	: throw new Exception(); // mismatch of template
		}
	}

	/**
	 * The week starts at 0 for Sunday, so a stored 1 means Monday.
	 */
	private CalendarUtils.DayOfWeek parseWeekday(byte value) throws Exception
	{
		switch(value)
		{
			case 0 : return CalendarUtils.DayOfWeek.SUNDAY;
			case 1 : return CalendarUtils.DayOfWeek.MONDAY;
			case 2 : return CalendarUtils.DayOfWeek.TUESDAY;
			case 3 : return CalendarUtils.DayOfWeek.WEDNESDAY;
			case 4 : return CalendarUtils.DayOfWeek.THURSDAY;
			case 5 : return CalendarUtils.DayOfWeek.FRIDAY;
			case 6 : return CalendarUtils.DayOfWeek.SATURDAY;

			default	: throw new Exception(); // mismatch with template
		}
	}

	/**
	 * Walks both lists from the end, and the first index that is out of range aborts the whole
	 * resolution with ER_FILEFORMAT.
	 */
	private boolean fixReferences(ResultCode resultCode)
	{
		resultCode.setCode(0);

		// Herstel referenties naar vaarwegvakken:
		
		for(int ii = endRefs.size()-1; ii>=0; ii--)
		{
			ObjectReference r = endRefs.get(ii);
			// The index is checked against network.elementCount(); for example, with 10 elements
			// an index of 10 is rejected and 9 is the highest accepted.
			if((r.index < 0) || (r.index >= network.elementCount()))
			{
				resultCode.setCode(ResultCode.ER_FILEFORMAT);
				return false;
			}
			((FairwaySection)r.target).setMark(network.getElement(r.index));
		}
		
		for(int ii = pointRefs.size()-1; ii>=0; ii--)
		{
			ObjectReference r = pointRefs.get(ii);
			// Point references are resolved against the section list of the route returned by the
			// segment's fairway, not against a network-wide list.
			Route p = ((FairwaySection)r.target).getFairway().getProfile();
			if((r.index < 0) || (r.index >= p.sectionCount()))
			{
				resultCode.setCode(ResultCode.ER_FILEFORMAT);
				return false;
			}
			((FairwaySection)r.target).addItem(p.getSection(r.index));
		}
		return true;
	}
	
	/**
	 * Layout: a skipped string, the name, a remote-control byte, then counts of areas and rules
	 * followed by the areas and the rules themselves. Returns false on the first bad control block
	 * or enum code, and the callers then set the error code.
	 */
	private boolean readStructureData(ByteBuffer buf, StructureData data, ControlData gd)
	{
		// Lees structuurgegevens:
		DisplayUtils.readPrefixedString(buf);	// ignored
		data.name = DisplayUtils.readPrefixedString(buf);
		data.remoteControl = (buf.get() != 0);
		int regAreaCount = buf.getInt();
		int ruleCount = buf.getInt();
					
		// Lees gebieden:
		for(int ii=0; ii<regAreaCount; ii++)
		{
			// An area starts with an unsigned 32-bit value wrapped in a WordPair, a string and the
			// number of control blocks that follow.
			long w = DisplayUtils.readUnsignedInt(buf);
			String haveControl = DisplayUtils.readPrefixedString(buf);
			int areaRules = buf.getInt();

			WordPair w2 = new WordPair(w);
			RegulationPeriod area = new RegulationPeriod(w2, haveControl);
			for(int iii=0; iii<areaRules; iii++)
			{
				// The same ControlData is reused for each block, so it is reset before every read.
				gd.reset();
				if(!readControlData(buf, gd))
					return false;
				area.addRule(gd.flags, gd.gates);
			}
			data.areas.add(area);
		}

		// Lees regels:
		for(int ii=0; ii<ruleCount; ii++)
		{
			CalendarUtils.DayOfWeek d;
			Regulation.RegulationOperation dd;
			byte weekday;
			boolean teDoorstro;
			short value;
			boolean secondEnabled;
			short w;
			byte operation, dir;
			int gateCount;

					weekday = buf.get();
					teDoorstro = (buf.get() != 0);
					value = buf.getShort();
					secondEnabled = (buf.get() != 0);
					w = buf.getShort();
					operation = buf.get();			
					dir = buf.get();
					gateCount = buf.getInt();
					try
					{
						d = parseWeekday(weekday);
						dd = parseOperationType(operation);
						dir = parseDirectionFlags(dir);
					}	catch(Exception e)
					{
						return false;
					}
					
					PackedShort waterHeight = new PackedShort(value);
					PackedShort w2 = new PackedShort(w);

					gd.reset();
					// Only an ASSPECIFIED operation carries its own control block, and that block
					// lies between the rule head and the holiday entries.
					if(dd == Regulation.RegulationOperation.ASSPECIFIED)
					{
						if(!readControlData(buf, gd))
							return false;
					}

					// The holiday entries are counted by the int read last in the rule head; each
					// takes 4 bytes (type byte, short date, offset byte), so 3 entries take 12
					// bytes.
					entries.clear();
					for(int iii = 0; iii<gateCount; iii++)
					{
						byte type = buf.get();
						short date = buf.getShort();
						byte offset = buf.get();
						HolidayRule.HolidayType t;

						try
						{
							t = parseHolidayType(type);
						} catch(Exception e)
						{
							return false;
						}
						HolidayRule hr = new HolidayRule(t, new Word(date), offset);
						entries.add(hr);
					}

					// The wwdAll mode is passed for every regulation, and gd.gates stays empty
					// unless the operation was ASSPECIFIED.
					Regulation regulation = new Regulation(entries,
							dd,
							d,
							RegionFlags.WwdMode.wwdAll,
							gd.gates,
							teDoorstro,
							waterHeight,
							secondEnabled,
							w2,
							dir);
					
					data.rules.add(regulation);
		}

		return true;
	}
	
	/**
	 * Block layout: a flag byte, a gate count, then for each gate a string, a direction byte and
	 * an unsigned 32-bit timing value.
	 */
	private boolean readControlData(ByteBuffer buf, ControlData gd)
	{
		// Lees de opgegeven data uit:
		gd.flags = buf.get();
		int gateCount = buf.getInt();
		
		// The check comes after the count has been read but before any gate is read, so a rejected
		// block leaves its gates unread in the buffer.
		if((gd.flags & 128) == 128)
			return false;	// flag 128 is not supported
		
		for(int iii = 0; iii<gateCount; iii++)
		{
			String name 	= DisplayUtils.readPrefixedString(buf);	
			byte	dir		= buf.get();
			long	timing 	= DisplayUtils.readUnsignedInt(buf);

			try
			{
				dir = parseDirectionFlags(dir);
			} catch(Exception e)
			{
				return false;
			}
			// The unsigned timing value is stored in a PackedCoordinate and attached to a time
			// slot together with the name and the direction bits.
			PackedCoordinate w2 = new PackedCoordinate(timing);
			TimeSlot ts 	= new TimeSlot(RegionFlags.WwdMode.wwdAll, name, dir , w2);
			gd.gates.add(ts);
		}
		
		return true;		
	}
	
	/**
	 * Each segment head takes 28 bytes (two doubles, a float and two ints), followed by pCount
	 * ints of point references.
	 */
	private boolean readSegments(ByteBuffer buf, Fairway fairway, int segmentCount, ResultCode resultCode)
	{
		resultCode.setCode(0);
		
		for(int ii = 0; ii<segmentCount; ii++)
		{
			double dStart 	= buf.getDouble();	
			double dEnd 	= buf.getDouble();	
			float width 	= buf.getFloat();	
			int pCount 		= buf.getInt();
			int eRef 		= buf.getInt();
			
			// Segments must not run backwards: dStart 5.0 with dEnd 4.0 is rejected.
			if(dEnd < dStart)
			{
				resultCode.setCode(ResultCode.ER_FILEFORMAT);
				return false;
			}
					
			// A point segment, for example dStart = dEnd = 12.5, must carry an element reference
			// and no point references; a segment with length must carry eRef = -1.
			if(dStart == dEnd)					// Punt in het water
			{
				if((eRef == -1) || (pCount>0))
				{
					resultCode.setCode(ResultCode.ER_FILEFORMAT);
					return false;
				}
			} else
			if(eRef != -1)
			{
				resultCode.setCode(ResultCode.ER_FILEFORMAT);
				return false;
			}
			
			// The segment is added before its references are recorded, because each
			// ObjectReference points at the returned FairwaySection.
			FairwaySection sse = fairway.addSegment(dStart, dEnd, width);
			if(pCount>0)
				for(int jj = 0; jj<pCount; jj++)
				{
					int p = buf.getInt();
					ObjectReference r = new ObjectReference();
					r.target = sse;
					r.index = p;
					pointRefs.add(r);
				}
											
			// Only a zero-length segment reaches this point with an eRef other than -1, so only
			// such segments get an end reference.
			if(eRef > -1)
			{
				ObjectReference r = new ObjectReference();
				r.target = sse;
				r.index = eRef;
				endRefs.add(r);
			}							
		}
		
		return true;
	}

	/**
	 * Each anchor takes 36 bytes: x, y, z, a distance (all doubles) and an int type. The single
	 * Vec3 is refilled for each node.
	 */
	private void readAnchors(ByteBuffer buf, Fairway fairway, int anchorCount)
	{
		Vec3 coord = new Vec3();
		for(int ii = 0; ii<anchorCount; ii++)
		{
			coord.x = buf.getDouble();
			coord.y = buf.getDouble();
			coord.z = buf.getDouble();
			
			double dist = buf.getDouble();
			int type = buf.getInt();
			fairway.addNode(coord, dist, type);
		}
	}

	/**
	 * A route record holds a UUID, a reach-reference count, a record count, a flag byte and a
	 * description, then the reach indices and then the regulation records.
	 */
	private boolean readFairways(ByteBuffer buf, int routeCount, ResultCode resultCode)
	{
		resultCode.setCode(0);

		for(int ii = 0; ii<routeCount; ii++)
		{
			UUID uuid = DisplayUtils.readUuid(buf);
			int reachRefCount = buf.getInt();
			int recordCount = buf.getInt();
			boolean routeFlag = buf.get() != 0;
			String descr = DisplayUtils.readPrefixedString(buf);

			Route route = network.addZone(uuid, descr, routeFlag);
			if(reachRefCount > 0)
				for(int jj = 0; jj<reachRefCount; jj++)
				{
					int reachIndex = buf.getInt();
					// Only the upper bound causes an error here, because negative values have
					// their own meaning.
					if(reachIndex >= network.reachCount())
					{
						resultCode.setCode(ResultCode.ER_FILEFORMAT);
						return false;
					}
					// A negative index means no reach
					if(reachIndex > -1)
						route.addObject(network.getReach(reachIndex));
				}

			if(!readFairwayRecords(buf, route, recordCount, resultCode))
				return false;
			// Returns true on cancellation so that read can stop at its own isCancelled check
			// without reporting an error.
			if(task.isCancelled())
				return true;

			// Called only after all reaches and records of the route have been added.
			route.checkObjects();
			
		}
		return true;		
	}
	
	/**
	 * Every record starts with a type byte and two doubles holding start and stop dates; the
	 * fields after that depend on the type.
	 */
	private boolean readFairwayRecords(ByteBuffer buf, Route profile, int objectCount, ResultCode resultCode)
	{
		resultCode.setCode(0);

		for(int ii=0; ii<objectCount; ii++)
		{
			byte moType = buf.get();

			Regulation2.RegulationType pType;			
			try
			{
				pType = parseRuleType(moType);
			} catch(Exception e)
			{
				resultCode.setCode(ResultCode.ER_FILEFORMAT);
				return false;
			}
			
			switch(pType)
			{
				case VESSELSIZE:
				{
					double xStart = buf.getDouble();
					double xStop = buf.getDouble();
					
					// A stored 0 means no date and becomes the epoch Date(0), while any other
					// value is converted by DisplayUtils.fromExcelDate.
					Date dStart = xStart == 0 ? new Date(0) : DisplayUtils.fromExcelDate(xStart);
					Date dStop = xStop == 0 ? new Date(0) : DisplayUtils.fromExcelDate(xStop);

					float beamMin = buf.getFloat();
					float beamMax = buf.getFloat();
					float draftMax = buf.getFloat();
					float heightMax = buf.getFloat();
										
					// The regulation constructors take the stop time before the start time, so the
					// arguments are passed in that order.
					VesselSizeRegulation mo = new VesselSizeRegulation(dStop.getTime(), dStart.getTime(), draftMax, heightMax, beamMax, beamMin);
					profile.addSection(mo);
					break;
				}
				case CURRENT:
				{
					double xStart = buf.getDouble();
					double xStop = buf.getDouble();
					
					Date dStart = xStart == 0 ? new Date(0) : DisplayUtils.fromExcelDate(xStart);
					Date dStop = xStop == 0 ? new Date(0) : DisplayUtils.fromExcelDate(xStop);

					float channelSpeed = buf.getFloat();
					boolean goingUp = buf.get() != 0;
					
					CurrentRegulation mo = new CurrentRegulation(dStop.getTime(), dStart.getTime(), channelSpeed, goingUp);
					profile.addSection(mo);
					break;
				}
				case DIRECTION:
				{
					double xStart = buf.getDouble();
					double xStop = buf.getDouble();
					
					Date dStart = xStart == 0 ? new Date(0) : DisplayUtils.fromExcelDate(xStart);
					Date dStop = xStop == 0 ? new Date(0) : DisplayUtils.fromExcelDate(xStop);

					boolean upstream = buf.get() != 0;
					
					DirectionRegulation mo = new DirectionRegulation(dStop.getTime(), dStart.getTime(), upstream);
					profile.addSection(mo);
							break;
				}
				case SHIPPINGCLASS:
				{
					double xStart = buf.getDouble();
					double xStop = buf.getDouble();
					
					Date dStart = xStart == 0 ? new Date(0) : DisplayUtils.fromExcelDate(xStart);
					Date dStop = xStop == 0 ? new Date(0) : DisplayUtils.fromExcelDate(xStop);

					byte t;
					byte sc = buf.get();
					try
					{
						// The shipping-class byte is checked with the same two-bit rule as
						// direction flags, so values 0 to 3 are accepted.
						t = parseDirectionFlags(sc);
					} catch(Exception e)
					{
						resultCode.setCode(ResultCode.ER_FILEFORMAT);
						return false;
					}
										
					ShippingClassRegulation mo = new ShippingClassRegulation(dStop.getTime(), dStart.getTime(), t);
					profile.addSection(mo);
					break;				
				}
				case PERMIT:
				{
					double xStart = buf.getDouble();
					double xStop = buf.getDouble();
					
					Date dStart = xStart == 0 ? new Date(0) : DisplayUtils.fromExcelDate(xStart);
					Date dStop = xStop == 0 ? new Date(0) : DisplayUtils.fromExcelDate(xStop);
					String permitTitle = DisplayUtils.readPrefixedString(buf);
					String authority = DisplayUtils.readPrefixedString(buf);
					PermitRegulation mo = new PermitRegulation(dStop.getTime(), dStart.getTime(), permitTitle, authority);
					profile.addSection(mo);
					break;
				}				
				case VHFREPORT:
				{
					double xStart = buf.getDouble();
					double xStop = buf.getDouble();
					
					Date dStart = xStart == 0 ? new Date(0) : DisplayUtils.fromExcelDate(xStart);
					Date dStop = xStop == 0 ? new Date(0) : DisplayUtils.fromExcelDate(xStop);
					byte reportType = buf.get();
					int vhfChannel = buf.getInt();
					String vhfText = DisplayUtils.readPrefixedString(buf);
					
					VhfReportRegulation.VhfReportLevel level;
					try
					{
						// Only 0, 1 and 2 are valid report levels; the channel and text have
						// already been read, so the buffer stays aligned.
						level = parseSignType(reportType);
					} catch(Exception e)
					{
						resultCode.setCode(ResultCode.ER_FILEFORMAT);
						return false;
					}
					
					VhfReportRegulation mo = new VhfReportRegulation(dStop.getTime(), dStart.getTime(), level, vhfText, vhfChannel);
					profile.addSection(mo);
					break;				
				}
				case VHFSECTOR:
				{
					double xStart = buf.getDouble();
					double xStop = buf.getDouble();
					
					Date dStart = xStart == 0 ? new Date(0) : DisplayUtils.fromExcelDate(xStart);
					Date dStop = xStop == 0 ? new Date(0) : DisplayUtils.fromExcelDate(xStop);

					int vhfChannel = buf.getInt();
					String vhfText = DisplayUtils.readPrefixedString(buf);
					VhfSectorRegulation mo = new VhfSectorRegulation(dStop.getTime(), dStart.getTime(), vhfText, vhfChannel);
					profile.addSection(mo);
					break;				
				}
				default:
			}
		}
		return true;
	}


	/**
	 * Every location starts with a common head: type byte, lock byte, UUID, three coordinates,
	 * reach index and position, then 14 strings, an authority byte, two more strings and a
	 * revision int. A body specific to the type follows.
	 */
	private boolean readLocations(ByteBuffer buf, int locNodeCount, ResultCode resultCode)
	{
		resultCode.setCode(0);
		Vec3 coord = new Vec3();
		StructureData sd = new StructureData();
		ControlData gd = new ControlData();

		for(int ii=0; ii<locNodeCount; ii++)
		{
			byte type = buf.get();
			boolean withLock = buf.get() != 0;
			UUID fUUID = DisplayUtils.readUuid(buf);
			coord.x = buf.getDouble();
			coord.y = buf.getDouble();
			coord.z = buf.getDouble();
			int idxProfile = buf.getInt();
			double pos = buf.getDouble();

			// Reach indices must already exist, which is why locations are read after sections.
			if((idxProfile < 0) || (idxProfile >= network.reachCount()))
			{
				resultCode.setCode(ResultCode.ER_FILEFORMAT);
				return false;
			}
			
			Fairway fair = network.getReach(idxProfile);
			Obstruction.ObstructionType t;
			try
			{
				t = parseStructureType(type);
			} catch(Exception e)
			{
				resultCode.setCode(ResultCode.ER_FILEFORMAT);
				return false;
			}
			
			String name = DisplayUtils.readPrefixedString(buf);
			String description = DisplayUtils.readPrefixedString(buf);
			String authority = DisplayUtils.readPrefixedString(buf);
			String remarks = DisplayUtils.readPrefixedString(buf);
			String landmark = DisplayUtils.readPrefixedString(buf);
			String category = DisplayUtils.readPrefixedString(buf);
			String sourceURL = DisplayUtils.readPrefixedString(buf);
			String subType = DisplayUtils.readPrefixedString(buf);
			String ruaFID = DisplayUtils.readPrefixedString(buf);
			String featureNa = DisplayUtils.readPrefixedString(buf);
			String shortName = DisplayUtils.readPrefixedString(buf);
			String wfsServer = DisplayUtils.readPrefixedString(buf);
			String wfsCounts = DisplayUtils.readPrefixedString(buf);
			String wfsLevel = DisplayUtils.readPrefixedString(buf);

			byte authType = buf.get();
			String twh = DisplayUtils.readPrefixedString(buf);
			String labelManager = DisplayUtils.readPrefixedString(buf);
			int revision = buf.getInt();
			          
			NavigationMark.Authority auth;
			try
			{
				auth = parseAuthorityType(authType);
			} catch(Exception e)
			{
				resultCode.setCode(ResultCode.ER_FILEFORMAT);
				return false;
			}

			if(task.isCancelled())
				return true;

			Feature feature;
			// Features are shared: an existing feature with the same authority and wfsCounts
			// string is reused, and only when none is found is a new one added.
			int fi = network.indexOfFeature(auth, wfsCounts);
			if(fi > -1)
				feature = network.getFeature(fi);
			else
				feature = network.addFeature(subType, ruaFID, featureNa, shortName, wfsServer, wfsCounts,
						                     wfsLevel, auth, twh, labelManager, "");
			
			Bridge bridge;
			FixedStructure fixedStructure;
			Barrier barrier;
			Lock lock;
			ParkingDecision.ControlType contr;
			boolean booltje;
			int wiCount;
			// Bridges and locks read a full structure block first; fixed structures and barriers
			// read only their kind byte, so the body layout depends on the type.
			switch(t)
			{
			case BRIDGE :

				sd.reset();
				// The same StructureData and ControlData are reused for every location, so sd is
				// reset before each read.
				if(!readStructureData(buf, sd, gd))
				{
					resultCode.setCode(ResultCode.ER_FILEFORMAT);
					return false;
				}
				
				if(task.isCancelled())
					return true;

				booltje = buf.get() != 0;
				wiCount = buf.getInt();
				
				if(wiCount < 0)
				{
					resultCode.setCode(ResultCode.ER_FILEFORMAT);
					return false;
				}

				// The control type is set only by the remote-control byte from the structure
				// block: 0 gives wotUnknown and any other value gives wotRemoteControl.
				if(!sd.remoteControl)
					contr = ParkingDecision.ControlType.wotUnknown;
				else
					contr = ParkingDecision.ControlType.wotRemoteControl;
			
				bridge = network.addBridge(fUUID, ii, "", name, coord, fair, pos, withLock,
					   feature, description, sourceURL, revision, landmark, remarks, authority, category,
                       sd.name, contr,
		               sd.areas, sd.rules, booltje);
					       
				// Each bridge opening holds a type byte, an int, three water levels, a float and a
				// string.
				for(int iii=0; iii<wiCount; iii++)
				{
					byte jobType = buf.get();
					int wInfo = buf.getInt();
					WaterLevel  cal1, cal2, cal3;
					// readWaterLevel reports failure only through resultCode, so the code is
					// checked after each call.
					cal1 = readWaterLevel(buf, resultCode);
					if(resultCode.getCode() != 0) return false;

					cal2 = readWaterLevel(buf, resultCode);
					if(resultCode.getCode() != 0) return false;

					cal3 = readWaterLevel(buf, resultCode);
					if(resultCode.getCode() != 0) return false;
					
					float chart = buf.getFloat();
					String nummer = DisplayUtils.readPrefixedString(buf);
					
					Bridge.BridgeType ts;					
					try
					{
						ts = parseBridgeType(jobType);
					} catch(Exception e)
					{
						resultCode.setCode(ResultCode.ER_FILEFORMAT);
						return false;
					}
					bridge.addOpening(cal1, cal2, "", wInfo, nummer, cal3, ts, chart);
					if(task.isCancelled())
						return true;
				}
				break;

			case LOCK :
			
				sd.reset();
				if(!readStructureData(buf, sd,gd))
				{
					resultCode.setCode(ResultCode.ER_FILEFORMAT);
					return false;
				}
					
				if(task.isCancelled())
					return true;

				// A lock has a float and a VHF flag byte between its structure block and its
				// chamber count.
				float lDiepgang = buf.getFloat();
				boolean fVhf = buf.get() != 0;
									
				wiCount = buf.getInt();
				if(wiCount < 0)
				{
					resultCode.setCode(ResultCode.ER_FILEFORMAT);
					return false;
				}

				if(!sd.remoteControl)
					contr = ParkingDecision.ControlType.wotUnknown;
				else
					contr = ParkingDecision.ControlType.wotRemoteControl;
	
				lock = network.addLock(fUUID, ii, "", name, coord, fair, pos, withLock,
	                                     feature, description, sourceURL, revision, landmark, remarks, authority, category,
	                                     sd.name, contr,
       			                         sd.areas, sd.rules, lDiepgang, fVhf);
				
				for(int iii=0; iii<wiCount; iii++)
				{
					float x1, x2, y1, y2;
					x1 = buf.getFloat();
					x2 = buf.getFloat();
					y1 = buf.getFloat();
					y2 = buf.getFloat();
					
					WaterLevel  
							cal1, cal2, cal3, cal4;
					cal1 = readWaterLevel(buf, resultCode);
					if(resultCode.getCode() != 0) return false;

					cal2 = readWaterLevel(buf, resultCode);
					if(resultCode.getCode() != 0) return false;

					cal3 = readWaterLevel(buf, resultCode);
					if(resultCode.getCode() != 0) return false;

					boolean fMultipleControl = buf.get() != 0;

					cal4 = readWaterLevel(buf, resultCode);
					if(resultCode.getCode() != 0) return false;
					
					float lLengte = buf.getFloat();
					float lBreedte = buf.getFloat();
					float cDiepte = buf.getFloat();

					int jobKind = buf.getInt();						
					String wInfo = DisplayUtils.readPrefixedString(buf);
					// Java evaluates arguments from left to right, so wInfo is read first and the
					// inline readPrefixedString reads the chamber's last string.
					lock.addChamber(x1, x2, y1, y2, cal1, cal2, cal3, cal4, fMultipleControl,
							     "",  lLengte, lBreedte, cDiepte, wInfo, jobKind, DisplayUtils.readPrefixedString(buf));

					if(task.isCancelled())
						return true;
				}
				break;
										
			case FIXEDSTRUCTURE :
			
				// A fixed structure has no structure block; its kind byte and opening count come
				// straight after the common head.
				byte utt = buf.get();
				wiCount = buf.getInt();
				if(wiCount < 0)
				{
					resultCode.setCode(ResultCode.ER_FILEFORMAT);
					return false;
				}

				FixedStructure.StructureKind warning;
				
				try
				{
					warning = parseUtilityType(utt);
				} catch(Exception e)
				{
					resultCode.setCode(ResultCode.ER_FILEFORMAT);
					return false;
				}	

				fixedStructure = network.addWeir(fUUID, ii, "", name, coord, fair, pos, withLock,
                                                 feature, description, sourceURL, revision, landmark, remarks, authority, category, warning);

				// Each opening holds an int, two water levels, a float and a string.
				for(int iii=0; iii<wiCount; iii++)
				{	
					int kindOfJob = buf.getInt();

					WaterLevel  
							level1, level2;
					level1 = readWaterLevel(buf, resultCode);
					if(resultCode.getCode() != 0) return false;

					level2 = readWaterLevel(buf, resultCode);
					if(resultCode.getCode() != 0) return false;
					float lLengte = buf.getFloat();

					String wInfo = DisplayUtils.readPrefixedString(buf);
					
					fixedStructure.addOpening(level1, kindOfJob, wInfo, level2, lLengte);
					if(task.isCancelled())
						return true;
				}
				break;
						
		
			// A barrier starts with a type byte and an air-gap flag byte before its opening count;
			// each opening has the same layout as a fixed-structure opening.
			case BARRIER:
				byte wVerdedigingJobRelevant = buf.get();
				boolean airGapOpening = buf.get() != 0;
			
				wiCount = buf.getInt();

				if(wiCount < 0)
				{
					resultCode.setCode(ResultCode.ER_FILEFORMAT);
					return false;
				}
						
				Barrier.BarrierType asdf;
						
				try
				{
					asdf = parseBarrierType(wVerdedigingJobRelevant);
				} catch(Exception e)
				{
					resultCode.setCode(ResultCode.ER_FILEFORMAT);
					return false;
				}
				
				barrier = network.addBarrier(fUUID, ii, "", name, coord, fair, pos, withLock,
	                                       feature, description, sourceURL, revision, landmark, remarks, authority, category, airGapOpening, asdf);					
				for(int iii=0; iii<wiCount; iii++)
				{
					WaterLevel
							level1, level2;
					int kindOfJob = buf.getInt();

					level1 = readWaterLevel(buf, resultCode);
					if(resultCode.getCode() != 0) return false;

					level2 = readWaterLevel(buf, resultCode);
					if(resultCode.getCode() != 0) return false;

					float lengte = buf.getFloat();
					String RuaFID = DisplayUtils.readPrefixedString(buf);
					
					barrier.addOpening(level1, kindOfJob, RuaFID, level2, lengte);
					if(task.isCancelled())
						return true;
				}
				
				break;
			
			default :
				break;
			}
		}
		
	    return true;
	}


	/**
	 * Each point takes 40 bytes (a UUID and three doubles), and its loop index becomes the
	 * junction index that sections refer to.
	 */
	private void readReferencePoints(ByteBuffer buf, int abnPointCount)
	{
		Vec3 coord = new Vec3();
		for(int ii=0; ii<abnPointCount; ii++)
		{
			UUID uuid = DisplayUtils.readUuid(buf);
			coord.x = buf.getDouble();
			coord.y = buf.getDouble();
			coord.z = buf.getDouble();
			network.addJunction(uuid, ii, coord);
			if(task.isCancelled())
				return;
		}
		
	}

	/**
	 * A section head holds a UUID, two junction indices, an anchor count, three coordinates, two
	 * distances, a region byte and a segment count. The description string follows only after
	 * validation, then the anchors and then the segments.
	 */
	private boolean readSections(ByteBuffer buf, int sectionCount, ResultCode resultCode)
	{
		resultCode.setCode(0);
		Vec3 coord = new Vec3();

		for(int ii = 0; ii<sectionCount; ii++)
		{
			UUID uuid = DisplayUtils.readUuid(buf);
			int sIndex = buf.getInt();
			int eIndex = buf.getInt();
			int anchorCount = buf.getInt();
			coord.x = buf.getDouble();
			coord.y = buf.getDouble();
			coord.z = buf.getDouble();
			double dStart = buf.getDouble();
			double dEnd = buf.getDouble();
			byte reg = buf.get();
			int segmentCount = buf.getInt();

			RegionFlags.Region2 region;
			try
			{
				region = parseRegionType(reg);
			} catch(Exception e)
			{
				resultCode.setCode(ResultCode.ER_FILEFORMAT);
				return false;
			}

			// For example, with 5 junctions both indices must lie in 0 to 4; the anchor count must
			// not be negative.
			if((sIndex < 0)||(sIndex >= network.junctionCount()) || (eIndex < 0) ||(eIndex >= network.junctionCount()) || (anchorCount<0))
			{
				resultCode.setCode(ResultCode.ER_FILEFORMAT);
				return false;
			}

			String desc = DisplayUtils.readPrefixedString(buf);
			Fairway fair = network.addReach(uuid, ii, network.getJunction(sIndex), network.getJunction(eIndex),
					    						  coord, dStart, dEnd, desc, region);

			// Anchors come before segments in the file, so the order of these two calls must
			// match.
			readAnchors(buf, fair, anchorCount);
			if(task.isCancelled())
				return true;
			
			if(!readSegments(buf, fair, segmentCount, resultCode))
				return false;
			if(task.isCancelled())
				return true;
		}
		return true;			
	}

	/**
	 * Reads 10 bytes (float, level-type byte, float, reference byte). Returns null with a nonzero
	 * resultCode on failure, and callers test getCode after each call.
	 */
	private WaterLevel readWaterLevel(ByteBuffer buf, ResultCode resultCode)
	{
		try
		{
			// Reset first so that a success leaves 0 behind even when an earlier call failed.
			resultCode.setCode(0);
			float value = buf.getFloat();
			byte levelReference = buf.get();
			float relValue = buf.getFloat();
			byte levelReferenceRel = buf.get();

		
			WaterLevel.LevelType levelType;
			WaterLevel.NapReference napRef;
			try
			{
				levelType = parseLevelType(levelReference);
				napRef = parseLevelReferenceType(levelReferenceRel);
			} catch(Exception e)
			{
				resultCode.setCode(ResultCode.ER_FILEFORMAT);
				return null;
			}

			return new WaterLevel(value, levelType, relValue, napRef);
		}
		catch(BufferUnderflowException e)
		{
			Log.e("StWWNetworkRdr - tester", "BufferUnderflowException gecatched");
			resultCode.setCode(65572);
			return null;
		}
	}


}
