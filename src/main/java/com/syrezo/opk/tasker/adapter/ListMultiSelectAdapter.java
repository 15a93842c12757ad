/*
 * Shows options as rows with checkboxes and a search that narrows the visible rows. The checked
 * state lives in the static ListMultiSelectActivity.checkBoxState array, indexed by each option's
 * position in the full list. The constructor rebuilds that array to the list's size and pre-checks
 * options whose ids are already stored in BaseActivity.multiSelectItems under selectionKey. Clicks
 * only flip entries in that array, so the selection is held in checkBoxState, not in the adapter.
 */
package com.syrezo.opk.tasker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import com.syrezo.opk.tasker.BaseActivity;
import com.syrezo.opk.tasker.R;
import com.syrezo.opk.tasker.component.ListMultiSelectActivity;
import com.syrezo.opk.tasker.model.datasourceOption;

import java.util.ArrayList;
import java.util.List;

public class ListMultiSelectAdapter extends ArrayAdapter<datasourceOption> {
    /**
     * The full list; indexes into checkBoxState follow this list's order, even while filteredData
     * holds only matches.
     */
    private List<datasourceOption> originalData = null;
    private List<datasourceOption> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();

    public ListMultiSelectAdapter(Context context,int layoutResourceId, List<datasourceOption> items, int selectionKey) {
        super(context, layoutResourceId, items);
        this.filteredData = items;
        originalData = items;
        // A new array replaces any earlier state, so every box starts unchecked before
        // pre-checking. E.g. three options with ids 5, 8 and 9 and stored ids {8} give {false,
        // true, false}.
        ListMultiSelectActivity.checkBoxState  = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            datasourceOption option = items.get(i);
            if(BaseActivity.multiSelectItems.containsKey(selectionKey)) {
                if(BaseActivity.multiSelectItems.get(selectionKey).contains(option.getField_datasourceoption_id())) {
                    ListMultiSelectActivity.checkBoxState[i] = true;
                }
            }
        }
    }

    public int getCount()
    {
        return filteredData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView);
    }

    private View initView(final int position, View convertView) {
        if(convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.checkitemlistrow, null);
        datasourceOption option = filteredData.get(position);
        if(option != null) {
            CheckBox checkBox = convertView.findViewById(R.id.checkbox);
            TextView content = convertView.findViewById(R.id.text);
            if (checkBox != null) {
                content.setText(option.getContent());
            }
            // The box is set from stored state on every bind because rows are reused. A click then
            // flips the stored entry for this option, found by its place in the unfiltered list.
            final int index = originalData.indexOf(option);
            checkBox.setChecked(ListMultiSelectActivity.checkBoxState[index]);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListMultiSelectActivity.checkBoxState[index] = !ListMultiSelectActivity.checkBoxState[index];
                }
            });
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
            // Case-insensitive substring match on content, e.g. red keeps Red wine and Bored.
            // checkBoxState is not touched, so checks survive when the search narrows or widens.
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
            // Swaps the visible rows on the main thread; the full list and the stored checks stay
            // as they were.
            filteredData = (ArrayList<datasourceOption>)filterResults.values;
            notifyDataSetChanged();
        }
    }
}
