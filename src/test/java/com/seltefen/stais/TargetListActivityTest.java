package com.seltefen.stais;

import static com.seltefen.services.ServiceTestSupport.await;
import static com.seltefen.services.ServiceTestSupport.nmea;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.seltefen.connection.Connection;
import com.seltefen.connection.ConnectionManager;
import com.seltefen.services.ServiceTestSupport;
import com.seltefen.services.StService;
import com.seltefen.stnmea.AisTarget;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.Ids;
import com.seltefen.util.UnitConverter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TargetListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StService service;

    @After
    public void stop() {
        if (service != null) service.onDestroy();
    }

    /** A UDP connection "AIS" that feeds the AIS device (2). */
    private Connection aisConnection() {
        ConnectionManager cm = ConnectionManager.create(app);
        cm.addUdpConnection("AIS", 10112);
        Connection ais = cm.findConnection("AIS");
        ais.addDevice(2);
        return ais;
    }

    /**
     * A position report and a two-part static report make one target east of 90°E with its name;
     * own ship's next fix gives CPA and TCPA. The target is 1' north and 0.3' east of a stationary
     * own ship, heading south at 10 kn: CPA 0.3' east (about 556 m), reached after 1' (about 361 s).
     * The list shows it by name, and a tap opens its detail window. AIS is a paid-tier input; the
     * test feeds the service's parser itself.
     */
    @Test
    public void aisReportsShowAsTargetWithNameCpaAndTcpa() throws Exception {
        Connection ais = aisConnection();
        ais.addDevice(1);
        service = ServiceTestSupport.start();
        String ownFix = nmea("GPRMC,101500,A,0115.000,N,10350.000,E,0.0,0.0,150624,,,A");
        service.parseNmeaSentence(ais, 0, ownFix);
        for (String line : ServiceTestSupport.positionReport(563012345, 1 + 16.0 / 60, 103 + 50.3 / 60, 100, 1800))
            service.parseNmeaSentence(ais, 0, line);
        for (String line : ServiceTestSupport.staticReport(563012345, "9V1234", "SEA TESTER", 70))
            service.parseNmeaSentence(ais, 0, line);
        service.parseNmeaSentence(ais, 0, ownFix);

        assertEquals(1, service.getAisTargets().size());
        AisTarget target = service.getAisTargets().get(0);
        assertEquals(556, target.getNearestRange(), 10);
        assertEquals(361, target.getTimeToCpa(), 5);

        TargetListActivity list = Robolectric.buildActivity(TargetListActivity.class).setup().get();
        ListView listView = list.findViewById(Ids.listView1);
        await(() -> listView.getAdapter().getCount() == 1);
        TextView rowName = listView.getAdapter().getView(0, null, listView).findViewById(Ids.aisRowInfoValueName);
        assertEquals("SEA TESTER", rowName.getText().toString());

        shadowOf(listView).performItemClick(0);
        Intent details = shadowOf(list).getNextStartedActivity();
        AisFullInfoActivity info = Robolectric.buildActivity(AisFullInfoActivity.class, details).setup().get();
        TextView name = info.findViewById(Ids.AisFullValueName);
        await(() -> "SEA TESTER".equals(name.getText().toString()));
        assertEquals((int) target.getNearestRange() + " m", ((TextView) info.findViewById(Ids.AisFullValueCPA)).getText().toString());
        assertEquals(UnitConverter.formatDuration(target.getTimeToCpa()),
                ((TextView) info.findViewById(Ids.AisFullValueTCPA)).getText().toString());
    }

    /**
     * The rate of turn of a ship's position reports (raw -20, about 18°/min to port) shows in the
     * target's detail window.
     */
    @Test
    public void rateOfTurnShowsInTheDetailWindow() throws Exception {
        Connection ais = aisConnection();
        service = ServiceTestSupport.start();
        for (int report = 0; report < 2; report++)
            for (String line : ServiceTestSupport.positionReport(563012345, 1 + 16.0 / 60, 103 + 50.3 / 60, 100, 1800, -20))
                service.parseNmeaSentence(ais, 0, line);

        AisFullInfoActivity info = Robolectric.buildActivity(AisFullInfoActivity.class,
                new Intent(app, AisFullInfoActivity.class).putExtra("AisFullInfoExtra", 563012345)).setup().get();
        TextView rateOfTurn = info.findViewById(Ids.AisFullValueROT);
        await(() -> rateOfTurn.getText().length() > 0);
        assertEquals("-18\u00B0/min", rateOfTurn.getText().toString());
    }

    /** A first report with speed and course "not available" (1023, 3600) gives a target at rest with no course. */
    @Test
    public void unavailableSpeedAndCourseAreNotTakenAsValues() {
        Connection ais = aisConnection();
        service = ServiceTestSupport.start();
        for (String line : ServiceTestSupport.positionReport(563012345, 1 + 16.0 / 60, 103 + 50.3 / 60, 1023, 3600))
            service.parseNmeaSentence(ais, 0, line);

        AisTarget target = service.getAisTargets().get(0);
        assertEquals(0f, target.getSpeedOverGround(), 0f);
        assertEquals(-10f, target.getCourseOverGround(), 0f);
    }
}
