/*
 * Loads a binary waterway network file into a WaterwayNetwork builder in a single pass over an
 * in-memory buffer. read pulls the whole file into a ByteBuffer and reads a header of five counts.
 * It then fills the builder in a fixed order: junction positions, reach sections with their points
 * and segments, routes with their regulations, administrations, and finally structures such as
 * locks, bridges and barriers. Segment cross references point at objects created later, so
 * readSegments queues them as PendingRef entries and fixReferences binds them at the end. The
 * reading steps report format errors through the shared ResultCode and return early, and the
 * longer loops poll the AsyncTask so a cancelled load stops.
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
import java.util.UUID;

/**
 * Reads the waterway network from a binary file into a WaterwayNetwork.
 */
public class NetworkReader
{
    /**
     * Keeps the builder that receives every decoded object and the task polled for cancellation;
     * the two pending reference lists start empty, are filled by readSegments and are drained by
     * fixReferences.
     */
    public NetworkReader(WaterwayNetwork networkBuilder, AsyncTask readTask)
    {
        _builder = networkBuilder;
        _startReferences = new ArrayList<PendingRef>();
        _endReferences = new ArrayList<PendingRef>();
        _task = readTask;
    }

    /**
     * Read the complete network structure into the WaterwayNetwork instance
     * @param  rdr A FileChannel, previously opened for reading (binary)
     * @param result Receives the error code when reading fails.
     * @throws IOException
     */
    public void read(FileChannel rdr, ResultCode result) throws IOException
    {
        // abort holds the negated return of each step; a step returns false only after writing its
        // own code into result, so read only logs and returns, leaving that code for the caller to
        // inspect.
        boolean abort = false;
        // The channel size decides how many bytes readLeBuffer pulls into memory; every later step
        // reads from that buffer and never touches the channel again.
        int fileSize = (int)rdr.size();  // possible loss of information (converting from long).
        ByteBuffer buffer = DisplayUtils.readLeBuffer(rdr,fileSize);

        // Skip the leading GUID of the file.
        DisplayUtils.readUuid(buffer);

        buffer.getInt(); // not used
        // Five counts follow the ignored int in this order, but they are used in a different order
        // below: points by readPositions, sections by readSections, reaches by readFairways,
        // administrations by readAdministrations and junctions by readLocations.
        int points = buffer.getInt();
        int sections = buffer.getInt();
        int reaches = buffer.getInt();
        int junctions = buffer.getInt();
        int administrations = buffer.getInt();

        // A negative count is rejected before anything is added to the builder, so a bad header
        // leaves the network empty; a count of zero is allowed and makes that block read nothing.
        if((points < 0) ||(sections < 0) || (reaches < 0) || (junctions < 0) || (administrations < 0)) {
            result.setCode(ResultCode.ER_FILEFORMAT);
            return;
        }

        // A cancelled task returns without writing to result, so the caller has to ask the task
        // itself to tell a cancelled load from a finished one.
        if(_task.isCancelled())
            return;

        // Junctions go first because readSections checks each start and end index against
        // junctionCount and looks them up with getJunction.
        readPositions(buffer,points);

        if(_task.isCancelled())
            return;

        // Reaches must exist before routes, because readFairways checks route members against
        // reachCount, and before structures, which readLocations attaches to a reach by index.
        abort = ! readSections(buffer, sections,result);

        if(abort) {
            Log.d("StWWNetworkReader", "ReadSections failed...");
            return;
        }

        if(_task.isCancelled()) {
            return ;
        }

        // Routes are read next; each one lists its member reaches and then carries its own
        // regulation records.
        abort = ! readFairways(buffer,reaches, result);

        if(abort) {
            Log.d("StWWNetworkReader", "ReadFairways failed...");
            return;
        }
        if(_task.isCancelled())
            return ;

        // Administrations come before structures since readLocations resolves each structure's
        // responsible index through featureCount and getFeature.
        abort = ! readAdministrations(buffer,administrations,result);

        if(abort) {
            Log.d("StWWNetworkReader", "ReadAdministrations failed...");
            return;
        }
        if(_task.isCancelled())
            return ;

        // Structures are the last data block; the builder elements they create are what end
        // references in segments point to.
        abort = !readLocations(buffer,junctions,result);

        if(abort) {
            Log.d("StWWNetworkReader", "ReadLocations failed...");
            return;
        }

        if(_task.isCancelled())
            return ;

        // References are bound only now, when every element and every route section they may refer
        // to has been created.
        abort = !fixReferences(result);
        if(abort) {
            Log.d("StWWNetworkReader", "Fix references failed...");
            return;
        }

        // Once bound, the queued references are dropped so a further read on this instance does
        // not try to bind them again.
        _startReferences.clear();
        _endReferences.clear();
        return ;
    }

    /**
     * Each record is one operating-type byte followed by ten length-prefixed strings in fixed
     * order; readLocations later picks a structure's responsible authority by its index among the
     * builder's features.
     */
    private boolean readAdministrations(ByteBuffer rdr, int cnt, ResultCode result)
    {
        // Starts at 0 so a successful pass leaves no code from an earlier step.
        result.setCode(0);

        for(int i=0;i<cnt;i++) {
            byte operatingType = rdr.get();
            String name = DisplayUtils.readPrefixedString(rdr);
            String shortName = DisplayUtils.readPrefixedString(rdr);
            String organisation = DisplayUtils.readPrefixedString(rdr);
            String street = DisplayUtils.readPrefixedString(rdr);
            String postCode  = DisplayUtils.readPrefixedString(rdr);
            String city = DisplayUtils.readPrefixedString(rdr);
            String phone = DisplayUtils.readPrefixedString(rdr);
            String fax = DisplayUtils.readPrefixedString(rdr);
            String email = DisplayUtils.readPrefixedString(rdr);
            String description = DisplayUtils.readPrefixedString(rdr);

            NavigationMark.Authority type;
            try {
                // Codes 0 to 21 are accepted; any other byte makes toAuthorityType throw, which
                // becomes ER_FILEFORMAT and stops the whole load.
                type = toAuthorityType(operatingType);
            } catch(Exception e) {
                result.setCode(ResultCode.ER_FILEFORMAT);
                return false;
            }

            // The builder takes the fields in a different order from the file: the mapped type
            // sits between phone and fax.
            _builder.addFeature(name,shortName,organisation,street,postCode,city,phone,type,fax,email,description);
        }
        return true;
    }

    /**
     * Maps the stored authority byte to the enum by fixed code. The numbering is part of the file
     * format, so renumbering a case would misread existing files. Unknown codes throw a plain
     * Exception that the caller turns into ER_FILEFORMAT.
     */
    private NavigationMark.Authority toAuthorityType(byte value) throws Exception{
        switch(value) {
            case 0:
                return NavigationMark.Authority.UNKNOWN;
            case 1:
                return NavigationMark.Authority.NL_MINISTRYOFDEFENCE;
            case 2:
                return NavigationMark.Authority.NL_DGSM;
            case 3:
                return NavigationMark.Authority.NL_RVOB;
            case 4:
                return NavigationMark.Authority.ENERGYTRANSPORT;
            case 5:
                return NavigationMark.Authority.NL_MUNICIPALITY;
            case 6:
                return NavigationMark.Authority.FOREIGNMUNICIPALITY;
            case 7:
                return NavigationMark.Authority.MUNICIPALPORTADMINISTRATION;
            case 8:
                return NavigationMark.Authority.PORTADMINISTRATION;
            case 9:
                return NavigationMark.Authority.HOOGHEEMRAADSCHAP;
            case 10:
                return NavigationMark.Authority.HEEMRAADSCHAP;
            case 11:
                return NavigationMark.Authority.PORTAUTHORITY;
            case 12:
                return NavigationMark.Authority.NL_MINISTRYOFAGRICULTURE;
            case 13:
                return NavigationMark.Authority.NL_NS;
            case 14:
                return NavigationMark.Authority.PRIVATE;
            case 15:
                return NavigationMark.Authority.PROVINCE;
            case 16:
                return NavigationMark.Authority.BE_HETRIJK;
            case 17:
                return NavigationMark.Authority.RECREATION;
            case 18:
                return NavigationMark.Authority.NL_RIJKSWATERSTAAT;
            case 19:
                return NavigationMark.Authority.DE_WASSERUNDSCHIFFFAHRTSAMT;
            case 20:
                return NavigationMark.Authority.WATERSCHAP;
            case 21:
                return NavigationMark.Authority.FR_VNFDT;
        }

        throw new Exception();
    }

