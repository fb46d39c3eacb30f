/*
 * Backs a ListView of automation schedule entries held in four parallel string lists, filled one
 * index at a time through addItem. For each row, getView inflates a new layout and attaches click
 * handlers through processControllers. It then formats the stored yyyy-MM-dd date with getday into
 * weekday, day, month name and year. getday also writes the shared weekday field, which the weekly
 * recurrence label reads next, so the date branch must run before the recurrence switch. Tapping
 * the delete icon opens the delete screen, and tapping any other part of the row opens the modify
 * screen, each passed the row's position.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.view.automation_schedule_delete;
import com.brinonix.homesys.view.automation_schedule_modify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adapter for displaying the automation schedule ListView
 */
public class adapter_schedule extends BaseAdapter {
    private Context mContext;
    /**
     * Calendar day-of-week value (1 = Sunday through 7 = Saturday) last written by getday, or 0
     * after a reset; read by the weekly recurrence label.
     */
    int weekday = 0;
    private List<String> list_start;
    private List<String> list_recurrence;
    private List<String> list_name;
    private List<String> list_date;
    /**
     * Per-row check state; null until set_check_list_size is called, and its length does not
     * follow later addItem calls.
     */
    private boolean[] list_check;
    private Bundle bundle;//position extras for the delete / modify activity

    /**
     * Widgets of the row being built; getView overwrites them on every call before
     * processControllers reads them.
     */
    private LinearLayout l1;
    private TextView start,recurrence,name,date;
    private ImageView icon,delete,detail;

    public adapter_schedule(Context c) {
        mContext = c;
        list_start=new ArrayList<String>();
        list_recurrence=new ArrayList<String>();
        list_name=new ArrayList<String>();
        list_date=new ArrayList<String>();
    }

    /**
     * Appends to all four lists at the same index so they stay the same length; date is a
     * yyyy-MM-dd string, or "GONE" to hide that row's date.
     */
    public void addItem(String start,String recurrence,String name,String date) {
        list_start.add(start);
        list_recurrence.add(recurrence);
        list_name.add(name);
        list_date.add(date);
    }

    /**
     * Creates an array with one false entry per current item; call it after the last addItem.
     */
    public void set_check_list_size()
    {
        list_check=new boolean[getCount()];
    }
    public boolean[] getcheck_list()
    {
        return list_check;
    }

    @Override
    public int getCount() {
        return list_start.size();
    }

    @Override
    public Object getItem(int position) {
        // Only the start text is returned; the other fields are reached by position.
        return list_start.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // inflate a new row view for each item referenced by the Adapter
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        // A new row is inflated on every call and convertView is not reused, so each row has its
        // own widgets and listeners.
        view =LayoutInflater.from(mContext).inflate(R.layout.item_schedule, null);
        l1=(LinearLayout) view.findViewById(R.id.linearLayout1);
        start=(TextView) view.findViewById(R.id.textView1);
        recurrence=(TextView) view.findViewById(R.id.textView2);
        name=(TextView) view.findViewById(R.id.textView3);
        date=(TextView) view.findViewById(R.id.textView4);
        icon=(ImageView) view.findViewById(R.id.imageView1);
        delete=(ImageView) view.findViewById(R.id.imageView2);
        detail=(ImageView) view.findViewById(R.id.imageView3);



        // Must follow the findViewById calls, because the listeners go on the widgets just stored
        // in the fields.
        processControllers(position);
        start.setText(list_start.get(position));
        name.setText(list_name.get(position));
        if(list_date.get(position).equals("GONE"))
        {
            date.setVisibility(View.GONE);
            // A hidden date is the date of the nearest row above that shows one, so that row gives
            // the weekday for case "4", whatever row was drawn last.
            weekday = 0;
            // The search starts at the row above; if no earlier row has a date, weekday stays 0
            // and the weekly label gets an empty day name.
            for (int i = position - 1; i >= 0; i--) {
                if (!list_date.get(i).equals("GONE")) {
                    getday(list_date.get(i));
                    break;
                }
            }
        }
        else
        {
            // getday also sets weekday, which case "4" below reads.
            String text=getday(list_date.get(position));
            date.setText(text);
        }

        // Codes "0", "-2" and "-3" all end with an empty label, and any code not listed keeps the
        // layout's own text.
        switch(list_recurrence.get(position))
        {
            case "0":
                recurrence.setText("");
            case "-2":
                recurrence.setText("");
                break;
            case "-3":
                recurrence.setText("");
                break;
            case "1"://every year
                recurrence.setText(view.getResources().getString(R.string.every_year));
                break;
            case "2"://every month
                recurrence.setText(view.getResources().getString(R.string.every_month));
                break;
            case "3"://every day
                recurrence.setText(view.getResources().getString(R.string.every_day));
                break;
            case "4"://every week
                // Example: weekday 2 shows the every_week string followed by " Monday".
                recurrence.setText(view.getResources().getString(R.string.every_week)+" "+getweekday(weekday));
                break;
        }

        return view;
    }

