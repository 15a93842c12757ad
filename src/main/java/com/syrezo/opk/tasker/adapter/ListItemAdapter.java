/*
 * Shows list headers as rows, each with a title and a creation time converted from the database
 * format to the device format. Rows are coloured with alternating preference colours, and the
 * adapter tracks both a highlighted row and a multi-selection. Taps move the highlight and are
 * passed to OnItemClick, while long presses are only passed on; selection is driven through
 * toggleSelection, toggleAll and clearSelection. Selected positions are kept in a
 * SparseBooleanArray keyed by row position, and each bind shows or hides the lyt_checked overlay
 * from it.
 */
package com.syrezo.opk.tasker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrezo.opk.tasker.ContextExtensionsKt;
import com.syrezo.opk.tasker.R;
import com.syrezo.opk.tasker.model.LIstItemHeader;
import com.syrezo.opk.tasker.utils.PreferencesManger;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class ListItemAdapter extends ArrayAdapter<LIstItemHeader> {
    /**
     * The position drawn with the selected-item background. It starts at 0, so the first row is
     * highlighted until this is set otherwise.
     */
    private int lastSelectedItem;
    private List<LIstItemHeader> originalData = null;
    private final PreferencesManger preferencesManger;
    private OnItemClick itemClick;
    /**
     * Holds only the positions currently selected, each mapped to true. A deselected position is
     * deleted rather than set to false, so size() is the number selected.
     */
    private SparseBooleanArray selectedItems ;
    /**
     * The last toggled position; it returns to -1 once that row is drawn or items are removed.
     */
    private int selectedIndex = -1;
    private DateTimeFormatter dbFormatter;
    private DateTimeFormatter deviceFormatter;
    public ListItemAdapter(DateTimeFormatter dbFormatter, DateTimeFormatter deviceFormatter, Context context, List<LIstItemHeader> items) {
        super(context, 0, items);
        this.originalData = items;
        this.preferencesManger = new PreferencesManger(context);
        selectedItems = new SparseBooleanArray();
        this.dbFormatter = dbFormatter;
        this.deviceFormatter = deviceFormatter;
    }
    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public void setLastSelectedItem(int lastSelectedItem) {
        this.lastSelectedItem = lastSelectedItem;
    }

    public int selectedItemCount(){
        return selectedItems.size();
    }

    public void clearSelection(){
        selectedItems.clear();
        notifyDataSetChanged();
    }
    /**
     * Returns the selected positions in ascending order, since SparseBooleanArray keeps its keys
     * sorted.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * Removes the given headers from the backing list. No refresh is issued here, so the view
     * changes on the next notifyDataSetChanged.
     */
    public void removeItems(List<LIstItemHeader> headers){
        originalData.removeAll(headers);
        selectedIndex = -1;
    }

    public LIstItemHeader getItemAtPosition(int position) {
        return originalData.get(position);
    }

    public void toggleSelection(int pos) {
        selectedIndex = pos;

        // Toggling the same position twice undoes it: toggling 2 adds key 2, and toggling 2 again
        // deletes it, so selectedItemCount drops back by one.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        }
        else {
            selectedItems.put(pos, true);
        }
        notifyDataSetChanged();
    }

    /**
     * Marks every position from 0 to getCount() minus 1 as selected; it only adds entries, so
     * calling it again changes nothing.
     */
    public void toggleAll(){
        for(int i=0; i < getCount(); i++){
            selectedItems.put(i, true);
        }
        notifyDataSetChanged();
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
        if(convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.extralistrow, null);
        String rowText;
        // A missing or empty title shows as (no title), and the converted creation time is then
        // added on a second line.
        if(originalData.get(position).getTitle()==null){
            rowText="";
        }
        else{
            rowText = originalData.get(position).getTitle();
        }
        if(rowText.length()<=0){
            rowText = "(no title)";
        }
        if(rowText!=null){
            rowText += "\n" + ContextExtensionsKt.toDeviceDateTimeFormat(originalData.get(position).getCreated_at(), dbFormatter, deviceFormatter);
            TextView text = convertView.findViewById(R.id.text);
            text.setTextColor(Color.parseColor(preferencesManger.getModule_content_foreground()));
            if(text != null) {
                text.setText(rowText);
            }
            LinearLayout parentContainer = convertView.findViewById(R.id.parentContainer);
            // The highlighted row takes priority over striping. Otherwise even positions take the
            // content background and odd ones the header background, e.g. positions 0, 2 and 4
            // share one colour.
            if (lastSelectedItem == position) {
                convertView.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.selectedListItemBackground));
            } else if ((position % 2 == 0)) {
                convertView.setBackgroundColor(Color.parseColor(preferencesManger.getModule_content_background()));
            } else {
                convertView.setBackgroundColor(Color.parseColor(preferencesManger.getModule_header_background()));
            }
            // Listeners are set again on every bind so they capture this row's position. A tap
            // first moves the highlight and redraws, then reports the item, and it does nothing if
            // no OnItemClick is set.
            parentContainer.setOnClickListener(v->{
                if(itemClick == null) return;
                lastSelectedItem = position;
                notifyDataSetChanged();
                itemClick.onItemClick(v, originalData.get(position), position);
            });
            // Returning true consumes the long press so no tap follows it; with no listener it
            // returns false and the event carries on.
            parentContainer.setOnLongClickListener(v->{
                if(itemClick == null) return false;
                itemClick.onLongPress(v, originalData.get(position), position);
                return true;
            });
            toggleIcon(convertView.findViewById(R.id.lyt_checked),
                    position);
        }
        return convertView;
    }

    /* ITEM SELECTION */
    private void toggleIcon(RelativeLayout lytChecked, int position) {
        // Shows the check overlay for selected positions, and clears selectedIndex once the row it
        // names has been drawn.
        if (selectedItems.get(position, false)) {
            lytChecked.setVisibility(View.VISIBLE);
        }else{
            lytChecked.setVisibility(View.GONE);
        }
        if (selectedIndex == position) {
            selectedIndex = -1;
        }
    }

    /**
     * Set through setItemClick; both callbacks receive the row's container view, its header and
     * its position.
     */
    public interface OnItemClick{
        void onItemClick(View v, LIstItemHeader item, int position);
        void onLongPress(View v, LIstItemHeader item, int position);
    }
}