    /**
     * Barrier kinds use codes 0 to 2; anything else throws, and the BARRIER branch of
     * readLocations reports it as a format error.
     */
    private Barrier.BarrierType toBarrierType(byte typeID) throws Exception
    {
        switch (typeID) {
            case 0:
                return Barrier.BarrierType.WEIR;
            case 1:
                return Barrier.BarrierType.FLOODGATE;
            case 2:
                return Barrier.BarrierType.STORMSURGEBARRIER;
        }

        throw new Exception();
    }

    /**
     * Bridge opening types 0 to 16. The byte is read first in each opening record, but it is
     * mapped only after the opening's levels, width and strings have been consumed.
     */
    private Bridge.BridgeType toBridgeType(byte typeID)  throws Exception{
        switch(typeID) {
            case 0:
                return Bridge.BridgeType.UNDEFINED;
            case 1:
                return Bridge.BridgeType.BASCULEBRIDGE;
            case 2:
                return Bridge.BridgeType.DOUBLEBASCULEBRIDGE;
            case 3:
                return Bridge.BridgeType.DOUBLESWINGBRIDGE;
            case 4:
                return Bridge.BridgeType.DRAWBRIDGE;
            case 5:
                return Bridge.BridgeType.DOUBLEDRAWBRIDGE;
            case 6:
                return Bridge.BridgeType.SWINGBRIDGE;
            case 7:
                return Bridge.BridgeType.ROLLINGBASCULEBRIDGE;
            case 8:
                return Bridge.BridgeType.DOUBLEROLLINGBASCULEBRIDGE;
            case 9:
                return Bridge.BridgeType.LIFTBRIDGE;
            case 10:
                return Bridge.BridgeType.TRAPDOORBRIDGE;
            case 11:
                return Bridge.BridgeType.PONTOONSWINGBRIDGE;
            case 12:
                return Bridge.BridgeType.PONTOONBRIDGE;
            case 13:
                return Bridge.BridgeType.RETRACTABLEBRIDGE;
            case 14:
                return Bridge.BridgeType.FIXEDSPAN;
            case 15:
                return Bridge.BridgeType.STRAUSSBASCULEBRIDGE;
            case 16:
                return Bridge.BridgeType.TRANSPORTERBRIDGE;
        }

        throw new Exception();
    }

    /**
     * Maps the tag byte that starts each record in readRecords; the result picks which payload
     * layout follows, so a wrong mapping would shift every later read from the buffer.
     */
    private Regulation2.RegulationType toRestrictionType(byte typeID)  throws Exception{

        switch (typeID)
        {
            case 0:
                return Regulation2.RegulationType.VESSELSIZE;
            case 1:
                return Regulation2.RegulationType.DIRECTION;
            case 2:
                return Regulation2.RegulationType.SHIPPINGCLASS;
            case 3:
                return Regulation2.RegulationType.CURRENT;
            case 4:
                return Regulation2.RegulationType.PERMIT;
            case 5:
                return Regulation2.RegulationType.VHFREPORT;
            case 6:
                return Regulation2.RegulationType.VHFSECTOR;
            case 7:
                return Regulation2.RegulationType.BANK;
            case 8:
                return Regulation2.RegulationType.COMMERCEEXCEPT;
            case 9:
                return Regulation2.RegulationType.INFORMATION;
            default:
                throw new Exception();
        }
    }

    /**
     * Level of a VHF report regulation, codes 0 to 2, read after the record's dates.
     */
    private VhfReportRegulation.VhfReportLevel toSignType(byte type) throws Exception
    {
        switch(type){
            case 0:
                return VhfReportRegulation.VhfReportLevel.NEGATIVE;
            case 1:
                return VhfReportRegulation.VhfReportLevel.BOTH;
            case 2:
                return VhfReportRegulation.VhfReportLevel.POSITIVE;
        }

        throw new Exception();
    }

    /**
     * Holiday kinds for the holiday rules in readDetails, codes 0 to 10; for example a stored 2
     * yields EASTER.
     */
    private HolidayRule.HolidayType toHolidayType(byte typeID) throws Exception
    {
        switch (typeID)
        {
            case 0:
                return HolidayRule.HolidayType.FIXEDDATE;
            case 1:
                return HolidayRule.HolidayType.GOODFRIDAY;
            case 2:
                return HolidayRule.HolidayType.EASTER;
            case 3:
                return HolidayRule.HolidayType.EASTERMONDAY;
            case 4:
                return HolidayRule.HolidayType.ASCENSIONDAY;
            case 5:
                return HolidayRule.HolidayType.PENTECOST;
            case 6:
                return HolidayRule.HolidayType.PENTECOSTMONDAY;
            case 7:
                return HolidayRule.HolidayType.CORPUSCHRISTI;
            case 8:
                return HolidayRule.HolidayType.NLKONINGINNEDAG;
            case 9:
                return HolidayRule.HolidayType.NLBEVRIJDINGSDAG5;
            case 10:
                return HolidayRule.HolidayType.DEBUSSUNDBETTAG;
            default:
                throw new Exception();
        }
    }

    /**
     * Shared by the day entries in readDetails and the time slots in readNodes; codes 0 to 2.
     */
    private RegionFlags.WwdMode toWwdType(byte typeID) throws Exception
    {
        switch (typeID)
        {
            case 0:
                return RegionFlags.WwdMode.wwdAll;
            case 1:
                return RegionFlags.WwdMode.wwdPositive;
            case 2:
                return RegionFlags.WwdMode.wwdNegative;
            default:
                throw new Exception();
        }
    }


    /**
     * Kind of a fixed structure, read in the FIXEDSTRUCTURE branch of readLocations; codes 0 to 8.
     */
    private FixedStructure.StructureKind toCrossingType(byte typeID) throws Exception{
        switch (typeID)
        {
            case 0:
                return FixedStructure.StructureKind.UNDEFINED;
            case 1:
                return FixedStructure.StructureKind.AQUEDUCT;
            case 2:
                return FixedStructure.StructureKind.TUNNEL;
            case 3:
                return FixedStructure.StructureKind.SIPHON;
            case 4:
                return FixedStructure.StructureKind.CABLE;
            case 5:
                return FixedStructure.StructureKind.PIPELINE;
            case 6:
                return FixedStructure.StructureKind.CONVEYERBELT;
            case 7:
                return FixedStructure.StructureKind.FORMERSTRUCTURE;
            case 8:
                return FixedStructure.StructureKind.POWERLINE;
            default:
                throw new Exception();
        }
    }


    /**
     * Maps the first byte of each structure record; its value selects which branch of
     * readLocations reads the rest of that record.
     */
    private Obstruction.ObstructionType toStructureType(byte typeId) throws Exception
    {
        switch (typeId)
        {
            case 0:
                return Obstruction.ObstructionType.BARRIER;
            case 1:
                return Obstruction.ObstructionType.BRIDGE;
            case 2:
                return Obstruction.ObstructionType.FIXEDSTRUCTURE;
            case 3:
                return Obstruction.ObstructionType.LOCK;
            case 4:
                return Obstruction.ObstructionType.NONPHYSBARRIER;
            case 5:
                return Obstruction.ObstructionType.SHIPTUNNEL;
            case 6:
                return Obstruction.ObstructionType.BOATLIFT;
            default:
                throw new Exception();
        }
    }

