/*
 * Base adapter that keeps a DataSetObservable, so views can register and unregister observers and
 * be told through d whenever the table data changes.
 */
package com.inqbarna.tablefixheaders.a;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class a_2 implements c_2 {

    private final DataSetObservable a = new DataSetObservable();

    @Override
    public void a(DataSetObserver observer) {
        a.registerObserver(observer);
    }

    @Override
    public void b(DataSetObserver observer) {
        a.unregisterObserver(observer);
    }

    // Tells every registered observer that the table data changed
    public void d() {
        a.notifyChanged();
    }
}
