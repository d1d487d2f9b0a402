/*
 * Finds a route for the vessel of a planning task by a cost-ordered search over the junctions of a
 * waterway network, starting at the chart's goal end and finishing at its start end. search seeds
 * the list by planning from the goal point toward both ends of its fairway. It then keeps popping
 * the cheapest junction and sweeping each unclaimed fairway that leaves it: sweepCost splits a
 * fairway into sections, sweepSpan checks each section's mark or regulations, and sweepRange plans
 * the legs point by point. One scratch Candidate and one BoundingBox carry time and path through
 * these calls, and the forward flag set for each fairway steers the direction checks. When the
 * goal node is popped, commit copies the segments on its parent chain into the chart.
 */
package com.seltefen.route;

import com.seltefen.doc.values.BooleanValue;
import com.seltefen.doc.values.DoubleValue;
import com.seltefen.doc.values.FloatValue;
import com.seltefen.doc.values.IntValue;
import com.seltefen.doc.values.LongValue;
import com.seltefen.waterway.Barrier;
import com.seltefen.waterway.Bridge;
import com.seltefen.waterway.DirectionRegulation;
import com.seltefen.waterway.Fairway;
import com.seltefen.waterway.FairwaySection;
import com.seltefen.waterway.FixedStructure;
import com.seltefen.waterway.Footprint;
import com.seltefen.waterway.Junction;
import com.seltefen.waterway.Lock;
import com.seltefen.waterway.NavigationMark;
import com.seltefen.waterway.Obstruction;
import com.seltefen.waterway.ParkingDecision;
import com.seltefen.waterway.RegionFlags;
import com.seltefen.waterway.Regulation2;
import com.seltefen.waterway.ShippingClassRegulation;
import com.seltefen.waterway.VesselSizeRegulation;
import com.seltefen.waterway.WaterLevelCheck;
import com.seltefen.waterway.WaterwayNetwork;

import java.util.ArrayList;

/**
 * Searches the waterway network for a route between the two ends of a chart.
 * <br>
 * Junctions are the nodes of the search; they are kept in a doubly-linked list
 * sorted on cost. For every fairway leaving the current junction the legs along
 * the fairway are planned in detail, taking obstructions (bridges, locks,
 * barriers and fixed structures) and regulations into account.
 */
class RouteSearch
{
    /**
     * Direction of the fairway sweep in progress. sweepCost sets it before any section is planned,
     * and headingMatches and the scale sign in sweepRange read it, so those only give meaningful
     * results inside a sweepCost call.
     */
    private boolean forward = true;
    /**
     * There is one node per junction, indexed by the junction's order, plus a final node for the
     * goal. Nodes stay in the array and are only relinked in the list. A cost of Float.MAX_VALUE
     * means the node has not been reached.
     */
    private class SearchNode
    {
        /**
         * Time point reached at this node.
         */
        TimePoint history = new TimePoint();

        /**
         * Cost of reaching this node; the list is sorted on this value.
         */
        double cost;

        /**
         * Segment along which this node was reached.
         */
        Segment candidate;

        /**
         * The path leading to this node.
         */
        Path2 via;

        /**
         * Associated junction, null for the goal node.
         */
        public Junction junction;

        /**
         * Reference to the parent node. Used to rebuild the path for the best result.
         */
        SearchNode parent;

        /**
         * Reference to the next node in the cost sorted list.
         */
        SearchNode next;

        /**
         * Reference to the previous node in the cost sorted list.
         */
        SearchNode prev;
    }
    /**
     * Search cursor to hold an intermediate point.
     */
    private class Cursor
    {
        /**
         * Offset on the underlying fairway.
         */
    	public double offset;

    	/**
         * Point at the offset.
         */
        Footprint point;

        /**
         * Index of the point on the corresponding fairway.
         */
        int index;

    	Cursor(double distance, Footprint pt, int idx)
        {
            offset = distance;
            point = pt;
            index = idx;
        }

        /**
         * sweepSpan uses this to move the section start cursor to the end just planned, so the
         * next section of the same sweep begins there.
         */
        public void copyFrom(Cursor s)
        {
            offset = s.offset;
            point = s.point;
            index = s.index;
        }
    };

    private class Placeholder { }

    /**
     * A passage through an obstruction: the time it can be passed, the clearance left, and the
     * opening or chamber used.
     */
    private class Option
    {
        /**
         * An Option holds one passage at a time. Each add overwrites every field instead of
         * accumulating, so after a check the record holds only the best passage compared so far.
         */
        long time;
        float score;
        int index;
        NavigationMark mark;
        ParkingDecision decision;

        void add(long time, NavigationMark mark, int index, float score, ParkingDecision decision)
        {
            this.time = time;
            this.mark = mark;
            this.index = index;
            this.score = score;
            this.decision = decision;
        }

        /**
         * Copies all five fields from another option; used to replace the best known passage with
         * a better one.
         */
        void add(Option other)
        {
            add(other.time, other.mark, other.index, other.score, other.decision);
        }
    }

    /**
     * The result chart.
     */
    private Chart chart;

    /**
     * Supplies the vessel dimensions through startLeg, the clearance and horizon options, the
     * route mode, and the planning calls.
     */
    private final RoutePlanTask context;

    private final NodeLabel startEnd;

    private final NodeLabel goalEnd;

    private Placeholder pending;
    /**
     * Every segment created by newCandidate is appended here, including segments for fairways that
     * never become part of the route.
     */
    private ArrayList<Segment> candidates;

    /**
     * Points interpolated at the goal end's and start end's offsets; search sets both before any
     * planning.
     */
    private Footprint headPoint;
    private Footprint tailPoint = null;

    private final WaterwayNetwork network;

