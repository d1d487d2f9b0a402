/*
 * Table adapter that shows each cell of a two-dimensional array as a TextView with fixed pixel
 * sizes. Row 0 and column 0 of the array are left out of the counts, so the cell at (row, column)
 * is read from b[row+1][column+1]. Every cell uses the single view type 0.
 */
package com.inqbarna.tablefixheaders.a;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class b_2<T> extends a_2 {

    private T[][] b;
    private final Context a;
    // Column width in pixels
    private final int c;
    // Row height in pixels
    private final int d;

    public b_2(Context context, T[][] data) {
        this.a = context;
        final Resources resources = context.getResources();
        // Converts 110 dp and 32 dp to pixels for the display density, so on a density of 2 the
        // column width is 220 px and the row height 64 px.
        c = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, resources.getDisplayMetrics()));
        d = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, resources.getDisplayMetrics()));
        a(data);
    }

    // Sets the table contents and notifies the observers
    public void a(T[][] data) {
        this.b = data;
        d();
    }

    @Override
    public int a() {
        // An array of 5 rows gives 4, since the first row is skipped; the array must be non-null,
        // and b() also needs b[0] to exist.
        return b.length-1;
    }

    @Override
    public int b() {
        return b[0].length-1;
    }

    @Override
    public View a(int row, int column, View convertView, ViewGroup parent) {
        final TextView textView;
        if (convertView == null) {
            textView = new TextView(a);
            textView.setPadding(5, 0, 5, 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            textView = (TextView) convertView;
        }
        // There are more rows and columns in the actual table,
        // so take this into account
        row++;
        column++;
        // The shift maps (0,0) to b[1][1]; a null cell throws on toString.
        textView.setText(b[row][column].toString());
        return textView;
    }

    @Override
    public int a(int row) {
        return d;
    }

    @Override
    public int b(int column) {
        return c;
    }

    @Override
    public int a(int row, int column) {
        return 0;
    }

    @Override
    public int c() {
        return 1;
    }
}
