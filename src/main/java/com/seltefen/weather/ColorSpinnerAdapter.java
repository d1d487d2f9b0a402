/*
 * Spinner adapter that shows each entry of a color array as a rounded, color-filled square, both
 * in the closed spinner and in its drop-down list.
 */
package com.seltefen.weather;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.seltefen.stwingpsmarinelibrary.R;

public class ColorSpinnerAdapter<T> extends ArrayAdapter implements SpinnerAdapter {

	

    /**
     * Each element must be an Integer color value, because both view methods cast it. The same
     * array backs the ArrayAdapter.
     */
    private final T[] colors;
    Context context;
    /**
     * The context must be an Activity, because rows are inflated through its layout inflater.
     */
    public ColorSpinnerAdapter(Context context, T[] colors) {
        super(context, R.layout.color_spinner_row,R.id.MTSettings_color_spinner_tv,colors);
        this.colors = colors;
        this.context = context;

    }

    

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
       super.getDropDownView(position, cnvtView, prnt);
       
        // A recycled row is reused and only its square's background is replaced. Each call builds
        // a new drawable with an 8-pixel corner radius.
        if (cnvtView == null) 
            cnvtView = ((Activity) context).getLayoutInflater().inflate(R.layout.color_spinner_row, null);
         
        int iColors = (Integer)colors[position];
        GradientDrawable shapeDrawable=new GradientDrawable();
        shapeDrawable.setColor(iColors);
        shapeDrawable.setCornerRadius(8);
        cnvtView.findViewById(R.id.MTSettings_color_square).setBackgroundDrawable(shapeDrawable);

        return cnvtView;
        
     }



	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rendered the same way as the drop-down row, so the selected entry matches its list row.
        if (convertView == null) 
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.color_spinner_row, null);
          
        int iColors = (Integer)colors[position];
        GradientDrawable shapeDrawable=new GradientDrawable();
        shapeDrawable.setColor(iColors);
        shapeDrawable.setCornerRadius(8);
        convertView.findViewById(R.id.MTSettings_color_square).setBackgroundDrawable(shapeDrawable);

        return convertView;
    }
}
