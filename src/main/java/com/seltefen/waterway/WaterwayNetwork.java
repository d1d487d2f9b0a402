package com.seltefen.waterway;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.seltefen.chart.GeodeticCalibration;
import com.seltefen.doc.values.DoubleValue;
import com.seltefen.doc.values.IntValue;
import com.seltefen.purchase.ActivationManager;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.GeometryUtils;
import com.seltefen.util.Ipv4Address;
import com.seltefen.util.LatLong;
import com.seltefen.util.ResultCode;
import com.seltefen.util.Vec3;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.UUID;

/**
 * WaterwayNetwork holds the features, reaches, junctions and elements of a waterway network.
 * <p/>
 * This is a singleton object, call createFromContext, createOrGet or recreate to make an instance,
 * which you can then access with the static getInstance method.
 */
public class WaterwayNetwork
{
    /**
     * Result of findNearest. position is the distance along reach, and distance is the straight
     * distance from the target.
     */
    public class NearestHit
    {
        public Fairway reach;
        public double position;
        public double distance;
    }
    
    /**
     * The format version is read with getInt from this same buffer after the signature check, so
     * this size has to cover the signature and those 4 bytes.
     */
    private static final int signatureSize = 28;
    static final String SIGNATURE = "Veldmar Waterway Network";
    private static final Ipv4Address VERSION_1 = new Ipv4Address(1, 0, 0, 1);
    private static final Ipv4Address VERSION_2 = new Ipv4Address(2, 0, 0, 1);
    private static final Ipv4Address VERSION_3 = new Ipv4Address(3, 0, 0, 1);
    
    /**
     * Read and written only through the synchronized static methods. It stays null until one of
     * the create methods runs.
     */
    private static WaterwayNetwork instance = null;
    
    /**
     * True from construction until the load task finishes or is cancelled.
     */
    private boolean loading;
    
    /**
     * May be null, in which case loading finishes without sending a message.
     */
    private Handler handler;
    
    /**
     * Holds a list of {@link com.seltefen.waterway.Feature Features} known to this network
     */
    private ArrayList<Feature> features;

    /**
     * Holds a list of routes known to this network
     */
    private ArrayList<Route> zones;
    
    /**
     * Holds a list of obstructions known to this network
     */
    private ArrayList<Obstruction> segments;

    /**
     * Holds a list of junctions connecting the reaches
     */
    private ArrayList<Junction> junctions;

    /**
     * Holds a list of reaches in the network
     */
    private ArrayList<Fairway> reaches;

    /**
     * Holds a list of all elements of the network
     */
    private ArrayList<NavigationMark> elements;
    
    /**
     * Loads the network file in the background.
     */
    private LoadTask loadTask;

    /**
     * @param path
     * @param handler
     */
    private WaterwayNetwork(String path, Handler handler)
    {
        this.handler = handler;
        
        features = new ArrayList<Feature>();
        
        zones = new ArrayList<Route>();
        
        segments = new ArrayList<Obstruction>();
        
        junctions = new ArrayList<Junction>();

        reaches = new ArrayList<Fairway>();

        elements = new ArrayList<NavigationMark>();

        // Set before the task starts, so isLoading() is already true when the constructor returns.
        loading = true;
        
        // Called last because the load task fills the lists created above.
        startLoad(path);
    }
    
    public void cancelLoading()
    {
        // Only while loading is loadTask still running. cancel(true) may interrupt the background
        // thread.
        if (loading)
            loadTask.cancel(true);
    }
    
    /**
     * called by loader to add a feature to the network
     *
     * @return the new feature
     */
    /*package*/ Feature addFeature(
        String name, String geoFeature, String ukLandsCode, String area, String note,
        String notificationArea, String noticeId,
        NavigationMark.Authority kind, String include, String elementName, String area2)
    {
        Feature element = new Feature(name, geoFeature, ukLandsCode, area, note, notificationArea, noticeId, kind, include, elementName, area2);
        features.add(element);
        return element;
    }
    
