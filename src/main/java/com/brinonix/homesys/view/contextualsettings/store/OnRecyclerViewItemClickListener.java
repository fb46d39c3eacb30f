package com.brinonix.homesys.view.contextualsettings.store;

import android.view.View;

/**
 * Receives clicks and long clicks on the rows of the store's RecyclerView lists.
 */
public interface OnRecyclerViewItemClickListener {

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
