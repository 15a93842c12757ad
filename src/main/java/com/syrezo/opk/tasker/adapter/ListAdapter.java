package com.syrezo.opk.tasker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.syrezo.opk.tasker.BaseActivity;
import com.syrezo.opk.tasker.R;
import com.syrezo.opk.tasker.model.datasourceOption;
import com.syrezo.opk.tasker.utils.PreferencesManger;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends ArrayAdapter<datasourceOption> {
    private List<datasourceOption> originalData = null;
    private List<datasourceOption> filteredData = null;
    /**
     * One filter instance is reused for every search.
     */
    private ItemFilter mFilter = new ItemFilter();
    private Boolean isTodoList;
    private final PreferencesManger preferencesManger;
    public ListAdapter(Context context,int layoutResourceId, List<datasourceOption> items, Boolean isTodoList) {
        super(context, layoutResourceId, items);
        this.filteredData = items;
        originalData = items;
        this.isTodoList = isTodoList;
        this.preferencesManger = new PreferencesManger(context);
    }

    public int getCount()
    {
        return filteredData.size();
    }

    public datasourceOption getItem(int position)
    {
        // Positions refer to the filtered list, so after a search position 0 is the first match,
        // not the first option overall.
        return filteredData.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView);
    }

    /**
     * The dropdown uses the same row view as the closed spinner.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView);
    }

    private View initView(int position, View convertView) {
        if(convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.itemlistrow, null);
        datasourceOption option = filteredData.get(position);
        if(option != null) {
            TextView content = convertView.findViewById(R.id.text);
            TextView done = convertView.findViewById(R.id.done);
            if (content != null) {
                content.setText(option.getContent());
                // The text colour is taken from the stored content background colour string.
                content.setTextColor(Color.parseColor(preferencesManger.getModule_content_background()));
            }
            if(isTodoList) {
                // The lookup uses the option id's string form as the key.
                if (BaseActivity.listItemDetails.containsKey(String.valueOf(option.getField_datasourceoption_id()))) {
                    done.setVisibility(View.VISIBLE);
                } else {
                    done.setVisibility(View.GONE);
                }
            }else{
                done.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Keeps each option whose content contains the lower-cased query, ignoring case, e.g.
            // app keeps Apple and Pineapple. An empty query keeps every option, since any string
            // contains the empty string.
            String filterString = charSequence.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final List<datasourceOption> list = originalData;
            int count = list.size();
            final ArrayList<datasourceOption> matches = new ArrayList<datasourceOption>(count);
            datasourceOption data ;
            for(int i = 0; i < count; i++)
            {
                data = list.get(i);
                if(data.getContent().toLowerCase().contains(filterString))
                {
                    matches.add(data);
                }
            }
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread and points the shown list at the new matches before the
            // refresh.
            filteredData = (ArrayList<datasourceOption>)filterResults.values;
            notifyDataSetChanged();
        }
    }
}