    /**
     * called by loader to add a {@link com.seltefen.waterway.Barrier} to the network
     *
     * @return the new barrier
     */
    /*package*/ Barrier addBarrier(
        UUID uuid,
        int reach,
        String displayName,
        String internalName,
        Vec3 position,
        Fairway npath,
        double distance,
        Boolean reverse,
        Feature feature,
        String internalNotes,
        String area,
        int parent,
        String noticeId,
        String challengeId,
        String notificationArea,
        String note,
        boolean heightSensitive,
        Barrier.BarrierType barrierType
        )
    {
        Barrier newBarrier = new Barrier(
            this,
            uuid,
            reach,
            displayName,
            internalName,
            position,
            npath,
            distance,
            reverse,
            feature,
            internalNotes,
            area,
            parent,
            noticeId,
            challengeId,
            notificationArea,
            note,
            heightSensitive,
            barrierType);

        // Every structure is added to both segments and elements. findElementIndex and getElement
        // work on elements only.
        segments.add(newBarrier);
        elements.add(newBarrier);

        return newBarrier;
    }
    
    /**
     * called by loader to add a {@link com.seltefen.waterway.Bridge} to the network
     * 
     * @return the new bridge
     */
    /*package*/ Bridge addBridge(
        UUID uuid,
        int reach,
        String displayName,
        String internalName,
        Vec3 position,
        Fairway npath,
        double distance,
        boolean reverse,
        Feature feature,
        String internalNotes,
        String area,
        int parent,
        String noticeId,
        String challengeId,
        String data,
        String note,
        String internalNotificationArea,
        ParkingDecision.ControlType control,
        ArrayList<RegulationPeriod> regulation,
        ArrayList<Regulation> totals,
        boolean heightSensitive)
    {
        Bridge bridge = new Bridge(this, uuid, reach, displayName, internalName, position, npath, distance, reverse, feature, internalNotes, area, parent, noticeId, challengeId, data, note, internalNotificationArea, control, regulation, totals, heightSensitive);

        segments.add(bridge);
        elements.add(bridge);

        return bridge;
    }

    /**
     * @param uuid
     * @param name
     * @param reverse
     *
     * @return the added route
     */
    /*package*/ Route addZone(UUID uuid, String name, boolean reverse)
    {
        Route newZone = new Route(uuid, name, reverse);
        zones.add(newZone);
        return newZone;
    }

    /**
     * called by loader to add a {@link com.seltefen.waterway.FixedStructure} to the network
     * 
     * @return the new fixed structure
     */
    /*package*/ FixedStructure addWeir(
        UUID uuid,
        int reach,
        String displayName,
        String internalName,
        Vec3 position,
        Fairway npath,
        double distance, 
        boolean reverse,
        Feature feature,
        String internalNotes,
        String area,
        int parent,
        String noticeId,
        String challengeId,
        String notificationArea,
        String note,
        FixedStructure.StructureKind weirSpillway)
    {
        FixedStructure weir = new FixedStructure(this, uuid, reach, displayName, internalName, position, npath, distance, reverse, feature, internalNotes, area, parent, noticeId, challengeId, notificationArea, note, weirSpillway);
        segments.add(weir);
        elements.add(weir);

        return weir;
    }

    /**
     * called by loader to add a {@link com.seltefen.waterway.Lock} to the network
     * 
     * @return the new {@link com.seltefen.waterway.Lock}
     */
    /*package*/ Lock addLock(
        UUID uuid,
        int reach,
        String displayName,
        String internalName,
        Vec3 position,
        Fairway npath,
        double distance, 
        boolean reverse,
        Feature feature,
        String internalNotes,
        String area,
        int parent,
        String noticeId,
        String challengeId,
        String notificationArea,
        String note,
        String data,
        ParkingDecision.ControlType control,
        ArrayList<RegulationPeriod> regulation,
        ArrayList<Regulation> total,
        float maxDraft,
        boolean heightSensitive
        )
    {
        Lock lock = new Lock(this, uuid, reach, displayName, internalName, position, npath, distance, reverse, feature, internalNotes, area, parent, noticeId, challengeId, notificationArea, note, data, control, regulation, total, maxDraft, heightSensitive);
        segments.add(lock);
        elements.add(lock);

        return lock;
    }