    /**
     * Datum of a level reference, codes 0 to 3, read as the last byte of the record in
     * readLevelReference.
     */
    private WaterLevel.NapReference toDatumType(byte typeID) throws Exception
    {
        switch (typeID)
        {
            case 0:
                return WaterLevel.NapReference.UNKNOWN;
            case 1:
                return WaterLevel.NapReference.NAPDEFAULT;
            case 2:
                return WaterLevel.NapReference.NAPWATERLEVEL;
            case 3:
                return WaterLevel.NapReference.CLEARANCE;
            default:
                throw new Exception();
        }
    }

    /**
     * Traffic direction of a non-physical barrier: only 0 and 1 are valid, and any other byte is
     * rejected.
     */
    private NonPhysicalBarrier.TrafficDirection toOneWayType(byte typeID) throws Exception
    {
        switch (typeID)
        {
            case 0:
                return NonPhysicalBarrier.TrafficDirection.wnbtUndefined;
            case 1:
                return NonPhysicalBarrier.TrafficDirection.wnbtOnewayTraffic;
            default:
                throw new Exception();
        }
    }

    /**
     * Operation mode of a day entry; readDetails reads an extra node block only when this yields
     * ASSPECIFIED, stored as 3.
     */
    private Regulation.RegulationOperation toOperationType(byte typeID) throws Exception
    {
        switch (typeID)
        {
            case 0:
                return Regulation.RegulationOperation.NOOPERATION;
            case 1:
                return Regulation.RegulationOperation.ASNORMAL;
            case 2:
                return Regulation.RegulationOperation.ASWEEKDAY;
            case 3:
                return Regulation.RegulationOperation.ASSPECIFIED;
            default:
                throw new Exception();
        }
    }

    // Returns wotReadError for an unknown value instead of throwing.
    static ParkingDecision.ControlType toOperatingType(byte typeID) {
        // Being static and non-throwing, it lets readDetails compare the result instead of
        // catching; readDetails turns wotReadError into a false return.
        switch (typeID){
            case 0:
                return ParkingDecision.ControlType.wotUnknown;
            case 1:
                return ParkingDecision.ControlType.wotSelfService;
            case 2:
                return ParkingDecision.ControlType.wotRemoteControl;
            case 3:
                return ParkingDecision.ControlType.wotSelfRemote;
            case 4:
                return ParkingDecision.ControlType.wotDetection;
            case 5:
                return ParkingDecision.ControlType.wotButton;
            case 6:
                return ParkingDecision.ControlType.wotMobileCrew;
            case 7:
                return ParkingDecision.ControlType.wotKeeper;
            case 8:
                return ParkingDecision.ControlType.wotKey;
            default:
                return ParkingDecision.ControlType.wotReadError;
        }
    }

    /**
     * Accepts only the two lowest bits and returns them unchanged; for example 0x03 gives 0x03,
     * 0x02 gives 0x02 and 0x04 throws.
     */
    private byte decodeFlags(byte flags) throws Exception
    {
        // The byte is sign-extended before masking, so a negative byte such as -1 fails this check
        // just like 0xFC does.
        if((flags & 0xFC) != 0)
            throw new Exception();

        // Once the check has passed, the rebuilt value always equals flags, because only the two
        // allowed positions can be set.
        byte result = 0;
        if((flags &0x01) == 1) // check if first bit is 1
            result |= 0x01;  // Set the lowest bit to 1
        if( (flags &0x02) == 2) // check if second bit is 1
            result |= 0x02; // set the second lowest bit to 1

        return result;
    }

    /**
     * Level type of a level reference, codes 0 to 8, read as the second field in
     * readLevelReference.
     */
    private WaterLevel.LevelType toLevelType(byte typeID) throws Exception
    {
        switch (typeID)
        {
            case 0:
                return WaterLevel.LevelType.UNKNOWN;
            case 1:
                return WaterLevel.LevelType.BOEZEMLEVEL;
            case 2:
                return WaterLevel.LevelType.MEANWATERLEVEL;
            case 3:
                return WaterLevel.LevelType.CANALLEVEL;
            case 4:
                return WaterLevel.LevelType.LAKELEVEL;
            case 5:
                return WaterLevel.LevelType.NAP;
            case 6:
                return WaterLevel.LevelType.POLDERLEVEL;
            case 7:
                return WaterLevel.LevelType.WEIRLEVEL;
            case 8:
                return WaterLevel.LevelType.HSWLEVEL;
            default:
                throw new Exception();
        }
    }

    /**
     * Region of a reach, codes 0 to 11, read per section in readSections before the junction
     * indices are checked.
     */
    private RegionFlags.Region2 toRegionType(byte typeId) throws Exception
    {
        switch (typeId)
        {
            case 0:
                return RegionFlags.Region2.NORTHSEA;
            case 1:
                return RegionFlags.Region2.WADDENSEA;
            case 2:
                return RegionFlags.Region2.IJSSELMEERANDMARKERMEER;
            case 3:
                return RegionFlags.Region2.INLANDNETHERLANDS;
            case 4:
                return RegionFlags.Region2.INLANDBELGIUMLUXEMBURG;
            case 5:
                return RegionFlags.Region2.INLANDGERMANY;
            case 6:
                return RegionFlags.Region2.INLANDFRANCE;
            case 7:
                return RegionFlags.Region2.INLANDGREATBRITAIN;
            case 8:
                return RegionFlags.Region2.BALTICSEA;
            case 9:
                return RegionFlags.Region2.INLANDDANMARK;
            case 10:
                return RegionFlags.Region2.INLANDSWEDEN;
            case 11:
                return RegionFlags.Region2.DONAU;
            default:
                throw new Exception();
        }
    }

    /**
     * Day codes count from Sunday as 0 to Saturday as 6; for example a stored 1 yields MONDAY.
     */
    private CalendarUtils.DayOfWeek toWeekday(byte typeID ) throws Exception
    {
        switch (typeID)
        {
            case 0:
                return CalendarUtils.DayOfWeek.SUNDAY;
            case 1:
                return CalendarUtils.DayOfWeek.MONDAY;
            case 2:
                return CalendarUtils.DayOfWeek.TUESDAY;
            case 3:
                return CalendarUtils.DayOfWeek.WEDNESDAY;
            case 4:
                return CalendarUtils.DayOfWeek.THURSDAY;
            case 5:
                return CalendarUtils.DayOfWeek.FRIDAY;
            case 6:
                return CalendarUtils.DayOfWeek.SATURDAY;
            default:
                throw new Exception();
        }
    }

    // Resolve the references collected while reading the segments:
    // end references point to network elements, start references to sections of the fairway's route.
    private boolean fixReferences(ResultCode result)
    {
        // Reset so a successful binding pass leaves code 0.
        result.setCode(0);

        PendingRef ref;

        // End references are bound first. Each index must fall inside the builder's element list;
        // with 5 elements, indices 0 to 4 pass and 5 or -2 fails with ER_FILEFORMAT. References
        // handled before a failure stay bound.
        for(int i = _endReferences.size()-1;i>=0;i--) {
            ref = _endReferences.get(i);
            if((ref.index < 0) || (ref.index >= _builder.elementCount())) {
                result.setCode(ResultCode.ER_FILEFORMAT);
                return false;
            }
            ((FairwaySection)ref.target).setMark(_builder.getElement(ref.index));
        }

        // Start reference indices are not global: they are section positions within the route that
        // the segment's fairway returns from getProfile, and they are checked against that route's
        // sectionCount.
        for(int i = _startReferences.size()-1;i>=0;i--)
        {
            ref = _startReferences.get(i);
            // Every target was stored by readSegments as the FairwaySection it created, so the
            // casts hold.
            Route profile = ((FairwaySection)ref.target).getFairway().getProfile();
            if(ref.index < 0 || ref.index >= profile.sectionCount() ) {
                result.setCode(ResultCode.ER_FILEFORMAT);
                return  false;
            }
            ((FairwaySection)ref.target).addItem(profile.getSection(ref.index));
        }

        return true;
    }