    /**
     * Sweeps a fairway between two cursors, section by section.
     * @return the distance reached, or Float.MAX_VALUE when the fairway can't be used
     */
    private double sweepCost(Candidate candidate, BoundingBox bounds, Segment target, Cursor cursor, Cursor tail)
    {
        // A refused fairway returns Float.MAX_VALUE. Node costs start at that same value and
        // callers require a strictly lower score, so a refused fairway never updates a node.
        Fairway reach = target.getStop();
        // The fairway's style flags must share a bit with getRouteMode(). Otherwise the fairway
        // is refused before any leg is added.
        if ((RegionFlags.regionBit(reach.getStyle()) & context.getRouteMode()) == 0)
        {
            return Float.MAX_VALUE;
        }

        // Adds a leg at the start offset before any section is swept, so the segment always has at
        // least one leg. sweepSpan reads the last leg for obstruction timing, and commit reads the
        // first and last legs.
        buildResult(candidate, bounds, target, cursor.offset, -1);

        IntValue index1 = new IntValue(0);
    	IntValue index2 = new IntValue(0);
        // Turns the two offsets into section indices. For a backward sweep iFirst is above iLast,
        // and the second loop counts down.
        computeRange(index1, index2, reach, cursor.offset, tail.offset);
        int iFirst = index1.getValue();
        int iLast = index2.getValue();

        if (tail.offset >= cursor.offset)
        {
            // Equal offsets count as forward. The flag is set here before any section runs,
            // because the regulation checks and sweepRange read it.
            forward = true;
            int i = iFirst;
            while (i <= iLast)
            {
                FairwaySection region = reach.getSegment(i);
                // Every section but the last stops at its own boundary distance. The section
                // reaching tail gets the tail cursor itself, so the sweep ends exactly there.
                // sweepSpan advances cursor after each section, so the next section starts where
                // the previous one ended.
                Cursor seg = (region.getEndDistance() < tail.offset)
                    ? new Cursor(
                            region.getEndDistance(),
                            reach.getPoint(region.getStartIndex()),
                            region.getStartIndex())
                    : tail;
                // One refused section refuses the whole fairway; legs already added to target stay
                // on it.
                if (!sweepSpan(candidate, bounds, target, region, cursor, seg))
                {
                    return Float.MAX_VALUE;
                }
                i++;
            }
        }
        else
        {
            forward = false;
            int i = iFirst;
            while (i >= iLast)
            {
                FairwaySection region = reach.getSegment(i);
                // Mirror of the forward case: each section ends at its start distance until the
                // section that reaches tail.
                Cursor seg = (region.getStartDistance() > tail.offset)
                    ? new Cursor(
                            region.getStartDistance(),
                            reach.getPoint(region.getEndIndex()),
                            region.getEndIndex())
                    : tail;
                if (!sweepSpan(candidate, bounds, target, region, cursor, seg))
                {
                    return Float.MAX_VALUE;
                }
                i--;
            }
        }
        // The fairway's cost is the distance on the candidate's stamp after all sections, which
        // already includes what was accumulated before this fairway.
        return candidate.getStamp().distance;
    }

    /**
     * Orders records on time first, then on descending score.
     */
    private int compareRecords(Option left, Option right)
    {
        // Example: left at time 100 with score 2 against right at time 100 with score 3 gives 1,
        // so right ranks first. Callers keep partial only when this returns 0 or less.
        if (left.time < right.time)
        {
            return -1;
        }
        if (left.time > right.time)
        {
            return 1;
        }
        if (left.score > right.score)
        {
            return -1;
        }
        if (left.score < right.score)
        {
            return 1;
        }
        return 0;
    }

    /**
     * Creates a leg from the candidate's state and adds it to the segment.
     */
    private PlannedLeg buildResult(Candidate candidate, BoundingBox bounds, Segment target, double offset, int attributes)
    {
        // The leg is built from the candidate's cost, distance, path, stamp, position and route as
        // they stand at this call. Offset and attributes are stored as given; legs added outside
        // sweepRange pass -1 as attributes.
        PlannedLeg leg = new PlannedLeg(
    		bounds,
            candidate.getCost(),
            candidate.getDistanceAlong(),
            candidate.getPath(),
            candidate.getStamp(),
            candidate.getPosition(),
            candidate.getRoute(),
            target,
            offset,
            attributes);
        target.addLeg(leg);
        return leg;
    }

    private Segment newCandidate(Fairway reach)
    {
        // The segment is registered in candidates as soon as it is created, before its fairway is
        // planned.
        Segment target = new Segment(reach);
        candidates.add(target);
        return target;
    }

    /**
     * Checks the openings of a barrier and keeps the best passage in partial.
     * @return 0 on success, otherwise a reason code
     */
    private int checkBarriers(Option partial, long cost, Barrier barrier)
    {
        // An inoperable barrier fails with code 1 before any opening is looked at.
        if (!barrier.isOperable())
        {
            return 1;
        }

        // Codes are -1 while nothing has been tried, 2 when the beam is wider than the opening, 3
        // when the draught check fails, 4 when the clearance check fails, and 0 once a passage is
        // found. With no openings the result stays -1.
        int count = barrier.getOpeningCount();
        int code = -1;
        int i = 0;
        while (i < count)
        {
        	Barrier.BarrierOpening opening = barrier.getOpening(i);
            if (context.startLeg.getBeam() > opening.getWidth())
            {
                code = pick(code, 2);
                i++;
                continue;
            }

            if (!WaterLevelCheck.clearsHeight(context.startLeg.getDraught(), opening.getDownstream()))
            {
                code = pick(code, 3);
                i++;
                continue;
            }

            // The value checkClearance writes into maxBeam becomes the option's score, and on
            // equal times compareRecords prefers the higher score.
            FloatValue maxBeam = new FloatValue();
            if (!WaterLevelCheck.checkClearance(
                    maxBeam, opening.getUpstream(),
                    context.startLeg.getHeight(),
                    context.options.clearance))
            {
                code = pick(code, 4);
                i++;
                continue;
            }

            Option rr = new Option();
            // Barrier passages are recorded at the arrival time with no delay and an empty parking
            // decision.
            addRecord(rr, cost, barrier, i, maxBeam.getValue());

            int preexisting = code;
            // Until one opening has succeeded, code is -1 or a reason and partial holds no valid
            // record. The first passing opening is therefore stored without comparison.
            if (preexisting == 0)
            {
                // a passage is already known, keep it unless the new one is better
                if (compareRecords(partial, rr) <= 0)
                {
                    i++;
                    continue;
                }
            }

            partial.add(rr);
            code = 0;
            i++;
        }
        return code;
    }

