/*
 * Lists alerts. Each row shows either a detail arrow or a selection checkbox, depending on the
 * mode set by showCheckBox. The ids of checked alerts build up in toDelete, and getToDelete hands
 * out that same list. Rows are recycled through a ViewHolder. Each inflated row gets one checkbox
 * listener, and it finds its alert through the position stored in the checkbox tag.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.alerts.Alert;

import java.util.ArrayList;
import java.util.List;

public class ListAlertAdapter extends BaseAdapter{
	private Context context;
	private boolean deleteContext = false;	
	List <? extends Alert> popList = new ArrayList<Alert>();
	/**
	 * Holds alert ids with no duplicates. showCheckBox does not clear it, so selections survive
	 * leaving and re-entering delete mode.
	 */
	private ArrayList<String> toDelete ;

    public ListAlertAdapter(Context context, List<Alert> list) {
        this.context = context;
		this.popList=list;
		this.toDelete=new ArrayList<String>();
    }

    public Context getContext() {
		return context;
	}

	@Override
    public int getCount() {
        return popList.size();
    }

    @Override
    public Object getItem(int position) {
        return popList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * notifyDataSetChanged makes visible rows rebind, so the new checkbox or arrow visibility
     * shows at once.
     */
    public void showCheckBox (boolean delContext)
    {
        if (delContext)
            deleteContext = true;
        else
            deleteContext = false;

        notifyDataSetChanged();
    }


    public ArrayList <String> getToDelete ()
    {
        return toDelete;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Alert pop = popList.get(position);
		ViewHolder holder;
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_alert_row, null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.fleche = (ImageView) convertView.findViewById(R.id.toDetail);
			holder.icon = (ImageView) convertView.findViewById(R.id.alert_icon);
			holder.title = (TextView) convertView.findViewById(R.id.alert_time);
			holder.subtitle = (TextView) convertView.findViewById(R.id.alert_description);

			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
			        @Override
			        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			            // Reads the position at event time rather than capturing it, because the
			            // listener stays with a checkbox that is recycled across positions.
			            int pos = (Integer) buttonView.getTag();
			            if (isChecked) {
			                // The contains check keeps an id from being added twice when the box
			                // is checked again.
			                if (!toDelete.contains(popList.get(pos).getAlertId()))
			                    toDelete.add(popList.get(pos).getAlertId());
			            } else {
			            	toDelete.remove(popList.get(pos).getAlertId());
			            }	            
			        }
			});
			convertView.setTag(holder);
			convertView.setTag(R.id.alert_time, holder.title);
			convertView.setTag(R.id.alert_description, holder.subtitle);
			convertView.setTag(R.id.checkbox, holder.checkBox);
			convertView.setTag(R.id.alert_icon, holder.icon);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

        // Must come before setChecked below, because setChecked fires the listener, which reads
        // this tag. With the old position still there, the previous row's alert would be added to
        // or removed from toDelete.
        holder.checkBox.setTag(position);
        if (deleteContext)
        {
            holder.checkBox.setVisibility(ImageView.VISIBLE);
            holder.fleche.setVisibility(ImageView.GONE);
        }
        else
        {
            holder.checkBox.setVisibility(ImageView.GONE);
            holder.fleche.setVisibility(ImageView.VISIBLE);
        }

		// A recycled checkbox keeps the state of the row it last showed, so the state is rebuilt
		// from toDelete for the alert now bound.
		holder.checkBox.setChecked(toDelete.contains(pop.getAlertId()));
		// Looks up the drawable by the name getPictoValue returns. getIdentifier gives 0 when no
		// drawable has that name.
		holder.icon.setImageResource(getContext().getResources().getIdentifier(pop.getPictoValue(), "drawable", context.getPackageName()));
		holder.title.setText(pop.getAlertTimeString());
		holder.subtitle.setText(pop.getAlertDescription());

        // Both branches set a typeface so a recycled row from a new alert does not stay bold.
        if (pop.getIsNew())
            holder.title.setTypeface(null,Typeface.BOLD);
        else
            holder.title.setTypeface(null,Typeface.NORMAL);
		return convertView;
	}

	private static class ViewHolder{
		protected CheckBox checkBox;
		protected ImageView icon; 
	    protected TextView title, subtitle; 
	    protected ImageView fleche;
	}

}
