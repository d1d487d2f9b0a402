/*
 * Fills one list row per AIS target with its name or MMSI, transponder class, flag image, range
 * and speed, and colours the row by alarm state. The constructor turns the chosen units into
 * symbols and multiplying factors once. getView then reads the target at each position from the
 * list given at construction and applies those factors to its metre and metre-per-second values.
 * Row colours are read once from the activity's resources.
 */
package com.seltefen.stais;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltefen.stnmea.AisTarget;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.UnitConverter;

import java.util.ArrayList;
import java.util.TreeSet;

public class AisTargetListAdapter extends ArrayAdapter<AisTarget> {
    private TreeSet targetSet = new TreeSet();
    /**
     * Same list handed to the ArrayAdapter superclass; getView indexes into it directly, so its
     * order is the row order.
     */
    ArrayList<AisTarget> targets = null;
	AisTarget ownShip  = new AisTarget(1);
    /**
     * Metres-to-rangeUnit multiplier, used for ranges above 1000 m; it starts at 1 so converting 1
     * m in the constructor yields the factor itself.
     */
    private double rangeFactor = 1.0F;
    /**
     * Metres-to-rangeUnitAlt multiplier, used for ranges from 0 to 1000 m.
     */
    private double rangeFactorAlt = 1.0F;

	/**
	 * Row view references, stored as the row view's tag so a recycled row brings its holder with
	 * it.
	 */
	static class ViewHolder  
    {  
		 TextView rangeText;  
		 TextView speedText;  
		 TextView mmsiText;
		 TextView nameText;
		 TextView classText;
		 ImageView  regImage;
		 RelativeLayout rowLayout;
         
}  
    
    /**
     * Multiplier from metres per second to speedUnit, found by converting 1 m/s in the
     * constructor.
     */
    float speedFactor = 1.0F; 
   
    TargetListActivity activity;
    int rowLayoutId;
    Context context;
    private String rangeUnit;
    String speedUnit;
	private String rangeUnitAlt;
    private int nameColor;
	private int zeroSpeedColor;

	private int alertColor;

	private int highlightColor;

    public AisTargetListAdapter(TargetListActivity activity, int rowLayoutId, ArrayList<AisTarget> items, UnitConverter.Unit rangeUnit, UnitConverter.Unit rangeUnitAlt, UnitConverter.Unit speedUnit) {
        super(activity.getApplicationContext(), rowLayoutId, items);
        
        this.rowLayoutId = rowLayoutId;
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.targets = items;
        
        this.rangeUnit = UnitConverter.unitSymbol(rangeUnit);
        // Converting 1 m gives the per-metre factor; a kilometre unit, for example, gives 0.001,
        // so range * rangeFactor is then in kilometres.
        rangeFactor = UnitConverter.convertValue(rangeFactor, UnitConverter.Unit.M, rangeUnit);
        
        this.rangeUnitAlt = UnitConverter.unitSymbol(rangeUnitAlt);
        this.rangeFactorAlt = UnitConverter.convertValue(rangeFactorAlt, UnitConverter.Unit.M, rangeUnitAlt);

        this.speedUnit = UnitConverter.unitSymbol(speedUnit);
        speedFactor = UnitConverter.convert(speedFactor, UnitConverter.Unit.MPS, speedUnit);
       
        nameColor = activity.getResources().getColor(ResourceIds.Color2.aisName);
        zeroSpeedColor = activity.getResources().getColor(ResourceIds.Color2.white);
        alertColor = activity.getResources().getColor(ResourceIds.Color2.red);
        // Magenta at alpha 127 of 255, about half transparent, for rows of targets within alarm
        // range.
        highlightColor = Color.argb(127, 255, 0, 255);
    }


    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

		AisTarget target = targets.get(index);
		// Only an exactly empty name counts as missing; a name made of blanks still takes the name
		// branch and is trimmed to empty below.
		boolean hasName = !target.getShipName().equals("");
		ViewHolder holder;