    /**
     * called by loader to add a {@link com.seltefen.waterway.Junction} to the network
     * 
     * @param uuid
     * @param order
     * @param position
     * 
     * @return the new {@link com.seltefen.waterway.Junction}
     */
    /*package*/ Junction addJunction(UUID uuid, int order, Vec3 position)
    {
        Junction junction = new Junction(uuid, order, position);
        junctions.add(junction);
        return junction;
    }
    
    /**
     * called by loader to add a {@link com.seltefen.waterway.ShipTunnel} to the network
     * 
     * @return the new {@link com.seltefen.waterway.ShipTunnel}
     */
    /*package*/ ShipTunnel addShipTunnel(
        UUID uuid,
        int reach,
        String displayName,
        String internalName,
        Vec3 position,
        Fairway npath,
        double distance, 
        boolean reverse,
        Feature feature,
        String internalNotes,
        String area,
        int parent,
        String noticeId,
        String challengeId,
        String notificationArea,
        String note,
        String data,
        ParkingDecision.ControlType control,
        ArrayList<RegulationPeriod> regulation,
        ArrayList<Regulation> total
        )
    {
        ShipTunnel basin = new ShipTunnel(this, uuid, reach, displayName, internalName, position, npath, distance, reverse, feature, internalNotes, area, parent, noticeId, challengeId, notificationArea, note, data, control, regulation, total);
        elements.add(basin);
        segments.add(basin);
        return basin;
    }

    /**
     * called by loader to add a {@link com.seltefen.waterway.NonPhysicalBarrier} to the network
     * 
     * @return the new {@link com.seltefen.waterway.NonPhysicalBarrier}
     */
    /*package*/ NonPhysicalBarrier addNonPhysicalBarrier(
        UUID uuid,
        int reach,
        String displayName,
        String internalName,
        Vec3 position,
        Fairway npath,
        double distance, 
        boolean reverse,
        Feature feature,
        String internalNotes,
        String area,
        int parent,
        String noticeId,
        String challengeId,
        String notificationArea,
        String note,
        String data,
        ParkingDecision.ControlType control,
        ArrayList<RegulationPeriod> regulation,
        ArrayList<Regulation> total,
        NonPhysicalBarrier.TrafficDirection trafficDirection)
    {
        NonPhysicalBarrier gauge = new NonPhysicalBarrier(this, uuid, reach, displayName, internalName, position, npath, distance, reverse, feature, internalNotes, area, parent, noticeId, challengeId, notificationArea, note, data, control, regulation, total, trafficDirection);
        elements.add(gauge);
        segments.add(gauge);
        return gauge;
    }
    
    /**
     * Add a reach and register it with both of its junctions
     *
     * @param uuid a UUID for this reach
     * @param from the from {@link com.seltefen.waterway.Junction}
     * @param to the to {@link com.seltefen.waterway.Junction}
     *
     * @return the new {@link com.seltefen.waterway.Fairway} added
     */
    /*package*/ Fairway addReach(UUID uuid, int alternateReach, Junction from, Junction to, Vec3 center, double halfDepth, double halfWidth, String name, RegionFlags.Region2 region)
    {
        // The reach is registered with both junctions. If from and to are the same junction, that
        // junction lists the reach twice.
        Fairway reach = new Fairway(uuid, alternateReach, from, to, center, halfDepth, halfWidth, name, region);
        reaches.add(reach);
        from.addReach(reach);
        to.addReach(reach);
        return reach;
    }
    