    /**
     * Checks the openings of a bridge and keeps the best passage in partial.
     * @return 0 on success, otherwise a reason code
     */
    private int checkBridges(Option partial, long cost, Bridge bridge)
    {
        // verdict and delay are filled by at most one findAllowedTime call and reused for every
        // later opening of this bridge.
        ParkingDecision verdict = new ParkingDecision();
        DoubleValue delay = new DoubleValue();
        int count = bridge.getOpeningCount();
        int code = -1;
        int counter = 0;
        boolean slot = false;
        int i = 0;
        while (i < count)
        {
            Bridge.BridgeOpening opening =bridge.getOpening(i);
            if (context.startLeg.getBeam() > opening.getWidth())
            {
                code = pick(code, 2);
                i++;
                continue;
            }

            if (!WaterLevelCheck.clearsHeight(context.startLeg.getDraught(), opening.getClearanceLevel()))
            {
                code = pick(code, 3);
                i++;
                continue;
            }

            FloatValue maxBeam = new FloatValue();
            // Each opening is checked twice, against its upstream and its downstream level, and
            // either check can supply a passage. Both checks share maxBeam, so the second check
            // overwrites the first value.
            if (WaterLevelCheck.checkClearance(
                    maxBeam, opening.getUpstream(), context.startLeg.getHeight(),
                    context.options.clearance))
            {
                Option rr = new Option();
                addRecord(rr, cost, bridge, i, maxBeam.getValue());
                // A later candidate replaces the stored passage only when compareRecords ranks it
                // strictly first.
                if ((code == 0) && (compareRecords(partial, rr) <= 0))
                {
                    // the known passage is at least as good
                }
                else
                {
                    partial.add(rr);
                    code = 0;
                }
            }

            // A failed downstream check sets reason 4 through pick. That leaves code at 0 when the
            // upstream check or an earlier opening has already succeeded.
            if (WaterLevelCheck.checkClearance(
                    maxBeam, opening.getDownstream(), context.startLeg.getHeight(),
                    context.options.clearance))
            {
                // Movable bridges are passed at the arrival time. Other bridges need an allowed
                // time within the horizon, and the option's time is the arrival time plus the
                // delay found.
                if (bridge.isMovable())
                {
                    Option rr = new Option();
                    addRecord(rr, cost, bridge, i, maxBeam.getValue());
                    if ((code == 0) && (compareRecords(partial, rr) <= 0))
                    {
                        // the known passage is at least as good
                    }
                    else
                    {
                        partial.add(rr);
                        code = 0;
                    }
                }
                else
                {
                    // the allowed time is looked up once per bridge
                    if (counter == 0)
                    {
                        // counter only guards this call. If no slot is found, every later opening
                        // that reaches this point also gets reason 6.
                        slot = bridge.findAllowedTime(
                            verdict, delay, cost, context.options.horizon,
                            context.startLeg.isInland());
                        counter = 1;
                    }
                    if (slot)
                    {
                        Option rr = new Option();
                        addTimedRecord(
                            rr,
                            cost,
                            bridge,
                            i,
                            maxBeam.getValue(),
                            verdict,
                            delay.getValue(),
                            context.options.horizon);
                        if ((code == 0) && (compareRecords(partial, rr) <= 0))
                        {
                            // the known passage is at least as good
                        }
                        else
                        {
                            partial.add(rr);
                            code = 0;
                        }
                    }
                    else
                    {
                        code = pick(code, 6);
                    }
                }
            }
            else
            {
                code = pick(code, 4);
            }
            i++;
        }
        return code;
    }

    /**
     * Checks the openings of a fixed structure and keeps the best passage in partial.
     * @return 0 on success, otherwise a reason code
     */
    private int checkChannels(Option partial, long cost, FixedStructure channel)
    {
        // Runs the same checks as for barriers but without an operability test. The beam is
        // compared with the opening's getMaxDraft value, and the level checks use its lower and
        // upper points.
        int count = channel.openingCount();
        int code = -1;
        int i = 0;
        while (i < count)
        {
            FixedStructure.Opening opening = channel.getOpening(i);
            if (context.startLeg.getBeam() > opening.getMaxDraft())
            {
                code = pick(code, 2);
                i++;
                continue;
            }

            if (!WaterLevelCheck.clearsHeight(context.startLeg.getDraught(), opening.getLowerPoint()))
            {
                code = pick(code, 3);
                i++;
                continue;
            }

            FloatValue maxBeam = new FloatValue();
            if (!WaterLevelCheck.checkClearance(
                    maxBeam, opening.getUpperPoint(), context.startLeg.getHeight(),
                    context.options.clearance))
            {
                code = pick(code, 4);
                i++;
                continue;
            }

            Option rr = new Option();
            addRecord(rr, cost, channel, i, maxBeam.getValue());
            if ((code == 0) && (compareRecords(partial, rr) <= 0))
            {
                // the known passage is at least as good
            }
            else
            {
                partial.add(rr);
                code = 0;
            }
            i++;
        }
        return code;
    }

    /**
     * Checks a regulation when it applies at the given time.
     */
    private int checkConstraint(LongValue cost, Regulation2 constraint)
    {
         // The regulation is evaluated at the clock's time. A rank other than 0 means it does not
         // apply then, and it is allowed. The clock is only read here.
         if (constraint.getRank(cost.getValue()) == 0)
        {
            return checkRestriction(constraint);
        }
        return 0;
    }