    private void processControllers(final int position) {
        // Captures this row's position. The delete icon opens the delete screen, and every other
        // wired view opens the modify screen, each with the position under the key "position".
        View.OnClickListener onclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.imageView2)
                {
                    bundle=new Bundle();
                    bundle.putInt("position",position);
                    mContext.startActivity(new Intent(mContext, automation_schedule_delete.class).putExtras(bundle));
                }
                else
                {
                    bundle=new Bundle();
                    bundle.putInt("position",position);
                    mContext.startActivity(new Intent(mContext, automation_schedule_modify.class).putExtras(bundle));
                }
            }
        };

        /**
         * set all button an onClick listenser
         */
        delete.setOnClickListener(onclick);
        start.setOnClickListener(onclick);
        recurrence.setOnClickListener(onclick);
        name.setOnClickListener(onclick);
        date.setOnClickListener(onclick);
        icon.setOnClickListener(onclick);
        detail.setOnClickListener(onclick);
    }


    /**
     * Parses a yyyy-MM-dd string with the device's default locale and time zone and returns
     * "<weekday> <day> <month name> <year>". As a side effect it stores the day of week in the
     * weekday field.
     */
    private  String getday(String day) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            d = simpleDateFormat.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        weekday = c.get(Calendar.DAY_OF_WEEK);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int daty = c.get(Calendar.DAY_OF_MONTH);
        String s = getweekday(weekday);
        // Calendar.MONTH counts from 0, so adding 1 lines it up with the cases; for example, MONTH
        // 2 with day 5 appends " 5 March".
        switch (month + 1) {
            case 1:
                s += " " + daty + " January";
                break;
            case 2:
                s += " " + daty + " February";
                break;
            case 3:
                s += " " + daty + " March";
                break;
            case 4:
                s += " " + daty + " April";
                break;
            case 5:
                s += " " + daty + " May";
                break;
            case 6:
                s += " " + daty + " June";
                break;
            case 7:
                s += " " + daty + " July";
                break;
            case 8:
                s += " " + daty + " August";
                break;
            case 9:
                s += " " + daty + " September";
                break;
            case 10:
                s += " " + daty + " October";
                break;
            case 11:
                s += " " + daty + " November";
                break;
            case 12:
                s += " " + daty + " December";
                break;
        }
        return s += " " + year;
    }

    /**
     * Maps Calendar's 1–7 day constants to English names; any other value, including the reset
     * value 0, gives an empty string.
     */
    private String getweekday(int weekday)
    {
        String s="";
        switch (weekday) {
            case Calendar.SUNDAY:
                s="Sunday";
                break;
            case Calendar.MONDAY:
                s="Monday";
                break;
            case Calendar.TUESDAY:
                s="Tuesday";
                break;
            case Calendar.WEDNESDAY:
                s="Wednesday";

                break;
            case Calendar.THURSDAY:
                s="Thursday";
                break;
            case Calendar.FRIDAY:
                s="Friday";
                break;
            case Calendar.SATURDAY:
                s="Saturday";
                break;
        }
        return s;
    }
}