    /** 
     * Search for a feature with a matching type and name
     * @param type
     * @param name
     * @return the index of the feature, or -1 if not found
     */
    public int indexOfFeature(NavigationMark.Authority type, String name)
    {
        // Returns the first match only. A null name never matches.
        for (int i = 0; i < features.size(); i++)
            if ((features.get(i).authority == type) && features.get(i).name.equals(name))
                return i;
        return -1;
    }

    /**
     * Find the {@link com.seltefen.waterway.Fairway} nearest the given lat/long
     * 
     * @param target the target lat/long to search for
     * @return the nearest reach, the position along it and the distance to it
     */
    public NearestHit findNearest(LatLong target)
    {
        NearestHit hit = new NearestHit();
        hit.reach = null;
        hit.position = 0;
        // 1e32 means no hit yet, so the first segment tested always wins. If no reach passes the
        // bounding test, the result keeps reach null and this distance.
        hit.distance = 1e32;
        Vec3 posv = GeodeticCalibration.latLonToEcef(target);
        DoubleValue f = new DoubleValue();
        for (int i = reaches.size() - 1; i >= 0; i--)
        {
            Fairway n = reaches.get(i);
            // Skips a reach unless the target lies within getDepth() plus the best distance so far
            // of the reach's getPosition(), treating getDepth() as a bounding radius. Squares are
            // compared to avoid a square root. Example: best 100, depth 50, centre 200 away gives
            // 40000 against 22500, so the reach is skipped.
            if (GeometryUtils.distanceSquared(posv, n.getPosition()) < GeometryUtils.square(n.getDepth() + hit.distance))
            {
                // Walks the nodes backwards, pairing each node with the one after it, so every
                // consecutive pair is tested once as a segment. A reach with a single node has no
                // segment and never becomes the hit.
                FairwayNode p1n = n.getNode(n.getNodeCount() - 1);
                for (int j = n.getNodeCount() - 2; j >= 0; j--)
                {
                    FairwayNode p0n = n.getNode(j);
                    double d = GeometryUtils.distanceToSegment(p0n.getPosition(), p1n.getPosition(), posv, f);
                    if (d < hit.distance)
                    {
                        // f receives the fraction along the segment from p0n to p1n, which maps
                        // the hit onto the nodes' along-reach distances. Example: node distances
                        // 300 and 500 with f = 0.25 give position 350.
                        hit.position = GeometryUtils.lerp(p0n.getDistance(), p1n.getDistance(), f.getValue());
                        hit.reach = n;
                        hit.distance = d;
                    }
                    p1n = p0n;
                }
            }
        }
        return hit;
    }

    /**
     * @param uuid
     * @param result receives the index of the reach
     * @return true if found
     */
    public boolean findReachIndex(UUID uuid, IntValue result)
    {
        // UUIDs are matched with compareTo, and the first match wins. result is left unchanged
        // when nothing is found.
        for (int i = 0; i < reaches.size(); i++)
            if (reaches.get(i).getUuid().compareTo(uuid) == 0)
            {
                result.setValue(i);
                return true;
            }
        return false;
    }

    /**
     * @param uuid
     * @param result receives the index of the element
     * @return true if found
     */
    public boolean findElementIndex(UUID uuid, IntValue result)
    {
        // result is an index into elements, and is left unchanged when nothing is found.
        for (int i = 0; i < elements.size(); i++)
            if (elements.get(i).getUuid().compareTo(uuid) == 0)
            {
                result.setValue(i);
                return true;
            }
        return false;
    }
    
    /**
     * @return the static network, or null if none was created
     */
    public synchronized static WaterwayNetwork getInstance()
    {
        // Null until createFromContext, createOrGet or recreate has run.
        return instance;
    }

    /**
     * Construct the network from a supplied android context, if it does not exist yet.
     * 
     * @param context
     * @return the network
     */
    public synchronized static WaterwayNetwork createFromContext(Context context)
    {
        // The context is used only on first creation. The handler is null, so no load message is
        // sent unless setHandler is called before loading ends.
        if (instance == null)
        {
            String fileName = ActivationManager.getInstance().getNetworkPath(context, true);
            instance = new WaterwayNetwork(fileName, null);
        }
        return instance;
    }
    
