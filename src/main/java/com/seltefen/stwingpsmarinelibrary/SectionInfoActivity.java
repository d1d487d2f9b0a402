/*
 * Shows a detail screen for one waterway section at a given position along it. onCreate reads the
 * section UUID, the position, three display-unit codes and a map angle from the launching Intent,
 * then looks the section up in the WaterwayNetwork singleton. It fills the layout rows in a fixed
 * order: section name, fairway name, km mark, speed limit, shipping class, vessel size limits, VHF
 * reporting and VHF sector. Each lookup either writes its text or hides the row's container with
 * View.GONE, so rows without data disappear instead of showing blanks. getCompassDirection turns
 * the angle into a localized direction name for one-way VHF report text.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltefen.util.GeometryUtils;
import com.seltefen.util.UnitConverter;
import com.seltefen.doc.values.FloatValue;
import com.seltefen.doc.values.IntValue;
import com.seltefen.doc.values.StringValue;
import com.seltefen.waterway.Fairway;
import com.seltefen.waterway.WaterwayNetwork;

import java.text.DecimalFormatSymbols;
import java.util.UUID;

/**
 * The activity has no fields; everything is computed once in onCreate and written straight into
 * the views.
 */
public class SectionInfoActivity extends Activity {

    // Maps an angle in radians to the name of a compass direction. The angle is measured in map
    // pixels (y down), so 0 is east and -PI/2 is north; each direction covers PI/4.
    private String getCompassDirection(float angleRad ){
        // Seven sectors are tested in order from northwest round to southwest; e.g. 0.5 rad lies
        // between PI/8 (about 0.39) and 3PI/8 (about 1.18) and yields the southeast name.
        if( GeometryUtils.isBetween(-((float)Math.PI)*7/8, -((float)Math.PI)*5/8, angleRad) ) {
            return getResources().getString(ResourceIds.StringIds.wwsectiondir_nw);
        }
        else if( GeometryUtils.isBetween(-((float)Math.PI)*5/8, -((float)Math.PI)*3/8, angleRad) ) {
            return getResources().getString(ResourceIds.StringIds.wwsectiondir_n);
        }
        else if( GeometryUtils.isBetween(-((float)Math.PI)*3/8, -((float)Math.PI)/8, angleRad) ) {
            return getResources().getString(ResourceIds.StringIds.wwsectiondir_ne);
        }
        else if( GeometryUtils.isBetween(-((float)Math.PI)/8, ((float)Math.PI)/8, angleRad) ) {
            return getResources().getString(ResourceIds.StringIds.wwsectiondir_e);
        }
        else if( GeometryUtils.isBetween(((float)Math.PI)/8, ((float)Math.PI)*3/8, angleRad) ) {
            return getResources().getString(ResourceIds.StringIds.wwsectiondir_se);
        }
        else if( GeometryUtils.isBetween(((float)Math.PI)*3/8, ((float)Math.PI)*5/8, angleRad) ) {
            return getResources().getString(ResourceIds.StringIds.wwsectiondir_s);
        }
        else if( GeometryUtils.isBetween(((float)Math.PI)*5/8, ((float)Math.PI)*7/8, angleRad) ) {
            return getResources().getString(ResourceIds.StringIds.wwsectiondir_sw);
        }
        else if( angleRad < -((float)Math.PI)*7/8 || angleRad > ((float)Math.PI)*7/8 ) {
            return getResources().getString(ResourceIds.StringIds.wwsectiondir_w);
        }

        // Reached only when no branch matched, which leaves an empty direction in the one-way
        // report text.
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, otherwise they find no
        // views.
        setContentView(ResourceIds.LayoutResources.activity_sectioninfo);

        Intent menuIntent = getIntent();
        // The SectionInfoUUID extra is a precondition: if it is missing or malformed,
        // UUID.fromString throws and the screen never opens.
        UUID uuid = UUID.fromString(menuIntent.getStringExtra("SectionInfoUUID"));
        // Position along the section, passed to every lookup below; it defaults to 0 when the
        // extra is absent.
        double pos = menuIntent.getDoubleExtra("SectionInfoPos", 0);
        // Unit codes default to knots for speed and metres for depth and small distances;
        // Unit.fromCode decodes them further down.
        int factorKeyUnitSpeed = menuIntent.getIntExtra("SectionInfoUnitSpeed", UnitConverter.Unit.KNOT.getCode());
        int factorKeyUnitDepth = menuIntent.getIntExtra("SectionInfoUnitDepth", UnitConverter.Unit.M.getCode());
        int factorKeyUnitSmd = menuIntent.getIntExtra("SectionInfoUnitDistanceSmall", UnitConverter.Unit.M.getCode());
        // Map angle of the section in radians, used only for the one-way VHF text; per
        // getCompassDirection, 0 means east.
        float angle = menuIntent.getFloatExtra("SectionInfoAngle", 0.0f);

        IntValue idx = new IntValue();
        // findReachIndex reports the index through the IntValue holder, and getReach uses that
        // index to fetch the Fairway that every later lookup reads.
        WaterwayNetwork.getInstance().findReachIndex(uuid, idx );
        Fairway reach = WaterwayNetwork.getInstance().getReach(idx.getValue());

        UnitConverter.Unit factorUnitSpeed = UnitConverter.Unit.fromCode(factorKeyUnitSpeed);
        UnitConverter.Unit factorUnitDepth = UnitConverter.Unit.fromCode(factorKeyUnitDepth);
        UnitConverter.Unit factorUnitSmd = UnitConverter.Unit.fromCode(factorKeyUnitSmd);

        TextView tv = (TextView)findViewById( ResourceIds.Ids.SectionName );
        tv.setText( reach.getTitle() );

        tv = (TextView)findViewById( ResourceIds.Ids.FairwayName );
        // Without a profile, the fairway name is blank and the km row below is hidden as well.
        if( reach.getProfile() != null ) {
            tv.setText(reach.getProfile().getName());
        }
        else {
            tv.setText( "" );
        }

        // -1 means no value. It stays when there is no profile, and a negative depthAt result
        // hides the row in the same way.
        double depth = -1.0;
        if( reach.getProfile() != null ) {
            depth = reach.depthAt(pos);
        }
        if( depth >= 0.0 ) {
            // The value is converted from metres to km and shown with one decimal that is
            // truncated, not rounded: 12345 m gives 12.345 km, integer part 12 and (0.345*10) cast
            // to int 3, so the text reads 12.3 km.
            double km = UnitConverter.convertValue(depth, UnitConverter.Unit.M, UnitConverter.Unit.KM);
            String before = String.valueOf((int) km);
            // Default-locale symbols supply the decimal separator, so the text matches the user's
            // number format.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            tv = (TextView) findViewById(ResourceIds.Ids.SectionKm);
            tv.setText(before
                    + symbols.getDecimalSeparator() +
                    ((int) ((km % 1.0) * 10)) + " km");
        }
        else {
            LinearLayout ll = (LinearLayout) findViewById(ResourceIds.Ids.ContainerSectionKm);
            ll.setVisibility(View.GONE);
        }

        // 1E37f marks a value that is not set
        float vmax = reach.speedAt(pos);
        // Speed arrives in metres per second and is converted to the chosen unit. %.1f rounds to
        // one decimal, unlike the truncated km value above. Zero, negative and unset speeds hide
        // the row.
        if( vmax > 0.0f && vmax != 1E37f ) {
            tv = (TextView) findViewById(ResourceIds.Ids.SectionVMax);
            String ret = String.format("%.1f", (UnitConverter.convert(vmax, UnitConverter.Unit.MPS, factorUnitSpeed ) ) )
                    + " " + UnitConverter.unitSymbol(factorUnitSpeed);
            tv.setText(ret);
        }
        else {
            LinearLayout ll = (LinearLayout) findViewById(ResourceIds.Ids.ContainerSectionVMax);
            ll.setVisibility(View.GONE);
        }

        IntValue shippingClass = new IntValue();
        if( reach.findShippingClassAt(pos, shippingClass) ) {
            // Class 3 is tested first because it also has bit 0x02 set and would otherwise show as
            // commercial only. 3 hides the row and 0 means no shipping. Any other value with bit
            // 0x02 set (e.g. 2 or 6) is commercial only, and the rest (e.g. 1) recreation only.
            if (shippingClass.getValue() == 3) {
                View ll = findViewById(ResourceIds.Ids.ContainerSectionShippingClass);
                ll.setVisibility(View.GONE);
            } else if (shippingClass.getValue() == 0) {
                tv = findViewById(ResourceIds.Ids.SectionShippingClass);
                tv.setText(getResources().getString(ResourceIds.StringIds.sectioninfo_shippingnone));
            } else if ((shippingClass.getValue() & 0x02) == 0x02) {
                tv = findViewById(ResourceIds.Ids.SectionShippingClass);
                tv.setText(getResources().getString(ResourceIds.StringIds.sectioninfo_shippingcommercialonly));
            } else {
                tv = findViewById(ResourceIds.Ids.SectionShippingClass);
                tv.setText(getResources().getString(ResourceIds.StringIds.sectioninfo_shippingrecreationonly));
            }
        }
        else {
            View ll = findViewById(ResourceIds.Ids.ContainerSectionShippingClass);
            ll.setVisibility(View.GONE);
        }

        FloatValue depthMax = new FloatValue();
        FloatValue heightMax = new FloatValue();
        FloatValue lengthMax = new FloatValue();
        FloatValue widthMax = new FloatValue();
        // findVesselSizeLimit fills the four holders, each read as metres. A false result, or four
        // unusable values, hides the whole dimensions group.
        if( reach.findVesselSizeLimit(pos,depthMax,heightMax,lengthMax,widthMax)) {

            float depthMaxVal = depthMax.getValue();
            float heightMaxVal = heightMax.getValue();
            float lengthMaxVal = lengthMax.getValue();
            float widthMaxVal = widthMax.getValue();

            // The group stays only if at least one limit is positive and not 1E37f; each limit is
            // then shown or hidden on its own.
            if( (depthMaxVal > 0.0f && depthMaxVal != 1E37f) ||
                    (heightMaxVal > 0.0f && heightMaxVal != 1E37f) ||
                    (lengthMaxVal > 0.0f && lengthMaxVal != 1E37f) ||
                    (widthMaxVal > 0.0f && widthMaxVal != 1E37f)

            ){
                if( depthMaxVal > 0.0f && depthMaxVal != 1E37f ) {
                    tv = (TextView) findViewById(ResourceIds.Ids.SectionDepth);
                    // Depth uses the depth unit, while height, length and width below use the
                    // small-distance unit.
                    String ret = String.format("%.1f",(float)(UnitConverter.convert(depthMaxVal, UnitConverter.Unit.M, factorUnitDepth )) ) + " " + UnitConverter.unitSymbol(factorUnitDepth);
                    tv.setText(ret);
                }
                else {
                    LinearLayout ll = (LinearLayout) findViewById(ResourceIds.Ids.ContainerSectionDepth);
                    ll.setVisibility(View.GONE);
                }

                if( heightMaxVal > 0.0f && heightMaxVal != 1E37f ) {
                    tv = (TextView) findViewById(ResourceIds.Ids.SectionHeight);
                    String ret = String.format("%.1f", (float)(UnitConverter.convert(heightMaxVal, UnitConverter.Unit.M, factorUnitSmd )) ) + " " + UnitConverter.unitSymbol(factorUnitSmd);
                    tv.setText(ret);
                }
                else {
                    LinearLayout ll = (LinearLayout) findViewById(ResourceIds.Ids.ContainerSectionHeight);
                    ll.setVisibility(View.GONE);
                }

                if( lengthMaxVal > 0.0f && lengthMaxVal != 1E37f ) {
                    tv = (TextView) findViewById(ResourceIds.Ids.SectionMaxLength);
                    String ret = String.format("%.1f",(float)(UnitConverter.convert(lengthMaxVal, UnitConverter.Unit.M, factorUnitSmd )) ) + " " + UnitConverter.unitSymbol(factorUnitSmd);
                    tv.setText(ret);
                }
                else {
                    LinearLayout ll = (LinearLayout) findViewById(ResourceIds.Ids.ContainerSectionMaxLength);
                    ll.setVisibility(View.GONE);
                }

                if( widthMaxVal > 0.0f && widthMaxVal != 1E37f ) {
                    tv = (TextView) findViewById(ResourceIds.Ids.SectionWidth);
                    String ret = String.format("%.1f",(float)(UnitConverter.convert(widthMaxVal, UnitConverter.Unit.M, factorUnitSmd )) ) + " " + UnitConverter.unitSymbol(factorUnitSmd);
                    tv.setText(ret);
                }
                else {
                    LinearLayout ll = (LinearLayout) findViewById(ResourceIds.Ids.ContainerSectionWidth);
                    ll.setVisibility(View.GONE);
                }
            }
            else {
                // Reached when the lookup succeeded but every limit is zero, negative or 1E37f.
                LinearLayout ll = (LinearLayout) findViewById(ResourceIds.Ids.ContainerSectionMaxDimensions);
                ll.setVisibility(View.GONE);
            }
        }
        else {
            LinearLayout ll = (LinearLayout) findViewById(ResourceIds.Ids.ContainerSectionMaxDimensions);
            ll.setVisibility(View.GONE);
        }

        IntValue vhfChannel = new IntValue();
        IntValue vhfChannelDown = new IntValue();
        StringValue callsignUp = new StringValue();
        StringValue callsignDown = new StringValue();

        // Queried once with true and once with false into separate holders, so the two results can
        // be combined below.
        boolean vhfReport = reach.findVhfReport(pos, true, vhfChannel, callsignUp);
        boolean vhfReportDown = reach.findVhfReport(pos, false, vhfChannelDown, callsignDown);

        if( !(vhfReport || vhfReportDown) ) {
            LinearLayout ll = (LinearLayout) findViewById(ResourceIds.Ids.ContainerSectionVHFReport);
            ll.setVisibility(View.GONE);
        }
        else if( vhfReport && vhfReportDown ){
            // When both queries succeed, only the true query's channel and callsign are shown, and
            // the one-way line is not made visible.
            tv = (TextView) findViewById(ResourceIds.Ids.SectionVHFReportChannel);
            tv.setText(String.valueOf(vhfChannel.getValue()));

            // An empty callsign hides its row rather than showing a blank.
            if( callsignUp.getValue().length() > 0 ) {
                tv = (TextView) findViewById(ResourceIds.Ids.SectionVHFReportCallsign);
                tv.setText(callsignUp.getValue());
            }
            else {
                LinearLayout ll = (LinearLayout) findViewById(ResourceIds.Ids.ContainerSectionVHFReportCallsign);
                ll.setVisibility(View.GONE);
            }

        }
        else if( vhfReport ) {
            // Only the true query found a report, so the one-way line names the direction taken
            // from the section angle itself.
            tv = (TextView) findViewById(ResourceIds.Ids.SectionVHFReportOneWay);
            tv.setVisibility(View.VISIBLE);
            tv.setText( String.format( getResources().getString(ResourceIds.StringIds.sectioninfo_vhfreportoneway), getCompassDirection(angle) ) );

            tv = (TextView) findViewById(ResourceIds.Ids.SectionVHFReportChannel);
            tv.setText(String.valueOf(vhfChannel.getValue()));

            if( callsignUp.getValue().length() > 0 ) {
                tv = (TextView) findViewById(ResourceIds.Ids.SectionVHFReportCallsign);
                tv.setText(callsignUp.getValue());
            }
            else {
                LinearLayout ll = (LinearLayout) findViewById(ResourceIds.Ids.ContainerSectionVHFReportCallsign);
                ll.setVisibility(View.GONE);
            }
        }
        else if( vhfReportDown ) {
            tv = (TextView) findViewById(ResourceIds.Ids.SectionVHFReportOneWay);
            tv.setVisibility(View.VISIBLE);
            // Only the false query found a report, so the angle is turned by PI to the opposite
            // direction while staying within -PI..PI. For example, 0.5 rad (southeast) becomes
            // about -2.64 rad, which lies between -7PI/8 and -5PI/8 and gives northwest.
            tv.setText( String.format( getResources().getString(ResourceIds.StringIds.sectioninfo_vhfreportoneway), getCompassDirection(angle > 0.0f ? angle - (float)Math.PI : angle + (float)Math.PI) ) );

            tv = (TextView) findViewById(ResourceIds.Ids.SectionVHFReportChannel);
            tv.setText(String.valueOf(vhfChannelDown.getValue()));
            if( callsignDown.getValue().length() > 0 ) {
                tv = (TextView) findViewById(ResourceIds.Ids.SectionVHFReportCallsign);
                tv.setText(callsignDown.getValue());
            }
            else {
                LinearLayout ll = (LinearLayout) findViewById(ResourceIds.Ids.ContainerSectionVHFReportCallsign);
                ll.setVisibility(View.GONE);
            }
        }
        else {
            LinearLayout ll = (LinearLayout) findViewById(ResourceIds.Ids.ContainerSectionVHFReport);
            ll.setVisibility(View.GONE);
        }

        // vhfChannel and callsignUp are reused here. Their earlier values are already written into
        // the report views, so overwriting them leaves those rows unchanged.
        if( reach.findVhfSector(pos, vhfChannel,callsignUp )) {
            tv = (TextView) findViewById(ResourceIds.Ids.SectionVHFSectorChannel);
            tv.setText(String.valueOf(vhfChannel.getValue()));

            if( callsignUp.getValue().length() > 0 ) {
                tv = (TextView) findViewById(ResourceIds.Ids.SectionVHFSectorCallsign);
                tv.setText(callsignUp.getValue());
            }
            else {
                LinearLayout ll = (LinearLayout) findViewById(ResourceIds.Ids.ContainerSectionVHFSectorCallsign);
                ll.setVisibility(View.GONE);
            }

        }
        else {
            LinearLayout ll = (LinearLayout) findViewById(ResourceIds.Ids.ContainerSectionVHFSector);
            ll.setVisibility(View.GONE);
        }
    }

}