    /**
     * Checks the chambers of a lock and keeps the best passage in partial.
     * @return 0 on success, otherwise a reason code
     */
    private int checkLocks(Option partial, long cost, Lock channel)
    {
        // Reason codes are 2 for the width limit, 5 for length, 3 for any of the three level
        // points, 4 for exit clearance, 6 when no allowed time is found, and 0 for success.
        ParkingDecision verdict = new ParkingDecision();
        DoubleValue delay = new DoubleValue();
        int count = channel.getChamberCount();
        int code = -1;
        int counter = 0;
        boolean slot = false;
        int i = 0;
        while (i < count)
        {
            Lock.LockChamber chamber = channel.getChamber(i);
            // The width limit is the lower of the chamber's max depth and headroom fields.
            float maxHeight = Math.min(chamber.getMaxDepth(), chamber.getHeadroom());
            if (context.startLeg.getBeam() > maxHeight)
            {
                code = pick(code, 2);
                i++;
                continue;
            }
            float maxDraught = chamber.getMinWidth();
            // The length limit is the min width field; a double gate is also limited by the max
            // width field.
            if (chamber.isDoubleGate())
            {
                maxDraught = Math.min(maxDraught, chamber.getMaxWidth());
            }
            if (context.startLeg.getLength() > maxDraught)
            {
                code = pick(code, 5);
                i++;
                continue;
            }
            if (!WaterLevelCheck.clearsHeight(context.startLeg.getDraught(), chamber.getUpperPoint()))
            {
                code = pick(code, 3);
                i++;
                continue;
            }
            if (!WaterLevelCheck.clearsHeight(context.startLeg.getDraught(), chamber.getMidPoint()))
            {
                code = pick(code, 3);
                i++;
                continue;
            }
            if (!WaterLevelCheck.clearsHeight(context.startLeg.getDraught(), chamber.getLowerPoint()))
            {
                code = pick(code, 3);
                i++;
                continue;
            }

            FloatValue maxBeam = new FloatValue();
            if (!WaterLevelCheck.checkClearance(
                    maxBeam,
                    chamber.getExitPoint(),
                    context.startLeg.getHeight(),
                    context.options.clearance))
            {
                code = pick(code, 4);
                i++;
                continue;
            }

            Option rr = new Option();
            // VHF-equipped locks are passed at the arrival time. Other locks wait for an allowed
            // time, looked up once per lock, and the delay is added to the option's time.
            if (channel.isVhfEquipped())
            {
                addRecord(rr, cost, channel, i, maxBeam.getValue());
            }
            else
            {
                // the allowed time is looked up once per lock
                if (counter == 0)
                {
                    slot = channel.findAllowedTime(
                            verdict,
                            delay,
                            cost,
                            context.options.horizon,
                            context.startLeg.isInland());
                    counter = 1;
                }

                if (slot)
                {
                    addTimedRecord(
                    		rr,
                            cost,
                            channel,
                            i,
                            maxBeam.getValue(),
                            verdict,
                            delay.getValue(),
                            context.options.horizon);
                }
                else
                {
                    code = pick(code, 6);
                    i++;
                    continue;
                }
            }
            // rr is compared only when a passage is already known; the first success is stored
            // without comparison.
            if ((code == 0) && (compareRecords(partial, rr) <= 0))
            {
                i++;
                continue;
            }
            partial.add(rr);
            code = 0;
            i++;
        }
        return code;
    }

    /**
     * Checks whether the vessel can pass an obstruction.
     * @return 0 on success, otherwise a reason code
     */
    private int checkObstacle(Candidate last, Option hint, NavigationMark obstacle)
    {
        // A section without a mark fails with reason 1.
        if (obstacle == null)
        {
            return 1;
        }
        int code = 0;
        // Every type other than bridge, lock and barrier is cast to FixedStructure, so a mark of
        // another class throws ClassCastException here. The arrival time passed on is the
        // candidate's stamp time.
        Obstruction.ObstructionType type = obstacle.getType();
        if (type == Obstruction.ObstructionType.BRIDGE)
        {
            Bridge bridge = (Bridge) obstacle;
            code = checkBridges(hint, last.getStamp().time, bridge);
            if (code != 0)
            {
                return code;
            }
        }
        else if (type == Obstruction.ObstructionType.LOCK)
        {
            Lock channel = (Lock) obstacle;
            code = checkLocks(hint, last.getStamp().time, channel);
            if (code != 0)
            {
                return code;
            }
        }
        else if (type == Obstruction.ObstructionType.BARRIER)
        {
            Barrier barrier = (Barrier) obstacle;
            code = checkBarriers(hint, last.getStamp().time, barrier);
            if (code != 0)
            {
                return code;
            }
        }
        else
        {
            FixedStructure channel = (FixedStructure) obstacle;
            code = checkChannels(hint, last.getStamp().time, channel);
            if (code != 0)
            {
                return code;
            }
        }
        return 0;
    }

    /**
     * Checks a regulation against the vessel and the direction of travel.
     * @return 0 when allowed, otherwise a reason code
     */
    private int checkRestriction(Regulation2 constraint)
    {
        // Only direction, shipping class and vessel size regulations can refuse, with codes 7, 8
        // and 9. Current, permit, VHF and unknown types always allow.
        int code = 0;

        switch (constraint.getType())
        {
            case CURRENT:
                code = 0;
                break;

            case DIRECTION:
                if (!headingMatches((DirectionRegulation) constraint))
                {
                    code = 7;
                }
                break;

            case PERMIT:
                code = 0;
                break;

            case SHIPPINGCLASS:
                if (!shipClassAllowed((ShippingClassRegulation) constraint))
                {
                    code = 8;
                }
                break;

            case VESSELSIZE:
                if (!vesselFits((VesselSizeRegulation) constraint))
                {
                    code = 9;
                }
                break;

            case VHFREPORT:
                code = 0;
                break;

            case VHFSECTOR:
                code = 0;
                break;

            default:
                code = 0;
                break;
        }
        return code;
    }

    private boolean headingMatches(DirectionRegulation constraint)
    {
        // Passes when the regulation's isOneWay flag equals the current sweep direction, so the
        // result depends on forward as set by sweepCost.
        return constraint.isOneWay() == forward;
    }