    // Read the regulations of a fairway and add them to its route.
    private boolean readRecords(ByteBuffer rdr, Route profile, int itemCount, ResultCode result)
    {
        // Cleared so the caller sees 0 unless a record fails.
        result.setCode(0);

        byte type;
        // Every record starts with a type byte and two doubles for its validity period. The
        // payload after them depends on the type, and each branch must consume exactly its own
        // bytes, or all later records are read from the wrong offset.
        for(int i=0;i<itemCount;i++) {
            type = rdr.get();
            Regulation2.RegulationType recType;
            try {
                recType = toRestrictionType(type);
            } catch(Exception ex) {
                result.setCode(ResultCode.ER_FILEFORMAT);
                return false;
            }
            switch(recType) {
                case BANK:
                {
                    // A stored 0 means no date and is passed as 0; any other value goes through
                    // DisplayUtils.fromExcelDate and getTime. Every constructor in this switch
                    // takes the end date before the start date.
                    double startDate = rdr.getDouble();
                    double endDate = rdr.getDouble();
                    // The flag byte is read inside the argument list, after both dates have
                    // already been read.
                    BankRegulation rec = new BankRegulation(endDate == 0 ? 0 : DisplayUtils.fromExcelDate(endDate).getTime(),startDate == 0 ? 0 : DisplayUtils.fromExcelDate(startDate).getTime(),
                            rdr.get() != 0);
                    profile.addSection(rec);
                }
                break;
                case COMMERCEEXCEPT:
                {
                    double startDate = rdr.getDouble();
                    double endDate = rdr.getDouble();
                    // Four floats follow the dates, but the constructor gets them as third,
                    // fourth, second, first; a file storing a, b, c, d passes c, d, b, a.
                    float first = rdr.getFloat();
                    float second = rdr.getFloat();
                    float third = rdr.getFloat();
                    float fourth = rdr.getFloat();
                    CommerceExceptRegulation rec = new CommerceExceptRegulation(endDate == 0 ? 0 : DisplayUtils.fromExcelDate(endDate).getTime(),startDate == 0 ? 0 : DisplayUtils.fromExcelDate(startDate).getTime(),
                            third,
                            fourth,
                            second,
                            first);
                    profile.addSection(rec);
                }
                 break;
                case CURRENT:
                {
                    double startDate = rdr.getDouble();
                    double endDate = rdr.getDouble();
                    // The float and the flag byte are read inside the call; Java evaluates
                    // arguments left to right, so the float comes before the byte, as in the file.
                    CurrentRegulation rec = new CurrentRegulation
                            (endDate == 0 ? 0 : DisplayUtils.fromExcelDate(endDate).getTime(),startDate == 0 ? 0 : DisplayUtils.fromExcelDate(startDate).getTime(),
                            rdr.getFloat(),rdr.get() !=0);
                    profile.addSection(rec);
                 }
                 break;
                case DIRECTION:
                {
                    double startDate = rdr.getDouble();
                    double endDate = rdr.getDouble();
                    // One flag byte follows the dates and becomes the constructor's boolean,
                    // nonzero meaning true.
                    DirectionRegulation rec = new DirectionRegulation(endDate == 0 ? 0 : DisplayUtils.fromExcelDate(endDate).getTime(),startDate == 0 ? 0 : DisplayUtils.fromExcelDate(startDate).getTime(),
                            rdr.get() != 0);
                    profile.addSection(rec);
                 }
                 break;
                case INFORMATION:
                {
                    double startDate = rdr.getDouble();
                    double endDate = rdr.getDouble();
                    // The only payload after the dates is one length-prefixed string.
                    InformationRegulation rec = new InformationRegulation(endDate == 0 ? 0 : DisplayUtils.fromExcelDate(endDate).getTime(),startDate == 0 ? 0 : DisplayUtils.fromExcelDate(startDate).getTime(),
                            DisplayUtils.readPrefixedString(rdr));
                    profile.addSection(rec);
                }
                   break;
                case PERMIT:
                {
                    double startDate = rdr.getDouble();
                    double endDate = rdr.getDouble();
                    // The two strings are read in argument order, since Java evaluates arguments
                    // left to right; swapping them in the call would swap the fields.
                    PermitRegulation rec = new PermitRegulation(endDate == 0 ? 0 : DisplayUtils.fromExcelDate(endDate).getTime(),startDate == 0 ? 0 : DisplayUtils.fromExcelDate(startDate).getTime(),
                            DisplayUtils.readPrefixedString(rdr),DisplayUtils.readPrefixedString(rdr));
                    profile.addSection(rec);
                  }
                  break;
                case SHIPPINGCLASS:
                 {
                     double startDate = rdr.getDouble();
                     double endDate = rdr.getDouble();
                     // The class byte may only use its two lowest bits; any higher bit stops the
                     // whole load with ER_FILEFORMAT.
                     byte flags;
                     try {
                         flags = decodeFlags(rdr.get());
                     } catch(Exception ex) {
                         result.setCode(ResultCode.ER_FILEFORMAT);
                         return false;
                     }
                     ShippingClassRegulation rec = new ShippingClassRegulation(endDate == 0 ? 0 : DisplayUtils.fromExcelDate(endDate).getTime(),startDate == 0 ? 0 : DisplayUtils.fromExcelDate(startDate).getTime(),
                             flags);
                     profile.addSection(rec);
                 }
                 break;
                case VESSELSIZE:
                {
                    double startDate = rdr.getDouble();
                    double endDate = rdr.getDouble();
                    // Same layout and same argument reordering as COMMERCEEXCEPT: four floats
                    // passed as third, fourth, second, first.
                    float first = rdr.getFloat();
                    float second = rdr.getFloat();
                    float third = rdr.getFloat();
                    float fourth = rdr.getFloat();
                    VesselSizeRegulation rec = new VesselSizeRegulation(endDate == 0 ? 0 : DisplayUtils.fromExcelDate(endDate).getTime(),startDate ==0 ? 0 : DisplayUtils.fromExcelDate(startDate).getTime(),
                            third,
                            fourth,
                            second,
                            first);

                    profile.addSection(rec);
                }
                 break;
                case VHFREPORT:
                {
                    double startDate = rdr.getDouble();
                    double endDate = rdr.getDouble();
                    // Payload order is level byte, int code, then string. The level is mapped only
                    // after all three are read, and the constructor takes them as level, text,
                    // code.
                    byte signalType = rdr.get();
                    int code = rdr.getInt();
                    String text = DisplayUtils.readPrefixedString(rdr);
                    VhfReportRegulation.VhfReportLevel level;
                    try {
                        level = toSignType(signalType);
                    } catch(Exception ex) {
                        result.setCode(ResultCode.ER_FILEFORMAT);
                        return false;
                    }
                    VhfReportRegulation rec = new VhfReportRegulation(endDate == 0 ? 0 : DisplayUtils.fromExcelDate(endDate).getTime(),startDate == 0 ? 0 : DisplayUtils.fromExcelDate(startDate).getTime(),
                            level,
                            text,
                            code);
                    profile.addSection(rec);
                }
                 break;
                case VHFSECTOR:
                {
                    double startDate = rdr.getDouble();
                    double endDate = rdr.getDouble();
                    // The int is read into a local first because the string after it is read
                    // inside the call, where it becomes the first argument.
                    int sectorRef = rdr.getInt();
                    VhfSectorRegulation rec = new VhfSectorRegulation(endDate == 0 ? 0 : DisplayUtils.fromExcelDate(endDate).getTime(),startDate == 0 ? 0 : DisplayUtils.fromExcelDate(startDate).getTime(),
                            DisplayUtils.readPrefixedString(rdr),
                            sectorRef);

                    profile.addSection(rec);
                }
                 break;
            }
        }

        return true;
    }

