/*
 * Feeds a fixed array of strings to a Spinner. The closed selection takes the foreground colour
 * and each dropdown row takes the background colour as its text colour, both parsed from colour
 * strings on every call.
 */
package com.syrezo.opk.tasker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.syrezo.opk.tasker.R;

public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    Context context;
    String[] strings;
    String background;
    String foreground;
    public CustomSpinnerAdapter(Context context, String[] strings,String foreground, String background) {
        this.strings = strings;
        this.context   = context;
        this.background = background;
        this.foreground = foreground;
    }

    @Override
    public int getCount() {
        return strings.length;
    }

    @Override
    public Object getItem(int position) {
        return strings[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the strings carry no other key.
        return position;
    }

    /**
     * Method for initializing every
     * list_view inside the spinner item **/
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is not used, so there is no
        // recycled row state to reset.
        View view = View.inflate(context, R.layout.spinner_item, null);
        TextView text = view.findViewById(R.id.text1);
        text.setTextColor(Color.parseColor(foreground));
        text.setText(strings[position]);
        return text;
    }

    /**
     * Method for initializing every list_view
     * (not the one currently selected) inside the spinner item **/
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view=View.inflate(context, R.layout.spinner_item_dropdown, null);
        TextView text = view.findViewById(R.id.text);
        // Dropdown rows use the background string as their text colour; Color.parseColor throws if
        // the string is not a valid colour.
        text.setTextColor(Color.parseColor(background));
        text.setText(strings[position]);
        return view;
    }
}
