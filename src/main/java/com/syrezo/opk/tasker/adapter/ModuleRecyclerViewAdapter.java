/*
 * Binds a list of PostHeader records to RecyclerView rows. Each row shows the title, the creation
 * time converted from the database format to the device format, a status tint, alternating
 * background colors, and a pulsing border when the record is the one being tracked. The adapter
 * keeps two kinds of selection. lastSelectedItem is the single row last tapped, and it is
 * repainted through notifyItemChanged. selectedItems is a set of checked positions that callers
 * toggle, and each checked row shows its lyt_checked overlay. Taps and long presses reach the
 * OnItemClick callback only after setItemClick has been called. removeItems and updateItems leave
 * the position-keyed selectedItems unchanged.
 */
package com.syrezo.opk.tasker.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrezo.opk.tasker.ContextExtensionsKt;
import com.syrezo.opk.tasker.R;
import com.syrezo.opk.tasker.fragment.ModuleFragment;
import com.syrezo.opk.tasker.model.PostHeader;
import com.syrezo.opk.tasker.trackUtils.TrackSharedPref;
import com.syrezo.opk.tasker.utils.PreferencesManger;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class ModuleRecyclerViewAdapter extends RecyclerView.Adapter<ModuleRecyclerViewAdapter.ViewHolder> {

    private final List<PostHeader> mValues;
    private final ModuleFragment.OnListFragmentInteractionListener mListener;
    private PreferencesManger preferencesManger;
    /**
     * Position last passed to toggleSelection, or -1 for none. toggleIcon resets it to -1 once
     * that row is bound, and removeItems resets it as well.
     */
    private int selectedIndex = -1;
    private OnItemClick itemClick;
    private Context context;
    /**
     * Checked positions. Unchecking deletes the key instead of storing false, so size() equals the
     * number of checked rows.
     */
    private SparseBooleanArray selectedItems;
    private TrackSharedPref trackSharedPref;
    /**
     * Row painted with selectedListItemBackground. An int field starts at 0, so the first row is
     * highlighted until a tap or setLastSelectedItem moves the highlight.
     */
    private int lastSelectedItem;

    private DateTimeFormatter dbFormatter, deviceFormatter;
    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }


    public void setLastSelectedItem(int lastSelectedItem) {
        this.lastSelectedItem = lastSelectedItem;
    }

    public int selectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Rebinds every row, so every checked overlay is hidden.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so the positions come back in ascending order, for
     * example [1, 4, 7].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * Matches items with PostHeader.equals. No notify call is made here, so the rows on screen
     * stay as they are until the caller notifies the adapter.
     */
    public void removeItems(List<PostHeader> postHeaders) {
        mValues.removeAll(postHeaders);
        selectedIndex = -1;
    }

    public PostHeader getItemAtPosition(int position) {
        return mValues.get(position);
    }

    /**
     * Example: if position 3 is unchecked, the first call stores 3 → true and the second call
     * deletes key 3. Only row 3 is rebound.
     */
    public void toggleSelection(int position) {
        selectedIndex = position;
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Checks every position from 0 to getItemCount() - 1 and never unchecks, so calling it twice
     * still leaves all rows checked.
     */
    public void toggleAll() {
        for (int i = 0; i < getItemCount(); i++) {
            selectedItems.put(i, true);
        }
        notifyDataSetChanged();
    }

    public interface OnItemClick {
        void onItemClick(View view, PostHeader item, int position);

        void onLongPress(View view, PostHeader item, int position);
    }

    /**
     * The items list is stored without copying, so updateItems and removeItems change the caller's
     * list. The Activity is the context for the preference and tracking stores.
     */
    public ModuleRecyclerViewAdapter(DateTimeFormatter dbFormatter, DateTimeFormatter deviceFormatter, List<PostHeader> items, ModuleFragment.OnListFragmentInteractionListener listener, Activity context) {
        mValues = items;
        mListener = listener;
        this.preferencesManger = new PreferencesManger(context);
        this.context = context;
        trackSharedPref = new TrackSharedPref(context);
        selectedItems = new SparseBooleanArray();
        this.dbFormatter = dbFormatter;
        this.deviceFormatter = deviceFormatter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_module, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        // A null or empty title is shown as "(no title)".
        String title = holder.mItem.title != null && holder.mItem.title.length() > 0 ? holder.mItem.title : "(no title)";
        // A status of 1 tints the icon green, and any other value tints it red. The tint is
        // applied with MULTIPLY.
        int color = holder.mItem.status == 1 ? R.color.green : R.color.red;
        holder.mTitleView.setText(title);
        holder.mDate.setText(ContextExtensionsKt.toDeviceDateTimeFormat(holder.mItem.created_at, dbFormatter, deviceFormatter));
        holder.status.setColorFilter(ContextCompat.getColor(holder.mTitleView.getContext(), color), PorterDuff.Mode.MULTIPLY);

        // The tapped-row highlight overrides the stripes. Otherwise even positions use the content
        // background and odd positions use the header background, so position 4 gets content and
        // position 5 gets header. Color.parseColor throws IllegalArgumentException if a stored
        // color string cannot be parsed.
        if (lastSelectedItem == position) {
            holder.mView.setBackgroundColor(holder.mView.getResources().getColor(R.color.selectedListItemBackground));
        } else {
            if (position % 2 == 0) {
                holder.mView.setBackgroundColor(Color.parseColor(preferencesManger.getModule_content_background()));
            } else {
                holder.mView.setBackgroundColor(Color.parseColor(preferencesManger.getModule_header_background()));
            }
        }
        // The listener captures position at bind time. Both the old and the new row are rebound,
        // so the old highlight clears and the new one appears. With no callback set, the highlight
        // does not move.
        holder.mView.setOnClickListener(v -> {
            if (itemClick == null) {
                return;
            }
            int previousItem = lastSelectedItem;
            lastSelectedItem = position;
            notifyItemChanged(previousItem);
            notifyItemChanged(position);
            itemClick.onItemClick(v, holder.mItem, position);
        });
        // Returning true consumes the long press. With no callback, false lets the view treat it
        // as unhandled.
        holder.mView.setOnLongClickListener(v -> {
            if (itemClick == null) return false;
            itemClick.onLongPress(v, holder.mItem, position);
            return true;
        });
        // Shows or hides the checked overlay for this row, and clears selectedIndex if this row is
        // the one just toggled.
        toggleIcon(holder.lytChecked, holder.getAdapterPosition());
        // The border appears only while tracking is on and the stored post_id string equals this
        // row's id_post_header. The alpha then fades from 1 to 0 over 300 ms, reverses, and
        // repeats without end. Every other row hides the border.
        if (trackSharedPref.isTracked() && trackSharedPref.getTrackInfo().get("post_id").equals(String.valueOf(mValues.get(position).id_post_header))) {
            holder.border_track.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(1, 0); // fade out
            animation.setDuration(300);
            animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
            animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
            animation.setRepeatMode(Animation.REVERSE);
            holder.border_track.startAnimation(animation);
        } else {
            holder.border_track.setVisibility(View.GONE);
        }
    }

    private void toggleIcon(RelativeLayout lytChecked, int adapterPosition) {
        if (selectedItems.get(adapterPosition, false)) {
            lytChecked.setVisibility(View.VISIBLE);
        } else {
            lytChecked.setVisibility(View.GONE);
        }

        if (selectedIndex == adapterPosition) {
            selectedIndex = -1;
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Replaces the contents of the shared list in place and then redraws every row.
     */
    public void updateItems(ArrayList<PostHeader> postHeaders) {
        mValues.clear();
        mValues.addAll(postHeaders);
        notifyDataSetChanged();
    }

    /**
     * Text colors are set once per holder from the module content foreground preference, not on
     * each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mTitleView;
        final TextView mDate;
        final ImageView border_track;
        final ImageView status;
        final RelativeLayout lytChecked;
        PostHeader mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = view.findViewById(R.id.idtext);
            mDate = view.findViewById(R.id.content);
            border_track = view.findViewById(R.id.border_track);
            status = view.findViewById(R.id.status);
            lytChecked = view.findViewById(R.id.lyt_checked);
            mTitleView.setTextColor(Color.parseColor(preferencesManger.getModule_content_foreground()));
            mDate.setTextColor(Color.parseColor(preferencesManger.getModule_content_foreground()));
        }
    }
}