    /**
     * Each route record holds a UUID, a member count, a regulation count, a direction flag and a
     * name, followed by the member indices and then the regulation records.
     */
    private boolean readFairways(ByteBuffer rdr, int reaches, ResultCode result)
    {
        result.setCode(0);

        for(int i=0;i<reaches;i++)
        {
            UUID guid = DisplayUtils.readUuid(rdr);
            int segmentCount = rdr.getInt();
            int itemCount = rdr.getInt();
            boolean direction = rdr.get() != 0;
            String name = DisplayUtils.readPrefixedString(rdr);
            // addZone creates the route before its members are read, so members and regulations
            // are added to the route the builder already holds.
            Route profile = _builder.addZone(guid,name,direction);

            // Read the indices of the fairways belonging to this route
            if(segmentCount > 0) {
                int index;
                for(int j=0;j<segmentCount;j++) {
                    index = rdr.getInt();

                    // Member indices refer to reaches created by readSections. Any index equal to
                    // reachCount or higher is a format error, while any negative index adds no
                    // member.
                    if( index >= _builder.reachCount() ) {
                        result.setCode(ResultCode.ER_FILEFORMAT);
                        return false;
                    }
                    if(index > -1) // -1 = no object associated
                        profile.addObject(_builder.getReach(index));
                }
            }

            // A failing record has already set the code, so false is simply passed up.
            if(! readRecords( rdr, profile,itemCount,result)) {
                return( false);
            }

            // On cancel the loop returns true before checkObjects runs for the current route.
            if( _task.isCancelled() )
                return( true);
            // Called only after both the members and the regulations of this route are in place.
            profile.checkObjects();
        }

        return true;
    }

