/*
 * Shows live instrument readings in a swipeable pager of monitor fragments, refreshed once a
 * second from a bound StService. onStart binds the service, and the connection callback stores it
 * and starts a Timer. The timer's RefreshTask, while bound, sends a message to a Handler made in
 * onCreate, which passes the service to the current page's fragment through
 * ServiceListener.update. onStop cancels the timer and unbinds, so each visible period has its own
 * binding and timer. The inner pager adapter uses a stored app id to offer one page (position
 * monitor) or two (position and wind), and keeps fragment tags so the handler can find live
 * fragments.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltefen.instruments.monitors.PositionMonitorFragment;
import com.seltefen.instruments.monitors.ServiceListener;
import com.seltefen.instruments.monitors.WindMonitorFragment;
import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.services.StService;
import com.seltefen.settings.AppSettings;
import com.seltefen.util.CoordinateFormat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class InstrumentsFragmentActivity extends FragmentActivity {

    /**
     * Set as soon as bindService is requested, before the connection callback arrives; RefreshTask
     * checks it, and unbindFromService uses it so it never unbinds twice.
     */
    private boolean bound;
    private SharedPreferences preferences;
    /**
     * Coordinate style read from the stored integer code, falling back to the AFDEGMINSEC code
     * when nothing is stored.
     */
    private CoordinateFormat.FormatStyle positionFormat;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; the handler skips
     * updates while it is null.
     */
    protected StService service;
    /**
     * Null whenever no refresh task is scheduled; startTimer and onStop test and reset it.
     */
    private Timer timer;
    /**
     * Created in onCreate on the UI thread, so messages sent from the timer thread are handled on
     * that thread, where views may be touched.
     */
    private Handler handler;

    private ViewPager pager;
    private InstrumentsPagerAdapter pagerAdapter ;

    // Instrument fields
    private TextView cogView;
    private TextView cogSubView;
    private TextView sogView;
    private TextView sogSubView;
    private TextView sogUnitView;
    private TextView avgSogView;
    private TextView avgSogUnitView;
    private TextView ctsView;
    private TextView wpDtgView;
    private TextView wpDtgUnitView;
    private TextView etaView;
    private TextView etaDateView;
    private TextView ttg1View;
    private TextView ttg1UnitView;
    private TextView ttg2View;
    private TextView ttg2UnitView;
    private TextView latView;
    private TextView lonView;
    private TextView satView;
    private TextView timeSubView;
    private TextView timeView;
    private TextView dateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_instruments_fragment);
        pager = findViewById(R.id.pagerInstrumentMonitor);
        pagerAdapter = new InstrumentsPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        preferences=getSharedPreferences("Seltefen.DKW1800.Settings", Context.MODE_PRIVATE);
        positionFormat = CoordinateFormat.FormatStyle.fromCode(preferences.getInt("positionFormat", CoordinateFormat.FormatStyle.AFDEGMINSEC.getCode()));

        cogView = findViewById(R.id.InfoValueCog);
        cogSubView = findViewById(R.id.InfoValueCogSub);
        sogView = findViewById(R.id.InfoValueSog);
        sogSubView = findViewById(R.id.InfoValueSogSub);
        sogUnitView = findViewById(R.id.InfoValueSogUnit);
        avgSogView = findViewById(R.id.InfoValueAvgSog);
        avgSogUnitView = findViewById(R.id.InfoValueAvgSogUnit);
        ctsView = findViewById(R.id.InfoValueCts);
        wpDtgView = findViewById(R.id.InfoValueWPDtg);
        wpDtgUnitView = findViewById(R.id.InfoValueWPDtgUnit);
        etaView = findViewById(R.id.InfoValueEta);
        etaDateView = findViewById(R.id.InfoValueEtaDate);
        ttg1View  = findViewById(R.id.InfoValueTtg1);
        ttg1UnitView  = findViewById(R.id.InfoValueTtg1Unit);
        ttg2View  = findViewById(R.id.InfoValueTtg2);
        ttg2UnitView  = findViewById(R.id.InfoValueTtg2Unit);
        latView  = findViewById(R.id.InfoValueLat);
        lonView  = findViewById(R.id.InfoValueLon);
        satView  = findViewById(R.id.InfoValueSat);
        timeSubView  = findViewById(R.id.InfoValueTimeSub);
        timeView = findViewById(R.id.InfoValueTime);
        dateView = findViewById(R.id.InfoValueDate);
        // The handler has to exist before binding (onStart), because the connection callback
        // starts the timer whose task posts to this handler.
        initHandler();

        // Keeping the screen on is decided once per creation from the settings singleton; nothing
        // here clears the flag again.
        AppSettings settings = AppSettings.getInstance();
        if( settings.isPreventSleep()) {
            //--- Keep alive? ---//
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private  void bindToService() {
        Intent intent = new Intent(this, StService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later in
        // serviceConnection.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    private void unbindFromService() {
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
    }

    /**
     * A connect starts refreshing, while a disconnect only drops the reference: the timer keeps
     * sending messages, and the handler ignores them until a service is set again.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            StService.LocalBinder binder = (StService.LocalBinder)iBinder;
            service = binder.getService();
            Log.d("MAIN", "Service Bind complete");

            // One-second period: the first refresh fires at once (delay 0), then every 1000 ms.
            startTimer(1000);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }
    };

    private void startTimer(int interval) {
        // Only a connection without a running timer creates one, so a reconnect never schedules a
        // second refresh task.
        if(timer == null) {
            timer = new Timer();
            RefreshTask refreshTask = new RefreshTask();
            timer.scheduleAtFixedRate(refreshTask, 0, interval);
        }

        Log.d("MAIN", "Timer .. ");
    }

    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only sends a message instead of touching views
            // or fragments.
            if(bound) {
                Message msg = Message.obtain();
                // Code 2 is the only code the handler acts on; both sides must change together.
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    }

    private void initHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 2) {
                    if (service != null) {
                        // The pager position is mapped to an item kind, and getFragmentAt turns
                        // that kind back into a position to find the tag. With two pages, position
                        // 1 gives kind 1, a binary search for 1 in {0,1} gives 1, and the tag
                        // stored for position 1 is looked up.
                        int currentItem=pager.getCurrentItem();
                        int itemKind=pagerAdapter.getItemKind(currentItem);
                        // The cast requires every fragment the adapter creates to implement
                        // ServiceListener, otherwise it throws ClassCastException.
                        ServiceListener fr = (ServiceListener) pagerAdapter.getFragmentAt(itemKind);

                        // Null when no tag has been recorded for that position yet or the fragment
                        // manager no longer holds a fragment with that tag.
                        if(fr != null)
                            fr.update(service);
                        else
                            Log.d("FR", "Fragment is NULL");
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Binds on every start, as onStop unbinds, so the values keep refreshing after the screen
     * comes back from the background.
     */
    @Override
    protected void onStart() {
        super.onStart();
        bindToService();
    }

    @Override
    public void onStop() {
        //---- Clean up ----//
        if (timer != null) {
            // Cancelling first stops new refresh messages; nulling the field lets the next
            // connection build a fresh Timer, since a cancelled Timer cannot be scheduled again.
            timer.cancel();
            timer = null;
        }
        // Any exception from unbinding is ignored so that super.onStop still runs.
        try {
            unbindFromService();
        }
        catch(Exception exc) {
        }
        super.onStop();
    }

    /**
     * Pages are described by itemKinds, where kind 0 is the position monitor and any other kind
     * the wind monitor; fragmentTags maps a page position to the tag FragmentPagerAdapter gave its
     * fragment.
     */
    private class InstrumentsPagerAdapter extends FragmentPagerAdapter {

        private Context context;
        private FragmentManager fragmentManager;
        private Map<Integer, String> fragmentTags;
        private int[] itemKinds;
        private int fragmentCount;

        public InstrumentsPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            fragmentManager=fm;
            fragmentTags = new HashMap<Integer, String>();
            this.context=context;
            int appId = context.getResources().getInteger(R.integer.appid);
            // The resource app id is passed with the package name and a device id to the
            // activation manager, and the id it returns decides the page count below.
            int appid=ActivationManager.getInstance().getStoredInt(getPackageName(), DeviceId.getDeviceId2(context), appId);
            boolean isPro=false;

            // these app ids get the second monitor page
            if(appid==69633 || appid==102403)
                isPro=true;

            if(isPro)
                fragmentCount=2;
            else
                fragmentCount=1;

            // itemKinds is filled in ascending order, {0} or {0,1}, which the binary search in
            // getFragmentAt relies on.
            itemKinds=new int[fragmentCount];
            itemKinds[0]=0;
            if(fragmentCount > 1)
                itemKinds[1]=1;
        }

        @Override
        public int getCount() {
            return fragmentCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            if(itemKinds[position]==0)
                fragment=Fragment.instantiate(context, PositionMonitorFragment.class.getName(), null);
            else
                fragment=Fragment.instantiate(context, WindMonitorFragment.class.getName(), null);

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may hand back a fragment the FragmentManager restored instead of a new one
            // from getItem, so the tag is recorded on every call, keeping getFragmentAt working
            // after recreation.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                Fragment f = (Fragment) obj;
                String tag = f.getTag();
                fragmentTags.put(position, tag);
            }

            return obj;
        }

        public Fragment getFragmentAt(int position) {
            // Takes an item kind and finds its index in itemKinds; a kind not present gives a
            // negative index, for which no tag is stored, so null is returned.
            int pos=Arrays.binarySearch(itemKinds, position);
            String tag = fragmentTags.get(pos);
            if (tag == null)
                return null;
            return fragmentManager.findFragmentByTag(tag);
        }

        public int getItemKind(int position) {
            // A position outside 0..fragmentCount-1 throws ArrayIndexOutOfBoundsException.
            return itemKinds[position];
        }

    }
}
