// Stand-in for com.octo.android.robospice:robospice-ui-spicelist (no version served): the row
// contract the tree's view/adapters/LogView implements.
package com.octo.android.robospice.spicelist;

import android.widget.ImageView;

/**
 * A list row that shows one item of type T and holds the image views whose pictures are loaded
 * for it.
 */
public interface SpiceListItemView<T> {

    /** @return the item the row shows */
    T getData();

    /** Shows the item in the row. */
    void update(T data);

    /** @return the image view at this index (0 .. {@link #getImageViewCount()} - 1) */
    ImageView getImageView(int imageIndex);

    int getImageViewCount();
}