    /**
     * Each structure record starts with a common header: type byte, scheduled flag, UUID,
     * position, reach index, location along that reach, name, code, responsible index, six more
     * strings and a detail index. The type then picks the layout of the rest. The loop index i is
     * passed to the builder as the structure's number.
     */
    private boolean readLocations(ByteBuffer rdr, int nodes, ResultCode result)
    {
        result.setCode(0);

        // The position and the two scratch buffers are reused for every record; each branch that
        // uses the buffers resets them before filling.
        Vec3 position = new Vec3();

        final StructureBuffer buffer = new StructureBuffer();
        final NodeBuffer nodeBuffer = new NodeBuffer();

        for(int i=0;i<nodes;i++)
        {
            byte nodeType = rdr.get();
            boolean scheduled = rdr.get() != 0;
            UUID guid = DisplayUtils.readUuid(rdr);
            position.x = rdr.getDouble();
            position.y = rdr.getDouble();
            position.z = rdr.getDouble();

            int fairwayIndex = rdr.getInt();
            double location = rdr.getDouble();
            // The reach index must name a reach made by readSections; it is checked before the
            // type byte is mapped.
            if( fairwayIndex < 0 || fairwayIndex >= _builder.reachCount() ) {
                result.setCode(ResultCode.ER_FILEFORMAT);
                return false;
            }
            Fairway fairway = _builder.getReach(fairwayIndex);

            Obstruction.ObstructionType type;
            try {
                type = toStructureType(nodeType);
            } catch (Exception ex) {
                result.setCode(ResultCode.ER_FILEFORMAT);
                return false;
            }
            // Strings are read in file order, where remark2 comes before remark1 and the
            // responsible index sits between code and category.
            String name = DisplayUtils.readPrefixedString(rdr);
            String code = DisplayUtils.readPrefixedString(rdr);
            int responsibleIndex = rdr.getInt();
            String category = DisplayUtils.readPrefixedString(rdr);
            String remark2= DisplayUtils.readPrefixedString(rdr);
            String remark1 = DisplayUtils.readPrefixedString(rdr);
            String responsibleArea = DisplayUtils.readPrefixedString(rdr);
            String controlPoint = DisplayUtils.readPrefixedString(rdr);
            String remark= DisplayUtils.readPrefixedString(rdr);

            int responsibleDetailIndex = rdr.getInt();
            // The responsible index is checked only after the whole common header has been read;
            // it must name one of the administrations added by readAdministrations.
            if ( responsibleIndex < 0 || responsibleIndex >= _builder.featureCount() ) // item index out of range
            {
                result.setCode(ResultCode.ER_FILEFORMAT);
                return false;
            }
            Feature responsible = _builder.getFeature(responsibleIndex);

            if(_task.isCancelled())
                return true;

            // Locks, bridges, non-physical barriers and ship tunnels carry a detail block read by
            // readDetails before their own tail; barriers and fixed structures go straight to
            // their tails.
            switch(type) {
                case LOCK:
                {
                    // Cleared so the lists passed to the builder hold only this lock's periods and
                    // day entries.
                    buffer.reset();
                    if(! readDetails(rdr,buffer,nodeBuffer)) {
                        result.setCode(ResultCode.ER_FILEFORMAT);
                        return false;
                    }

                    if(_task.isCancelled())
                        return true;
                    // The lock tail holds the maximum draught, an independence flag and the
                    // chamber count, which may not be negative.
                    float maxDraught = rdr.getFloat();
                    boolean independent = rdr.get() !=0;
                    int objectCount = rdr.getInt();
                    if(objectCount < 0) {
                        result.setCode(ResultCode.ER_FILEFORMAT);
                        return false;
                    }

                    // The lock is created before its chambers are read so each chamber can be
                    // added to it.
                    Lock rec = _builder.addLock(guid,i,code,name,position,fairway,location,scheduled,responsible,
                            category,remark,responsibleDetailIndex,responsibleArea,remark1,remark2,controlPoint,
                            buffer.name,buffer.type, buffer.pointLists, buffer.levelEntries, maxDraught, independent);

                    // Each chamber holds four floats for two corner points, three level
                    // references, a gate flag, a fourth level, then width, length, overlap, a
                    // count and three strings. readLevelReference returns null and sets a nonzero
                    // code on failure, so each call is followed by a code check.
                    float x1,y1,x2,y2;
                    for(int j=0;j< objectCount;j++)
                    {
                        x1 = rdr.getFloat();
                        y1 = rdr.getFloat();
                        x2= rdr.getFloat();
                        y2= rdr.getFloat();
                        WaterLevel clipLevel1 = readLevelReference(rdr, result);
                        if(result.getCode() != 0)
                            return false;
                        WaterLevel clipLevel2 = readLevelReference(rdr,result);
                        if(result.getCode() != 0)
                            return false;
                        WaterLevel clipLevel3= readLevelReference(rdr, result);
                        if(result.getCode() != 0)
                            return false;
                        boolean hasGate = rdr.get() != 0;
                        WaterLevel clipLevel4 = readLevelReference(rdr, result);
                        if(result.getCode() != 0)
                            return false;
                        float width = rdr.getFloat();
                        float kolklengte = rdr.getFloat();
                        float overlap= rdr.getFloat();
                        int braCnt = rdr.getInt();
                        String opmerking2 = DisplayUtils.readPrefixedString(rdr);
                        String code2 = DisplayUtils.readPrefixedString(rdr);
                        // The third string is read inside this call, after code2, so it is the
                        // last field of the chamber in the file.
                        rec.addChamber(x1,y1,x2,y2,clipLevel1,clipLevel2,clipLevel3,clipLevel4,hasGate,DisplayUtils.readPrefixedString(rdr),width,kolklengte,overlap,opmerking2,braCnt,code2);
                        if(_task.isCancelled())
                            return true;
                    }

                }
                break;
                case BRIDGE:
                    {
                        buffer.reset();
                        if( !readDetails(rdr, buffer, nodeBuffer))
                        {
                            result.setCode(ResultCode.ER_FILEFORMAT);
                            return( false);
                        }

                        if( _task.isCancelled() )
                            return( true);

                        // The bridge tail has only an independence flag and the opening count;
                        // unlike locks there is no draught.
                        boolean independent= rdr.get() != 0;
                        int objectCount = rdr.getInt();
                        if( objectCount < 0 ) {
                            result.setCode(ResultCode.ER_FILEFORMAT);
                            return( false);
                        }
                        Bridge rec = _builder.addBridge(guid, i, code, name, position, fairway, location, scheduled, responsible,
                                category, remark, responsibleDetailIndex, responsibleArea, remark1, remark2, controlPoint,
                                buffer.name, buffer.type,buffer.pointLists, buffer.levelEntries,independent);

                        // Each opening holds a type byte, a count, three level references, a width
                        // and two strings, code before remark.
                        for( int j=0;j<objectCount; j++ ) {
                            byte type2;

                            type2 = rdr.get();
                            int braCnt = rdr.getInt();
                            WaterLevel clipLevel1 = readLevelReference(rdr, result);
                            if(result.getCode() != 0 )
                            {
                                return false;
                            }
                            WaterLevel clipLevel2 = readLevelReference(rdr, result);
                            if( result.getCode() != 0 )
                            {
                                return( false );
                            }
                            WaterLevel clipLevel3 = readLevelReference(rdr, result);
                            if( result.getCode() != 0 )
                            {
                                return false;
                            }
                            float width = rdr.getFloat();
                            String code2 = DisplayUtils.readPrefixedString(rdr);
                            String opmerking2 = DisplayUtils.readPrefixedString(rdr);
                            Bridge.BridgeType tmp;
                            try{
                                // An unknown type code fails here, after the opening's other
                                // fields have already been read.
                                tmp = toBridgeType(type2);

                            } catch(Exception ex)
                            {
                                result.setCode(ResultCode.ER_FILEFORMAT);
                                return false;
                            }
                            // The builder takes the levels, strings and width in a different order
                            // from the file; keep this call in step with addOpening's parameters.
                            rec.addOpening(clipLevel1,clipLevel2,opmerking2,braCnt,code2,clipLevel3,tmp,width);
                            if( _task.isCancelled() )
                            {
                                return( true);
                            }

                        }

                        break;
                    }
                 case NONPHYSBARRIER:
                 {
                     buffer.reset();
                     if( !readDetails(rdr, buffer, nodeBuffer))
                     {
                         result.setCode(ResultCode.ER_FILEFORMAT);
                         return( false);
                     }
                     // The non-physical barrier tail is an entry count followed by a direction
                     // byte.
                     int itemCount = rdr.getInt();
                     byte direction = rdr.get();
                     NonPhysicalBarrier.TrafficDirection tmp;
                     try
                     {
                         tmp = toOneWayType(direction);

                     } catch(Exception ex) {
                         result.setCode(ResultCode.ER_FILEFORMAT);
                         return( false);
                     }
                     // The direction is mapped before the count is checked; either failure stops
                     // with 65567 before addNonPhysicalBarrier runs.
                     if( itemCount < 0 ) {
                         result.setCode(ResultCode.ER_FILEFORMAT);
                         return( false);
                     }

                     NonPhysicalBarrier rec = _builder.addNonPhysicalBarrier(guid, i, code, name, position, fairway, location, scheduled, responsible,
                             category, remark, responsibleDetailIndex, responsibleArea, remark1, remark2, controlPoint,
                             buffer.name, buffer.type,buffer.pointLists, buffer.levelEntries,tmp);

                     // Each entry holds an int count and a length-prefixed string.
                     for( int j=0;j<itemCount; j++ ) {
                         int braCnt = rdr.getInt();

                         String code2 = DisplayUtils.readPrefixedString(rdr);
                         if( result.getCode() != 0 )
                         {
                             return( false);
                         }
                         rec.addEntry(braCnt, code2);
                         if( _task.isCancelled() )
                             return( true );
                     }
                 }
                 break;
                 case SHIPTUNNEL:
                 {
                     buffer.reset();
                     if( !readDetails(rdr, buffer, nodeBuffer))
                     {
                         result.setCode(ResultCode.ER_FILEFORMAT);
                         return( false);
                     }
                    // The ship tunnel tail is a section count that may not be negative.
                    int sectionCount = rdr.getInt();

                     if( sectionCount < 0 ) {
                         result.setCode(ResultCode.ER_FILEFORMAT);
                         return( false);
                     }

                     ShipTunnel rec = _builder.addShipTunnel(guid, i, code, name, position, fairway, location, scheduled, responsible,
                             category, remark, responsibleDetailIndex,
                             responsibleArea, remark1, remark2, controlPoint,
                             buffer.name, buffer.type,buffer.pointLists, buffer.levelEntries);

                     for( int j=0;j<sectionCount; j++ )
                     {
                         // Each section holds an int count, two widths, two level references and a
                         // string; the second width is passed last.
                         int braCnt = rdr.getInt();
                         float width1 = rdr.getFloat();
                         float width2 = rdr.getFloat();
                         WaterLevel level1 = readLevelReference(rdr, result);
                         if( result.getCode() != 0 )
                             return( false);
                         WaterLevel level2 = readLevelReference(rdr, result);
                         if( result.getCode() != 0 )
                             return( false);
                         String code2 = DisplayUtils.readPrefixedString(rdr);
                         rec.addSection(level1, level2, width1, braCnt, code2, width2);

                         if( _task.isCancelled() )
                             return( true);
                     }

                 }
                 break;
                 case BARRIER:
                 {
                     // Barriers have no detail block: right after the common header come the type
                     // byte, the closed flag and the opening count.
                     byte barrierType = rdr.get();
                     boolean closed = rdr.get()!= 0;
                     int openingCount = rdr.getInt();

                     if( openingCount < 0 ) {
                         result.setCode(ResultCode.ER_FILEFORMAT);
                         return( false);
                     }

                     Barrier.BarrierType tmp;
                     try{
                         tmp = toBarrierType(barrierType);

                     } catch(Exception ex)
                     {
                         result.setCode(ResultCode.ER_FILEFORMAT);
                         return( false);
                     }
                     Barrier rec = _builder.addBarrier(guid, i, code,name,position,fairway,location,scheduled,responsible,category,remark,responsibleDetailIndex,responsibleArea,
                             remark1,remark2,controlPoint,
                             closed,tmp);
                     // Each opening holds an int count, two level references, a width and a
                     // string.
                     for( int j=0;j<openingCount; j++ ){
                          int braCnt = rdr.getInt();
                          WaterLevel clipLevel1 = readLevelReference(rdr,result);
                          if( result.getCode() != 0 )
                              return false;
                          WaterLevel clipLevel2 = readLevelReference(rdr,result);
                          if(result.getCode() != 0 )
                              return false;
                         float width = rdr.getFloat();
                         String code2 = DisplayUtils.readPrefixedString(rdr);
                         rec.addOpening(clipLevel1,braCnt,code2,clipLevel2,width);
                         if( _task.isCancelled() )
                             return( true);
                     }

                 }
                 break;
                 case FIXEDSTRUCTURE:
                 {
                     // The fixed structure tail is a kind byte and an opening count, checked
                     // before the kind is mapped.
                     byte barrierType = rdr.get();
                     int itemCount = rdr.getInt();

                     if( itemCount < 0 ) {
                         result.setCode(ResultCode.ER_FILEFORMAT);
                         return( false);
                     }

                     FixedStructure.StructureKind tmp;
                     try{
                         tmp = toCrossingType(barrierType);
                     } catch(Exception ex) {
                         result.setCode(ResultCode.ER_FILEFORMAT);
                         return( false);
                     }
                     // addWeir receives the mapped kind, and the FixedStructure it returns takes
                     // the openings read below.
                     FixedStructure rec = _builder.addWeir(guid, i, code, name, position, fairway, location, scheduled, responsible,
                         category, remark, responsibleDetailIndex, responsibleArea, remark1, remark2, controlPoint, tmp);

                     for( int j=0;j<itemCount; j++ ) {
                         int braCnt = rdr.getInt();
                         WaterLevel clipLevel1 = readLevelReference(rdr, result);
                         if( result.getCode() != 0 )
                             return( false );
                         WaterLevel clipLevel2 = readLevelReference(rdr, result);

                         if( result.getCode() != 0 )
                             return( false);
                         float width = rdr.getFloat();
                         String code2 = DisplayUtils.readPrefixedString(rdr);
                         rec.addOpening(clipLevel1, braCnt, code2, clipLevel2,width);
                         if( _task.isCancelled() )
                             return( true );
                     }

                 }
                 break;
                 default:
                     break;
            }
        }

        return true;
    }

