/*
 * Shows key and value pairs in two-line list rows, taking both texts from each datasourceextra
 * item in the given list.
 */
package com.syrezo.opk.tasker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrezo.opk.tasker.R;
import com.syrezo.opk.tasker.model.datasourceextra;

import java.util.List;

public class ExtraAdapter extends ArrayAdapter<datasourceextra> {
    /**
     * The same list handed to the superclass; the row count and each row's item are read from it
     * directly.
     */
    private List<datasourceextra> originalData = null;
    public ExtraAdapter(Context context, List<datasourceextra> items) {
        super(context, 0, items);
        this.originalData = items;
    }

    @Override
        public int getCount() {
            return originalData.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            return initView(position, convertView);
        }

        private View initView(int position, View convertView) {
            // Reuses the recycled row when one is given and inflates extralistrow otherwise; a
            // null entry leaves the row's views untouched.
            if(convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.extralistrow, null);
            datasourceextra item = originalData.get(position);
            if(item != null) {
                TextView keyText = convertView.findViewById(R.id.text);
                TextView valueText = convertView.findViewById(R.id.text2);
                if (keyText != null) {
                    keyText.setText(item.getK());
                }
                if (valueText != null) {
                    valueText.setText(item.getV());
                }
            }
            return convertView;
        }



}