    private boolean shipClassAllowed(ShippingClassRegulation constraint)
    {
        // Inland vessels need bit 2 and others need bit 1. For example, a class value of 3 allows
        // both, while 1 allows only the non-inland vessel.
        int classFlag = context.startLeg.isInland() ? 2 : 1;
        return ((constraint.getShippingClass() & classFlag) == classFlag);
    }

    private boolean vesselFits(VesselSizeRegulation vessel)
    {
        // Each limit is inclusive: a dimension equal to the regulation's maximum still fits.
        Leg leg = context.startLeg;
        if (leg.getDraught() > vessel.getMaxDraught())
        {
            return false;
        }
        if (leg.getHeight() > vessel.getMaxHeight())
        {
            return false;
        }
        if (leg.getBeam() > vessel.getMaxBeam())
        {
            return false;
        }
        if (leg.getLength() > vessel.getMaxLength())
        {
            return false;
        }
        return true;
    }

    /**
     * Maps absolute distances to index ranges.
     */
    private void computeRange(IntValue first, IntValue last, Fairway reach, double offset, double tail)
    {
    	int iFirst = first.getValue();
        int iLast = last.getValue();
        int i;
        // Forward example with sections [0,10], [10,25], [25,40], offset 12 and tail 30: the first
        // section whose end exceeds 12 is index 1, and the last whose start is below 30 is index
        // 2. An offset of 0 starts at index 0, and a tail at or beyond the length ends at the last
        // section. A zero-length mark section lying exactly at offset or at tail falls outside the
        // range.
        if (offset <= tail)
        {
            i = 0;
            if (offset > 0.0)
            {
                while (i < reach.getSegmentCount())
                {
                    FairwaySection segment = reach.getSegment(i);
                    if (segment.getEndDistance() <= offset)
                    {
                        i++;
                        continue;
                    }
                    break;
                }
            }
            iFirst = i;
            i = reach.getSegmentCount() - 1;
            if (tail < reach.getLength())
            {
            	while (i >= 0)
                {
                    FairwaySection segment = reach.getSegment(i);
                    if (segment.getStartDistance() >= tail)
                    {
                        i--;
                        continue;
                    }
                    break;
                }
            }
            iLast = i;
        }
        else
        {
            // reverse order: iLast < iFirst
            i = reach.getSegmentCount() - 1;
            // Backward example on the same sections with offset 30 and tail 12: first is 2, whose
            // start 25 is below 30, and last is 1, the first section whose end exceeds 12. The
            // sweep then runs from 2 down to 1.
            if (offset < reach.getLength())
            {
                while ((reach.getSegment(i)).getStartDistance() >= offset)
                {
                    i--;
                }
            }
            iFirst = i;
            i = 0;
            if (tail > 0.0)
            {
                while ((reach.getSegment(i)).getEndDistance() <= tail)
                {
                    i++;
                }
            }
            iLast = i;
        }
        first.setValue(iFirst);
        last.setValue(iLast);
    }

    private void addTimedRecord(Option rr, long cost, NavigationMark channel, int position, float maxBeam, ParkingDecision verdict, double delay, int tasked)
    {
        // The passage time is the arrival time plus the delay found, and the parking decision
        // found with it is kept.
        rr.add((int) ((double) cost + delay), channel, position, maxBeam, verdict);
    }

    private void addRecord(Option rr, long cost, NavigationMark channel, int position, float maxBeam)
    {
        // Untimed passages get the arrival time and a fresh ParkingDecision.
        rr.add(cost, channel, position, maxBeam, new ParkingDecision());
    }