    /**
     * Each junction record is a UUID and three doubles. The index i is the number readSections
     * later uses as startNode and endNode. Nothing is validated here, so there is no result to
     * report.
     */
    private void readPositions(ByteBuffer rdr, int cnt)
    {
        Vec3 position = new Vec3();


        for(int i=0;i<cnt;i++)
        {
            UUID guid = DisplayUtils.readUuid(rdr);
            position.x = rdr.getDouble();
            position.y = rdr.getDouble();
            position.z = rdr.getDouble();
            _builder.addJunction(guid,i,position);
            // Junctions added before a cancel stay in the builder; read checks the task right
            // after this returns.
            if(_task.isCancelled())
                return;
        }

    }

    // Read the name, operating type, periods and regulations of a structure.
    private boolean readDetails(ByteBuffer rdr, StructureBuffer buffer, NodeBuffer bufferZ)
    {
        // Skip the first string; the second one is kept as the name
        DisplayUtils.readPrefixedString(rdr);
         buffer.name = DisplayUtils.readPrefixedString(rdr);

        // After the two strings come the operating type byte, the count of weekly periods and the
        // count of day entries.
        byte operType = rdr.get();
        int weekCount = rdr.getInt();
        int dayCount = rdr.getInt();

        // Check and map operation type
        buffer.type = toOperatingType(operType);
        // readDetails never writes a result code; every caller sets ER_FILEFORMAT when it returns
        // false.
        if( buffer.type == ParkingDecision.ControlType.wotReadError ) {
            return false;
        }

        // Each period holds an unsigned int start wrapped in WordPair, a name, and segmentCount
        // node blocks, each of which becomes one rule.
        for(int i=0;i<weekCount;i++) {
            long start = DisplayUtils.readUnsignedInt(rdr);

            String name = DisplayUtils.readPrefixedString(rdr);
            int segmentCount = rdr.getInt();
            WordPair interval = new WordPair(start);
            RegulationPeriod list = new RegulationPeriod(interval,name);
            for(int j=0;j<segmentCount;j++) {
                // bufferZ is reset before each block, so each rule receives only its own flags and
                // slots.
                bufferZ.reset();
                if( !readNodes(rdr,bufferZ))
                    return false;
                list.addRule(bufferZ.flags,bufferZ.items);
            }
            buffer.pointLists.add(list);
        }

        // A day entry stores weekday, mode byte, upstream flag and short, downstream flag and
        // short, operation byte, side byte and holiday count, all read before any mapping.
        for(int i=0;i<dayCount;i++) {
            byte type = rdr.get();
            byte flags = rdr.get();
            boolean isUpstream = rdr.get() != 0;
            short upstream = rdr.getShort();
            boolean isDownstream = rdr.get() != 0;
            short downstream = rdr.getShort();
            byte operationType = rdr.get();
            byte portSide = rdr.get();
            int holidayCount = rdr.getInt();

            CalendarUtils.DayOfWeek cd;
            RegionFlags.WwdMode wwd;
            Regulation.RegulationOperation operation;
            byte side;
            // All four codes are mapped in one try block, so the first invalid one fails the whole
            // detail block; the side byte may only use its two lowest bits.
            try
            {
                cd = toWeekday(type);
                wwd = toWwdType(flags);
                operation = toOperationType(operationType);
                side = decodeFlags(portSide);

            } catch(Exception ex) {
                return false;
            }
            // The upstream and downstream shorts become the regulation's min and max as
            // PackedShort values.
            PackedShort min = new PackedShort(upstream);
            PackedShort max= new PackedShort(downstream);

            // Only an ASSPECIFIED operation carries a node block here; for the other operations no
            // bytes are read for it.
            if( operation == Regulation.RegulationOperation.ASSPECIFIED ) {
                bufferZ.reset();
                if( !readNodes(rdr, bufferZ))
                    return false;
            }
            // holidays is a single list shared by all day entries and is emptied before each
            // entry's rules are added.
            holidays.clear();

            // Each holiday rule is four bytes: kind byte, day short and direction byte.
            for(int j=0;j<holidayCount;j++) {
                byte idx = rdr.get();
                short day = rdr.getShort();
                byte dir = rdr.get();
                HolidayRule.HolidayType holidayType;
                try
                {
                    holidayType = toHolidayType(idx);

                } catch(Exception ex) {
                    return( false);
                }
                HolidayRule rec = new HolidayRule(holidayType,new Word(day),dir);
                holidays.add(rec);
            }
            Regulation record = new Regulation(holidays,operation, cd,wwd, bufferZ.items,isUpstream,min,isDownstream, max, side);
            buffer.levelEntries.add(record);
        }

        return true;
    }

    /**
     * A node block is a flags byte and an item count. Each item holds a string, a direction byte
     * limited to the two low bits, a mode byte mapped by toWwdType and an unsigned int id wrapped
     * in PackedCoordinate.
     */
    private boolean readNodes(ByteBuffer rdr, NodeBuffer buffer)
    {
        buffer.flags = rdr.get();
        int itemCount = rdr.getInt();

        // A set high bit rejects the block; the count has already been read, and callers give up
        // the whole load on false.
        if( ( buffer.flags & 0x80 ) == 0x80 ) {
            return false;
        }

        for( int i = 0; i < itemCount; i++ )
        {
            String text = DisplayUtils.readPrefixedString(rdr);
            byte direction = rdr.get();
            byte WWD = rdr.get();
            long id = DisplayUtils.readUnsignedInt(rdr);
            byte mode;
            RegionFlags.WwdMode result;
            try{
                mode = decodeFlags(direction);
               result= toWwdType(WWD);
            }catch(Exception ex){
                return( false);
            }
            PackedCoordinate tmpObj = new PackedCoordinate(id);
            TimeSlot tmp = new TimeSlot(result, text,mode,tmpObj);
            buffer.items.add(tmp);
        }

        return( true);
    }

    /**
     * Each point is 36 bytes: three coordinate doubles, a depth double and an int mark.
     * readSections has already rejected a negative count.
     */
    private void readPoints(ByteBuffer rdr, Fairway reach, int cnt)
    {
        Vec3 position = new Vec3();


        double depth;
        int mark;

        for(int i=0;i<cnt;i++)
        {
            position.x = rdr.getDouble();
            position.y = rdr.getDouble();
            position.z = rdr.getDouble();
                
            depth= rdr.getDouble();
          mark= rdr.getInt();
            reach.addNode(position,depth,mark);
        }
    }

