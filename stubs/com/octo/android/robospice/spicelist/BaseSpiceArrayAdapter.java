// Stand-in for com.octo.android.robospice:robospice-ui-spicelist (no version served): the base of
// the tree's spicelist/simple/SpiceArrayAdapter and spicelist/okhttp/OkHttpSpiceArrayAdapter.
package com.octo.android.robospice.spicelist;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.octo.android.robospice.SpiceManager;

import java.util.List;

/**
 * An {@link ArrayAdapter} over a list of items that keeps the {@link SpiceManager} its subclasses
 * send their image requests to. Rows come from the subclass (it overrides getView).
 */
public abstract class BaseSpiceArrayAdapter<T> extends ArrayAdapter<T> {

    protected final SpiceManager spiceManager;

    public BaseSpiceArrayAdapter(Context context, SpiceManager spiceManager, List<T> dataModel) {
        super(context, 0, dataModel);
        this.spiceManager = spiceManager;
    }
}
