/*
 * Defines a list entry that fills a row view from a recycled view, position, inflater and parent.
 */
package com.brinonix.homesys.view.contextualsettings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

interface Item
{
    public View fillView(View convertView, int position, LayoutInflater inflater, ViewGroup parent);
}