    /**
     * A level reference is ten bytes: clip float, level type byte, level float, datum byte. Both
     * codes are mapped only after all four fields are read. It returns null whenever it sets a
     * nonzero code, so callers check the code rather than the value.
     */
    private WaterLevel readLevelReference(ByteBuffer rdr, ResultCode result)
    {
        try {
            // Cleared first so callers can test the code right after the call, whatever earlier
            // calls left there.
            result.setCode(0);
            float clip = rdr.getFloat();
            WaterLevel.LevelType type;
            WaterLevel.NapReference ref;
            byte levelType = rdr.get();
            float level = rdr.getFloat();
            byte manType = rdr.get();
            // map the manType and level_type
            try {
                type = toLevelType(levelType);
                ref = toDatumType(manType);

            } catch (Exception ex) {
                result.setCode(ResultCode.ER_FILEFORMAT);
                return( null);
            }

            return new WaterLevel(clip,type,level,ref);
        } catch(BufferUnderflowException ex){
            // specifically catch BufferUnderflowException to indicate the data was incomplete/not available
            Log.e("StWWNetworkRdr - levels","BufferUnderflowException gecatched");
            // Running out of bytes is caught here only; in the other reading methods a
            // BufferUnderflowException is not caught and leaves read as an exception.
            result.setCode(65572);
            return null;
        }
    }

    /**
     * Each section record holds a UUID, start and end junction indices, a point count, a position,
     * start and end depths, a region byte and a segment count, then the name, the points and the
     * segments.
     */
    private boolean readSections(ByteBuffer rdr, int cnt, ResultCode result)
    {
        result.setCode(0);

        Vec3 position = new Vec3();


        for(int i=0;i<cnt;i++)  // Read each section
        {
            UUID guid = DisplayUtils.readUuid(rdr);
            int startNode = rdr.getInt();
            int endNode= rdr.getInt();
            int pointCount = rdr.getInt();
            position.x = rdr.getDouble();
            position.y = rdr.getDouble();
            position.z = rdr.getDouble();
            double startDepth = rdr.getDouble();
            double endDepth= rdr.getDouble();
            byte areaType = rdr.get();
            int recCnt = rdr.getInt();

            RegionFlags.Region2 region;
            try{
                region = toRegionType( areaType);

            } catch(Exception ex) {
                result.setCode(ResultCode.ER_FILEFORMAT);
                return( false);
            }

            // Both junction indices must name junctions from readPositions; with 10 junctions, 0
            // to 9 pass and 10 fails. The name is read only after these checks.
            if( startNode < 0 || startNode >= _builder.junctionCount() ||
                    endNode < 0 || endNode >= _builder.junctionCount() ||
                    pointCount < 0  ) {
                result.setCode(ResultCode.ER_FILEFORMAT);
                return( false);
            }
            String name = DisplayUtils.readPrefixedString(rdr);
            // i becomes the reach's index, the one that routes and structures use later.
            Fairway profile = _builder.addReach( guid,i,_builder.getJunction(startNode),_builder.getJunction(endNode),position,startDepth,endDepth,name,region);
            readPoints(rdr,profile,pointCount);
            if( _task.isCancelled() )
                return( true );
            // After a successful segment read the loop goes on unless the task was cancelled; a
            // failed read returns false with the code readSegments set.
            boolean ok = readSegments(rdr,profile,recCnt,result);
            if( ok ) {
                if( _task.isCancelled() )
                    return( true);
                continue;
            }
            return( false);
        }

        return( true);
    }

    /**
     * Each segment holds start and end km doubles, a float, a start reference count and an end
     * reference index, followed by as many ints as the start reference count.
     */
    private boolean readSegments(ByteBuffer rdr, Fairway reach, int cnt, ResultCode result)
    {
        result.setCode(0);

        PendingRef ref;

        double startkm;
        double endkm;
        float span;
        int startRefID;
        int endRefID;

        for(int i=0;i<cnt;i++)
        {
            startkm= rdr.getDouble();
            endkm = rdr.getDouble();
            
            span= rdr.getFloat();
            startRefID= rdr.getInt();
            endRefID = rdr.getInt();

            // A segment may not run backwards: for example start 5.0 with end 4.0 fails.
            if( endkm < startkm ) {
                result.setCode(ResultCode.ER_FILEFORMAT);
                return( false);
            }

            // A zero-length segment marks a single point and must carry an end reference and no
            // start references; start = end = 12.5 with endRefID 3 and startRefID 0 passes, while
            // endRefID -1 fails.
            if( startkm == endkm ) {
                if( endRefID == -1 || startRefID > 0 )
                {
                    result.setCode(ResultCode.ER_FILEFORMAT);
                    return( false);
                }
            }
            else {
                // A segment with positive length must have endRefID -1.
                if( endRefID != -1 )
                {
                    result.setCode(ResultCode.ER_FILEFORMAT); // endRefID is only allowed when startkm == endkm
                    return( false);
                }
            }

            // The segment is created first so the queued references can name it as their target.
            FairwaySection rec = reach.addSegment(startkm,endkm,span);
            // startRefID counts the route section indices that follow; each is queued for
            // fixReferences. A positive count passes the checks above only on segments with
            // positive length.
            if( startRefID > 0 ) {
                for(int j=0;j<startRefID;j++)
                {

                    int fsysId = rdr.getInt();
                    ref = new PendingRef();
                    ref.target = rec;
                    ref.index = fsysId;
                    _startReferences.add(ref);
                }
            }
            // The index is not range-checked here; fixReferences checks it against the builder's
            // element count once all structures exist.
            if( endRefID > -1 ) {
                ref = new PendingRef();
                ref.target = rec;
                ref.index = endRefID;
                _endReferences.add(ref);
            }
        }

        return true;
    }

    /**
     * A reference waiting to be bound: target is the FairwaySection that owns it, and index is
     * either a builder element index (end list) or a section index in the owning fairway's route
     * (start list).
     */
    private class PendingRef {
        public Object target;
        public int index;
    }

    /**
     * Scratch holder filled by readDetails and passed to the builder calls for locks, bridges,
     * non-physical barriers and ship tunnels.
     */
    private class StructureBuffer {
        public StructureBuffer()  {
            pointLists = new ArrayList<>();
            levelEntries = new ArrayList<>();
        }

        /**
         * Clears the name and both lists; type is not cleared because readDetails always
         * overwrites it.
         */
        public void reset() {
            name = "";
            pointLists.clear();
            levelEntries.clear();
        }

        public String name;
        /**
         * Set from the operating type byte by readDetails; it is never wotReadError after a
         * successful read.
         */
        public ParkingDecision.ControlType type;
        public ArrayList<RegulationPeriod> pointLists;
        public ArrayList<Regulation> levelEntries;
    }

    /**
     * Scratch holder for one node block read by readNodes: the block's flags byte and its time
     * slots.
     */
    private class NodeBuffer {
        public NodeBuffer() {
            items = new ArrayList<>();
        }

        public void reset() {
            flags = 0;
            items.clear();
        }

        public byte flags;
        public ArrayList<TimeSlot> items;
    }

    /**
     * Both lists are filled by readSegments, bound by fixReferences and cleared at the end of a
     * successful read.
     */
    private ArrayList<PendingRef> _startReferences;
    private ArrayList<PendingRef> _endReferences;

    private WaterwayNetwork _builder;
    private AsyncTask _task;
    /**
     * Reused by every day entry in readDetails and emptied before each entry's holiday rules are
     * read.
     */
    private ArrayList<HolidayRule> holidays = new ArrayList<>();
}