    /** Construct the only instance of the network from a supplied file
     * 
     * @param path
     * @param handler
     */
    public synchronized static WaterwayNetwork createOrGet(String path, Handler handler)
    {
        if (instance == null)
        {
            instance = new WaterwayNetwork(path, handler);
        }
        return instance;
    }
    
    /** Construct the only instance of the network from a supplied file, replacing any existing instance.
     * 
     * @param path
     * @param handler
     */
    public synchronized static WaterwayNetwork recreate(String path, Handler handler)
    {
        // Replaces the shared instance unconditionally. Callers that kept the earlier instance go
        // on using that object.
        instance = new WaterwayNetwork(path, handler);
        return instance;
    }
    
    /** Fetch feature i of this network
     * @param i
     * @return the feature
     */
    public Feature getFeature(int i)
    {
        return features.get(i);
    }
    
    /**
     * Fetch the number of stored features
     * @return the number of features in the network
     */
    public int featureCount()
    {
        return features.size();
    }

    /**
     * Get a junction using the supplied index
     * @param i the index of the junction
     * @return the junction with the given index
     */
    public Junction getJunction(int i)
    {
        return junctions.get(i);
    }

    /**
     * Fetch the count of {@link com.seltefen.waterway.Junction}s known to this network
     * @return the junction count
     */
    public int junctionCount()
    {
        return junctions.size();
    }
    
    /**
     * Get a reach using the supplied index
     * @param i index of the reach
     * @return the fairway with the given index
     */
    public Fairway getReach(int i)
    {
        return reaches.get(i);
    }

    /**
     * Fetches the count of reaches in this waterway
     * @return the reach count
     */
    public int reachCount()
    {
        return reaches.size();
    }
    
    /**
     * Fetch an element using the supplied index
     * @param i
     * @return the element
     */
    public NavigationMark getElement(int i)
    {
        return elements.get(i); 
    }
    
    /**
     * Fetch the count of elements known to this network
     * @return the network element count
     */
    public int elementCount()
    {
        return elements.size();
    }
    
    /**
     * @return true while the network is still loading
     */
    public boolean isLoading()
    {
        return loading;
    }
    
    private void startLoad(String path)
    {
        loadTask = new LoadTask(this, path);
        // Before API 11 executeOnExecutor does not exist. From API 11 plain execute() runs tasks
        // one at a time, so the thread pool is named to keep this load from queueing behind other
        // AsyncTasks.
        if (Build.VERSION.SDK_INT < 11)
            loadTask.execute();
        else
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * A handler set after loading has ended receives no load message.
     */
    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }
    

    private class LoadTask extends AsyncTask<Void, Integer, Boolean>
    {
        /**
         * Starts at 0. Each failure below overwrites it with its own code.
         */
        private ResultCode log = new ResultCode(0);
        private String path;
        private WaterwayNetwork owner;

        /**
         * Initializes the task.
         *     
         * @param path    the path of the network file to be read.
         */
        LoadTask(WaterwayNetwork owner, String path)
        {
            this.path = path;
            this.owner = owner;
        }