    /**
     * Sets the cost of a node and moves it to its place in the sorted list.
     * @return true if the node became the new head of the list
     */
    private boolean relax(SearchNode head, SearchNode backlog, double cost)
    {
        // The caller must pass a cost no higher than the node's old cost, on a sorted list, so the
        // node can only move toward the head. When it moves, it is unlinked and then placed in
        // front of head or before the first node with a larger cost. Its old predecessor has a
        // larger cost, so such a node always exists.
        backlog.cost = cost;
        if ((backlog != head) && !(cost >= backlog.prev.cost))
        {
            if (backlog.next != null)
            {
                backlog.next.prev = backlog.prev;
            }
            backlog.prev.next = backlog.next;
            if (cost < head.cost)
            {
                backlog.prev = null;
                backlog.next = head;
                head.prev = backlog;
                return true;
            }

            // Example: with list A(5), B(9), C(MAX), relaxing C to 7 unlinks C, finds 7 is not
            // below 5, walks to B(9) and inserts C before it, giving A, C, B. head is a local
            // copy, so the caller updates its own head when true is returned.
            while (head.next != null)
            {
                head = head.next;
                if (cost < head.cost)
                {
                    backlog.prev = head.prev;
                    head.prev.next = backlog;
                    backlog.next = head;
                    head.prev = backlog;
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Detaches the head from the rest of the list.
     */
    private SearchNode popNode(SearchNode head)
    {
        // Only the back link of the next node is cleared. The popped node keeps its next pointer,
        // which search reads to advance head.
        if (head.next != null)
        {
            head.next.prev = null;
        }
        return head;
    }

    /**
     * Adds the segments on the path ending at endpoint to the chart.
     */
    private void commit(SearchNode endpoint)
    {
        // Follows parent links from the goal node back to a node seeded from the goal point, which
        // has no parent and ends the walk. Each node's segment is added to the chart and marked
        // visited.
        RouteGraph route = context.graph;
        SearchNode iterator = endpoint;
        while (iterator != null)
        {
        	Segment candidate = iterator.candidate;
            chart.addSegment(candidate);
            candidate.visited = true;
            iterator = iterator.parent;
        }
        // After finish, start and end come from the first leg of segment 0 and the last leg of the
        // last segment; sweepCost gives every segment at least one leg.
        chart.finish();
        chart.setStart(chart.getSegment(0).getLeg(0));
        Segment lastSegment = chart.getSegment(chart.getSegmentCount() - 1);
        chart.setEnd(lastSegment.getLeg(lastSegment.getLegCount() - 1));
    }

    /**
     * Plans the legs point by point between two cursors on the fairway.
     */
    private boolean sweepRange(Candidate via, BoundingBox bounds, Segment leg, Cursor window, Cursor hint, int attributes)
    {
        // position starts at the window's point, and each step plans from it to the next vertex.
        // On the last step the hint's own point replaces the vertex at hint.index, so the sweep
        // ends exactly at the cursor.
        Fairway reach = leg.stop;
        Footprint position = window.point;
        Footprint target = null;
        double score = 0.0;
        if (window.offset < hint.offset)
        {
            int i = window.index;
            while (i <= hint.index)
            {
                target = (i == hint.index) ? hint.point : reach.getPoint(i);
                Projection convergence = new Projection(goalEnd, startEnd, target);
                // score is the change in getHeading between consecutive points, taken in the
                // direction of travel. The target's getHeading value also becomes the leg's
                // offset.
                score = target.getHeading() - position.getHeading();

                // Forward travel uses the point's X origin, width and rotation. Backward travel
                // uses the Y origin, height and scale, the same pairing search uses when it seeds
                // the candidate.
                float scale = forward ? target.getRotation() : -target.getRotation();
                int outcome = context.planWithTime(
                    via,
                    bounds,
                    convergence,
                    target.getOriginX(),
                    target.getWidth(),
                    scale,
                    score,
                    false);
                // A failed step abandons the range; legs already added to the segment stay.
                if (outcome != NodeLabel.REACHED)
                {
                    return false;
                }
                // One leg is added per planned point, carrying the attributes code handed over by
                // sweepSpan.
                buildResult(via, bounds, leg, target.getHeading(), attributes);
                i++;
                position = target;
            }
        }
        else
        {
            int i = window.index;
            while (i >= hint.index)
            {
                target = (i == hint.index) ? hint.point : reach.getPoint(i);
                Projection convergence = new Projection(goalEnd, startEnd, target);
                score = position.getHeading() - target.getHeading();

                float scale = forward ? target.getScale() : -target.getScale();
                int outcome = context.planWithTime(
                    via,
                    bounds,
                    convergence,
                    target.getOriginY(),
                    target.getHeight(),
                    scale,
                    score,
                    false);
                if (outcome != NodeLabel.REACHED)
                {
                    return false;
                }
                buildResult(via, bounds, leg, target.getHeading(), attributes);
                i--;
                position = target;
            }
        }
        return true;
    }

    /**
     * Plans one fairway section. A section of zero length holds an obstruction;
     * otherwise its regulations are checked and the legs are planned on copies
     * that replace the originals only on success.
     */
    private boolean sweepSpan(Candidate via, BoundingBox bounds, Segment leg, FairwaySection section, Cursor window, Cursor hint)
    {
        int code = 0;
        // A zero-length section carries a mark instead of geometry. The passage check's code is
        // stored on the leg; a mark the vessel cannot pass (code above 0) makes the fairway unusable.
        if (section.getStartDistance() == section.getEndDistance())
        {
            Option timing = new Option();
            code = checkObstacle(via, timing, section.getMark());
            // The last leg always exists because sweepCost adds one before the first section. If
            // that leg already carries a timing, a new leg is added with the tip's cost as its
            // offset, so each mark gets its own leg.
            PlannedLeg tip = leg.legs.get(leg.legs.size() - 1);
            if (tip.timing != null)
            {
                tip = buildResult(via, bounds, leg, tip.cost, -1);
            }
            tip.setTiming(section.getMark(), timing.time, timing.time, timing.index, code);
            return code <= 0;
        }
        // The clock starts at the candidate's arrival time, and every regulation of the section is
        // judged at that time.
        LongValue clock = new LongValue(via.getStamp().time);
        int count = section.getItemCount();
        int i = 0;
        while (i < count)
        {
            // The first refusal's code is kept and handed to sweepRange as the attributes of the
            // planned legs, so a later allowing regulation does not clear it.
            code = (code != 0) ? code : checkConstraint(clock, section.getItem(i));
            i++;
        }
        // Planning runs on copies of the candidate and the bounds. Only when the whole range
        // succeeds do they, and the window cursor, take the new state, so a refused section leaves
        // the caller's state as it was.
        Candidate next = new Candidate(via, clock.getValue());
        BoundingBox nextBounds = new BoundingBox(bounds);
        if (!sweepRange(next, nextBounds, leg, window, hint, code))
        {
            return false;
        }
        window.copyFrom(hint);
        via.copyFrom(next);
        bounds.copyFrom(nextBounds);
        return true;
    }

    /**
     * Searches from the goal end's fairway over the junctions until the start
     * end's fairway is reached.
     * @param target receives the time of the result
     * @return true when a route was found
     */
    private boolean search(TimePoint target)
    {
        // The search runs from the goal end's fairway (destination) toward the start end's fairway
        // (origin); offset and tail are the two ends' distances along them.
        Fairway destination = goalEnd.getStop();
        double offset = goalEnd.getDistance();
        Fairway origin = startEnd.getStop();
        double tail = startEnd.getDistance();

        int totalNodes = network.junctionCount();
        // Junction orders index this array and must run from 0 to totalNodes-1; the extra last
        // slot is the goal node.
        SearchNode[] nodes = new SearchNode[totalNodes + 1];
        int i = 0;
        while (i < totalNodes)
        {
            Junction region = network.getJunction(i);
            nodes[region.getOrder()] = new SearchNode();
            nodes[region.getOrder()].junction = region;
            i++;
        }
        // the last node stands for the goal
        nodes[nodes.length - 1] = new SearchNode();
        nodes[nodes.length - 1].junction = null;

        // link all nodes into one list
        i = 0;
        // All nodes start linked in array order. With every cost at Float.MAX_VALUE, the list is
        // already sorted.
        SearchNode head = nodes[i];
        SearchNode walker = head;
        int nodeCount = nodes.length;
    	while (i < nodeCount)
        {
            walker.next = (i < nodeCount - 1) ? nodes[i + 1] : null;
            walker.prev = (i > 0) ? nodes[i - 1] : null;
            walker.parent = null;
            walker.candidate = null;
            walker.cost = Float.MAX_VALUE;
            walker = walker.next;
            i++;
        }

        head.prev = null;
        nodes[nodeCount - 1].next = null;

        // Indexed by fairway rank; a non-null entry means the fairway is no longer expanded from a
        // junction.
        Segment[] segments = new Segment[network.reachCount()];
    	IntValue offOut = new IntValue(0);

    	// interpolateAt reports through offOut the point index used below to build the cursors at
    	// both ends; offOut is reset before the second call.
    	headPoint = destination.interpolateAt(offOut, offset);
        int positionIn = offOut.getValue();

        offOut.setValue(0);
        tailPoint = origin.interpolateAt(offOut, tail);
        int positionOut = offOut.getValue();

        Projection callback = new Projection(goalEnd, startEnd, headPoint);

        // towards the start of the destination fairway
        Segment entry = newCandidate(destination);
    	// The first seed plans backward toward offset 0, so it uses the Y origin, height and
    	// scale. target is handed to the candidate as its time point.
    	Candidate scratch = new Candidate(
                headPoint.getOriginY(),
                headPoint.getHeight(),
                headPoint.getScale(),
                headPoint.getCoordinate(),
                headPoint.getPosition(),
                target);
        // This single BoundingBox is passed through every plan and sweep of the search.
        BoundingBox bounds = new BoundingBox();

        int result = context.planSegment(
            scratch, bounds, callback, false);

        if (result == NodeLabel.REACHED)
        {
            // getRegion is the junction at offset 0, which this backward sweep reaches. Seeded
            // nodes have no parent node.
            SearchNode node = nodes[destination.getRegion().getOrder()];
            double score = sweepCost(scratch, bounds, entry,
                new Cursor(offset, headPoint, positionIn),
                new Cursor(0.0, destination.getPoint(0), 0));
            if (score < node.cost)
            {
                head = relax(head, node, score) ? node : head;
                node.parent = null;
                node.candidate = entry;
                node.via = scratch.getPath();
                // The node keeps the path and time reached; expanding the node later restores them
                // into scratch.
                node.history.assign(scratch.getStamp());
            }
    	}

        // towards the end of the destination fairway
        entry = newCandidate(destination);
    	// The first sweep advanced scratch, so it is reset to the goal point, this time with the
    	// forward components.
    	scratch.update(
                headPoint.getOriginX(),
                headPoint.getWidth(),
                headPoint.getRotation(),
                headPoint.getCoordinate(),
                headPoint.getPosition(),
                target);
        result = context.planSegment(
            scratch,
            bounds,
            callback,
            false);
        if (result == NodeLabel.REACHED)
        {
            // getZone is the junction at the fairway's far end. A fairway with the same junction
            // at both ends keeps the cheaper of the two seeds.
            SearchNode node = nodes[destination.getZone().getOrder()];
            // Forward cursors start one index above the backward ones, matching the sweepRange
            // loop, and end at the last point at the fairway's length.
            double score = sweepCost(scratch, bounds, entry,
                new Cursor(offset, headPoint, positionIn + 1),
                new Cursor(destination.getLength(), destination.getPoint(destination.getPointCount() - 1), destination.getPointCount() - 1));
            if (score < node.cost)
            {
                if (relax(head, node, score))
                {
                    head = node;
                }
                node.parent = null;
                node.candidate = entry;
                node.via = scratch.getPath();
                node.history.assign(scratch.getStamp());
            }
        }

        // marker is a segment without a fairway, used only to block the destination fairway in
        // segments.
        Segment marker = new Segment(null);
        // When both ends lie on one fairway, the direct sweep between them is offered to the goal
        // node in whichever direction leads from offset to tail. This fairway is left unclaimed in
        // segments, so it can also be reached through junctions.
        if (destination == origin)
    	{
            // both ends lie on the same fairway
            entry = newCandidate(destination);
        	float componentX;
        	float componentY;
        	float scaleY;

        	if (offset < tail)
            {
                componentX = headPoint.getOriginX();
                componentY = headPoint.getWidth();
                scaleY = headPoint.getRotation();
            }
            else
            {
                componentX = headPoint.getOriginY();
                componentY = headPoint.getHeight();
                scaleY = headPoint.getScale();
            }
    	    scratch.update(
                    componentX,
                    componentY,
                    scaleY,
                    headPoint.getCoordinate(),
                    headPoint.getPosition(),
                    target);
            result = context.planSegment(
                scratch,
                bounds,
                callback,
                false);
            if (result == NodeLabel.REACHED)
            {
                Cursor c;
                Cursor hint;

                if (offset <= tail)
                {
                    c = new Cursor(offset, headPoint, positionIn + 1);
                    hint = new Cursor(tail, tailPoint, positionOut + 1);
                }
                else
                {
                    c = new Cursor(offset, headPoint, positionIn);
                    hint = new Cursor(tail, tailPoint, positionOut);
                }

                double score1 = sweepCost(scratch, bounds, entry, c, hint);
                if (score1 < nodes[nodeCount - 1].cost)
                {
                    SearchNode walker1 = nodes[nodeCount - 1];
                    if (relax(head, walker1, score1))
                    {
                        head = walker1;
                    }
                    walker1.parent = null;
                    walker1.candidate = entry;
                    walker1.via = scratch.getPath();
                    walker1.history.assign(scratch.getStamp());
                }
            }
        }
        else
        {
            // the destination fairway is not expanded again
            segments[destination.getRank()] = marker;
        }

        // Each pass pops the cheapest node. An unreached head means no remaining node can be
        // reached, so the search fails. Popping the goal node ends the search, since every node
        // left costs at least as much.
        while (true)
        {
            // head moves to the popped node's next before any relax call in this pass.
            walker = popNode(head);
            head = head.next;
        	if (walker.cost == Float.MAX_VALUE)
            {
                return false;
            }
        	if (walker == nodes[nodeCount - 1])
            {
                commit(walker);
                target.assign(chart.getBestLeg().getAnchor());
                return true;
            }

            Junction localJunction = walker.junction;

            // Fairways are taken from the last index down. A fairway other than origin is claimed
            // in segments before it is planned, so it is swept from one junction only.
            i = localJunction.reachCount() - 1;
            while (i >= 0)
            {
                Fairway localFairway = localJunction.getReach(i);
                int rank = localFairway.getRank();
                if (segments[rank] == null)
                {
    	        	float componentX;
    	        	float componentY;
    	        	float scaleY;
                    Segment leg;
                    Cursor inner;
                    SearchNode nextNode;
                    Cursor outer;
                    if (localFairway != origin)
                    {
                        Junction farEnd;
                        // Leaving from the offset-0 junction sweeps forward from index 1 to the
                        // far end's last point. Leaving from the other junction sweeps backward
                        // from pointCount-2 to point 0. The start point itself is the window's
                        // point, so the first planned vertex is the next one.
                        if (localJunction == localFairway.getRegion())
                        {
                            inner = new Cursor(0.0, localFairway.getPoint(0), 1);
                            outer = new Cursor(localFairway.getLength(), localFairway.getPoint(localFairway.getPointCount() - 1), localFairway.getPointCount() - 1);
                            componentX = inner.point.getOriginX();
                            componentY = inner.point.getWidth();
                            scaleY = inner.point.getRotation();
                            farEnd = localFairway.getZone();
                        }
                        else
                        {
                            inner = new Cursor(localFairway.getLength(), localFairway.getPoint(localFairway.getPointCount() - 1), localFairway.getPointCount() - 2);
                            outer = new Cursor(0.0, localFairway.getPoint(0), 0);
                            componentX = inner.point.getOriginY();
                            componentY = inner.point.getHeight();
                            scaleY = inner.point.getScale();
                            farEnd = localFairway.getRegion();
                        }
                        nextNode = nodes[farEnd.getOrder()];
                        leg = segments[rank] = newCandidate(localFairway);
                    }
                    else
                    {
                        // the origin fairway leads to the goal
                        if (localJunction == localFairway.getRegion())
                        {
                            // On the origin fairway the sweep stops at the start end's point
                            // instead of the far junction, and the goal node is the target. This
                            // fairway is never claimed, so both of its junctions can try it.
                            inner = new Cursor(0.0, localFairway.getPoint(0), 1);
                            outer = new Cursor(tail, tailPoint, positionOut + 1);
                            componentX = inner.point.getOriginX();
                            componentY = inner.point.getWidth();
                            scaleY = inner.point.getRotation();
                        }
                        else
                        {
                            inner = new Cursor(localFairway.getLength(), localFairway.getPoint(localFairway.getPointCount() - 1), localFairway.getPointCount() - 2);
                            outer = new Cursor(tail, tailPoint, positionOut);
                            componentX = inner.point.getOriginY();
                            componentY = inner.point.getHeight();
                            scaleY = inner.point.getScale();
                        }
                        leg = newCandidate(localFairway);
                        nextNode = nodes[nodeCount - 1];
                    }

                    Projection convergence = new Projection(goalEnd, startEnd, inner.point);
                    // scratch is reset to the popped node's stored time and path before planning,
                    // because every earlier sweep left its own state in it.
                    scratch.updateWithPath(
                            componentX,
                            componentY,
                            scaleY,
                            inner.point.getCoordinate(),
                            inner.point.getPosition(),
                            walker.history,
                            walker.via);
                    // planStep must reach the fairway's first point before the fairway is swept;
                    // otherwise the fairway is skipped from this junction.
                    int outcome = context.planStep(bounds, scratch, convergence, false);
                    if (outcome == NodeLabel.REACHED)
                    {
                        // The far node is updated only when the new total is lower. Its parent
                        // becomes the popped node, which commit later follows.
                        double score = sweepCost(scratch, bounds, leg, inner, outer);
                        if (score < nextNode.cost)
                        {
                            SearchNode walker1 = nextNode;
                            if (relax(head, walker1, score))
                            {
                                head = walker1;
                            }
                            walker1.parent = walker;
                            walker1.candidate = leg;
                            walker1.via = scratch.getPath();
                            walker1.history.assign(scratch.getStamp());
                        }
                    }
                }
                i--;
            }
        }
    }

    /**
     * Keeps a success code once one was found, otherwise takes the new reason.
     */
    private int pick(int current, int extra)
    {
      // Example: -1 followed by 2 gives 2, and then 3 gives 3, so the latest reason wins. Once 0
      // is set, every later reason returns 0.
      return (current != 0) ? extra : current;
    }

    /**
     * Runs the search; the outcome is stored in decision.
     */
    RouteSearch(BooleanValue decision, TimePoint target, Chart chart, RoutePlanTask context, WaterwayNetwork network)
    {
        // The whole search runs inside the constructor. Besides the result flag, its effects are
        // the filled chart, the candidates list and target.
        super();
        this.chart = chart;
        this.context = context;
        startEnd = chart.getStartEnd();
        goalEnd = chart.getGoalEnd();
        pending = null;
        candidates = new ArrayList<Segment>();
        headPoint = null;
        this.network = network;
        decision.setValue(search(target));
    }

    /**
     * @return true when a route was found
     */
    static boolean findRoute(TimePoint target, Chart chart, RoutePlanTask context, WaterwayNetwork network)
    {
        // The search object is used only for its constructor's effects: the chart is filled and
        // target is set when a route is found.
        BooleanValue decision = new BooleanValue(false);
        new RouteSearch(decision, target, chart, context, network);
        return decision.getValue();
    }
}
