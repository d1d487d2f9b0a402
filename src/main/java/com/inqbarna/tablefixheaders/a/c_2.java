package com.inqbarna.tablefixheaders.a;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Contract for a table adapter: counts, pixel sizes, cell views with convertView recycling, view
 * types, and observer registration.
 */
public interface c_2 {

    // Number of rows
    int a();
    // Number of columns
    int b();
    // View for a cell
    View a(int row, int column, View convertView, ViewGroup parent);
    // Width of a column
    int b(int column);
    // Height of a row
    int a(int row);
    // View type of a cell
    int a(int row, int column);
    // Number of view types
    int c();

    // Registers a data set observer
    void a(DataSetObserver observer);
    // Unregisters a data set observer
    void b(DataSetObserver observer);

}