		// A null convertView means no recycled row is available, so one is inflated and tagged
		// with a fresh holder; otherwise the holder comes from the tag.
		if (convertView == null) {
			// Cache the layout resources.
			LayoutInflater inflater = activity.getLayoutInflater( );
			holder = new ViewHolder ();

			convertView = inflater.inflate(rowLayoutId, parent, false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Views are looked up on every call, for new and recycled rows alike, so the holder always
		// refers to this row's views.
		holder.rangeText = (TextView)convertView.findViewById(ResourceIds.Ids.aisRowInfoValueRange);
		holder.speedText = (TextView)convertView.findViewById(ResourceIds.Ids.aisRowInfoValueSog);
		holder.mmsiText = (TextView)convertView.findViewById(ResourceIds.Ids.aisRowInfoValueMMSI);
		holder.nameText = (TextView )convertView.findViewById(ResourceIds.Ids.aisRowInfoValueName);
		holder.classText = (TextView)convertView.findViewById(ResourceIds.Ids.aisRowInfoValueClass);
		holder.regImage = (ImageView)convertView.findViewById(ResourceIds.Ids.aisRowInfoValueReg);
		holder.rowLayout = (RelativeLayout)convertView.findViewById(ResourceIds.Ids.aisRowInfo);

		// Exactly one of the name and the MMSI is visible.
		switch (hasName ? 1 : 0) {

			case 0:
                holder.nameText.setVisibility(View.GONE);
                holder.mmsiText.setVisibility(View.VISIBLE);
                break;

			case 1:
                holder.nameText.setVisibility(View.VISIBLE);
                holder.mmsiText.setVisibility(View.GONE);
                holder.nameText.setText(target.getShipName().trim());
                break;

            default:
            	break;
		}

		holder.classText.setText(target.getTransponderClass());
		// The MMSI text, with a leading tilde, is set even when it is hidden.
		holder.mmsiText.setText("~" + target.getMmsiText());

		String iconName = target.getMmsiCountry().getFlagIcon();
		// A qualified name of the form package:drawable/icon lets getIdentifier work without
		// separate type and package arguments.
		String resName = this.activity.getPackageName()+":drawable/" + iconName;
		int resId = this.activity.getResources().getIdentifier(resName, null, null);

		// getIdentifier returns 0 when no drawable has that name, so the image is cleared
		// when none exists.
		if (resId > 0) {

			Drawable drawable=this.activity.getResources().getDrawable(resId);

			holder.regImage.setImageDrawable(drawable);
		} else {
			holder.regImage.setImageDrawable(null);
		}

	ownShip = this.activity.getOwnShip();
	
    double range = target.getRange();
	
    // Above 1000 m the main unit with two decimals is shown, e.g. 2500 m with a 0.001 factor gives
    // 2.50; from 0 to 1000 m the alternate unit with no decimals; a negative range shows N/A.
    if (range > 1000) {
		String text = String.format("%.2f", range * rangeFactor);;
		holder.rangeText.setText(text + " " + rangeUnit);
	} else if (range >= 0) {
		String text = String.format("%.0f", range * rangeFactorAlt);;
		holder.rangeText.setText(text + " " + rangeUnitAlt);
	} else {
		holder.rangeText.setText("N/A");
	} // range

		// With a factor of 2, for example, 5 m/s becomes 10.0 in the speed unit.
		float speed =  speedFactor * target.getSpeedOverGround();

		if (target.getSpeedOverGround() >= 0) {
			// The comma is replaced so that locales formatting decimals with a comma still show a
			// point.
			holder.speedText.setText(String.format("%.1f", speed).replace(",", ".") + " " + speedUnit);
		} else {
			holder.speedText.setText("N/A");
		}

		// Only strictly positive speeds get the name colour; zero and negative (unknown) speeds
		// get the zero-speed colour.
		if (target.getSpeedOverGround() > 0) {
			holder.speedText.setTextColor(nameColor);
		} else {
            holder.speedText.setTextColor(zeroSpeedColor);
        }

        // SART
		if (target.isSart()) {
            // A SART target takes the alert colour ahead of any alarm-range highlight.
            holder.rowLayout.setBackgroundColor(alertColor);
        } else if (target.isWithinAlarmRange()) {
			holder.rowLayout.setBackgroundColor(highlightColor);
		} else {
			// The plain background is set explicitly so a recycled row does not keep a previous
			// target's alert or highlight colour.
			holder.rowLayout.setBackgroundColor(getContext().getResources()
					.getColor(ResourceIds.Color2.menu_background));
		}
		
		return convertView;
    } // getView

	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