        /**
         * Opens the network file, and reads its content, without blocking the UI thread.
         */
        @Override
        protected Boolean doInBackground(Void... params)
        {
            FileInputStream fis = null;
            try
            {
                //open the file
                fis = new FileInputStream(path);
                FileChannel fc = fis.getChannel();

                //read the signature
                ByteBuffer buffer = DisplayUtils.readLeBuffer(fc, signatureSize);

                // A wrong signature stops the load before any version or content is read.
                if (!DisplayUtils.matchesAsciiTag(SIGNATURE, buffer))
                {
                    log.setCode(ResultCode.ER_FILEHEADER);
                    return false;
                }
                
                int formatVersion = buffer.getInt();
                Ipv4Address curVersion = new Ipv4Address(formatVersion);

                // Exact matches of the three known versions skip the range checks. Any other value
                // is rejected only if it is above VERSION_3 or below VERSION_1.
                if (curVersion.toPackedInt() != VERSION_1.toPackedInt() && curVersion.toPackedInt() != VERSION_2.toPackedInt()
                        && curVersion.toPackedInt() != VERSION_3.toPackedInt())
                {
                    // newer than the newest supported format
                    if (curVersion.compareOctets(VERSION_3) > 0)
                    {
                        log.setCode(ResultCode.ER_FILEVERSIONNEWER);
                        return false;
                    }
                    // older than the oldest supported format
                    if (curVersion.compareOctets(VERSION_1) < 0)
                    {
                        log.setCode(ResultCode.ER_FILEVERSIONUNSUPPORTED);
                        return false;
                    }
                }

                try
                {
                    // Versions up to and including VERSION_2 go to WWNetworkReader. Later
                    // accepted versions go to NetworkReader.
                    if (curVersion.compareOctets(VERSION_2) <= 0)
                        new WWNetworkReader(owner, this).read(fc, log);
                    else
                        new NetworkReader(owner, this).read(fc, log);
                }
                catch (OutOfMemoryError e)
                {
                    // Running out of memory can leave the lists partly filled by the reader. They
                    // are emptied so the network is not left half loaded, and code 6 is reported.
                    zones.clear();
                    segments.clear();
                    junctions.clear();
                    reaches.clear();
                    elements.clear();
                    features.clear();
                    e.printStackTrace();
                    log.setCode(6);
                    return false;
                }
                catch (StackOverflowError e)
                {
                    // Same handling as the OutOfMemoryError case.
                    zones.clear();
                    segments.clear();
                    junctions.clear();
                    reaches.clear();
                    elements.clear();
                    features.clear();
                    e.printStackTrace();
                    log.setCode(6);
                    return false;
                }
                if (log.getCode() != 0)
                    return false;
                
                //final stage - compute geometry
                for (int i = owner.reaches.size() - 1; i >= 0; i--)
                {
                    owner.reaches.get(i).computeGeometry();
                    if (isCancelled())
                        return false;
                }
            }
            catch (FileNotFoundException e)
            {
                // The error code is recorded here and the load reports failure.
                log.setCode(ResultCode.ER_FILENOTFOUND);
                return false;
            }
            catch (IOException e)
            {
                log.setCode(ResultCode.ER_FILEREAD);
                return false;
            }
            finally
            {
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (IOException e)
                    {
                        // A failed close overwrites any code set earlier in this method.
                        log.setCode(ResultCode.ER_FILECLOSE);
                    }
                }
            }
            return true;
        }

        /**
         * Runs on the UI thread instead of onPostExecute once the task is cancelled. result is
         * whatever doInBackground returned.
         */
        @Override
        protected void onCancelled(Boolean result)
        {
            finishCancel(result);
        }
        
        
        /**
         *
         * @param result
         */
        @Override
        protected void onPostExecute(Boolean result)
        {
            finishLoad(result);
        }
        
        
        /** Post loading things
         *
         * @param success
         */
        protected void finishLoad(Boolean success)
        {
            // Cleared on the UI thread whether or not the load succeeded. Message 110 goes out
            // only on success and only when a handler is set.
            loading = false;
            
            if (success && handler != null)
            {
                // tell the handler that the network has been loaded
                Message msg = Message.obtain();
                // 110 is the only message this class sends to the handler.
                msg.what = 110;
                handler.sendMessage(msg);
            }
        }
        
        /**
         * Post-Cancel things - tidy up after cancelation
         * @param success
         */
        protected void finishCancel(Boolean success)
        {
            loading = false;
        }
        
        @Override
        protected void onCancelled()
        {
            loading = false;
        }
    }
}
