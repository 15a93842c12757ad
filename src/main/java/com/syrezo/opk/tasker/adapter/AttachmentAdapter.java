/*
 * Shows attachments in a RecyclerView as cards coloured from saved preferences, with a title
 * search, a list/grid display toggle and a per-row overflow menu. Each row is matched to a local
 * file in dstDir, named from the module id and the title with a .pdf suffix. For type 1, whether
 * that file exists decides if the overflow button shows. Row taps go to AttachmentAdapterListener
 * with the item from the current, possibly filtered, list. Overflow menu picks go to
 * OnMoreButtonClickListener, which must be set through its setter before the button does anything.
 */
package com.syrezo.opk.tasker.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syrezo.opk.tasker.R;
import com.syrezo.opk.tasker.model.Attachment;
import com.syrezo.opk.tasker.utils.PreferencesManger;
import com.syrezo.opk.tasker.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder> implements Filterable {
    /**
     * The full unfiltered list; the filter always searches this one, and items points either to it
     * or to a filtered copy.
     */
    List<Attachment> mOriginalValues;
    List<Attachment> items;
    private LayoutInflater mInflater;
    /**
     * Decides which text views onBindViewHolder shows; flipped by toggleItemViewType.
     */
    boolean isListMode = true;
    private static final int LIST_ITEM = 0;
    private static final int GRID_ITEM = 1;
    private AttachmentAdapterListener listener;
    private Activity context;
    private View rootView;
    File dstDir;
    private final PreferencesManger preferencesManger;
    public AttachmentAdapter(Activity context, File dstDir, List<Attachment> items, View rootView, AttachmentAdapterListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.listener = listener;
        mOriginalValues = items;
        this.preferencesManger = new PreferencesManger(context);
        this.items = mOriginalValues;
        this.context = context;
        this.dstDir = dstDir;
        this.rootView = rootView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (this.isListMode) return LIST_ITEM;
        else return GRID_ITEM;
    }

    /**
     * Flips between list and grid mode and returns the new value, where true means list. No
     * refresh is issued here, so rows already bound keep their old look until the adapter is told
     * to rebind.
     */
    public boolean toggleItemViewType() {
        this.isListMode = !this.isListMode;
        return isListMode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use the same layout; the mode only changes which views are visible
        // during binding.
        View view = mInflater.inflate(R.layout.attachment_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Attachment item  = items.get(position);
        // Builds the expected download name, e.g. module id 12 and title Guide give 12_Guide.pdf.
        StringBuilder fileDownloadedName = new StringBuilder();
        fileDownloadedName.append(item.getModuleId()+"_");
        fileDownloadedName.append(item.getTitle() + ".pdf");

        // Creates the download folder on any bind where it is missing.
        if (!dstDir.exists())
            dstDir.mkdirs();

        final File file = new File(dstDir, fileDownloadedName.toString());

        holder.tvTitle.setText(item.getTitle());
        if(item.getCreatedAt() != null) {
            // Every colour is parsed from a string held in preferences; Color.parseColor throws
            // IllegalArgumentException when the string is not a colour it understands.
            holder.tvDate.setTextColor(Color.parseColor(preferencesManger.getModule_content_foreground()));
            holder.tvDate.setText(item.getCreatedAt());
            holder.tvDate.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.tvDate.setVisibility(View.GONE);
        }
        if(item.getDescription() != null) {
            holder.tvContent.setText(item.getDescription());
            holder.tvContent.setTextColor(Color.parseColor(preferencesManger.getModule_content_foreground()));
            holder.tvContent.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.tvContent.setVisibility(View.GONE);
        }
        holder.tvTitle.setTextColor(Color.parseColor(preferencesManger.getModule_content_foreground()));
        holder.cardview.setCardBackgroundColor(Color.parseColor(preferencesManger.getModule_content_background()));

        // Grid mode hides the description and date whatever the block above set, while list mode
        // repeats the same null checks, so a recycled holder ends up right in either mode.
        if(isListMode)
        {
            if(item.getDescription() != null)
            {
                holder.tvContent.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.tvContent.setVisibility(View.GONE);
            }
            if(item.getCreatedAt() != null)
            {
                holder.tvDate.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.tvDate.setVisibility(View.GONE);
            }
        }else {
            holder.tvContent.setVisibility(View.GONE);
            holder.tvDate.setVisibility(View.GONE);
        }
        // The tap does nothing until a more-button listener has been set, so the popup only opens
        // when something will receive its choice.
        holder.ibMore.setOnClickListener(v ->
        {
            if(onMoreButtonClickListener == null) return;

            onMoreButtonClick(position, v, item, file);
        });
        // Type 1 shows the pdf icon and hides the overflow button once the file is already on
        // disk. Type 3 shows the ar icon with no button. Any other type shows the pdf icon and
        // always shows the button.
        switch (item.getType())
        {
            case 1:
                holder.icon.setBackgroundResource(R.mipmap.pdf);
                if(file.exists()) {
                    holder.ibMore.setVisibility(View.GONE);
                }
                else
                {
                    holder.ibMore.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                holder.icon.setBackgroundResource(R.mipmap.ar);
                holder.ibMore.setVisibility(View.GONE);
                break;
            default:
                holder.icon.setBackgroundResource(R.mipmap.pdf);
                holder.ibMore.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; performFiltering runs off the main thread, and
        // publishResults swaps items and refreshes on the main thread.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                items = (ArrayList<Attachment>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                ArrayList<Attachment> filteredDataNames = new ArrayList<>();

                // A null or empty query restores the original list itself. Otherwise titles are
                // matched case-insensitively as substrings, e.g. the query man keeps User Manual.
                if (charSequence == null || charSequence.length() == 0) {
                    // No filter implemented we return all the list
                    results.values = mOriginalValues;
                    results.count = mOriginalValues.size();
                } else {
                    String filterPattern = charSequence.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        if (mOriginalValues.get(i).getTitle().toLowerCase().contains(filterPattern))
                        {
                            filteredDataNames.add(mOriginalValues.get(i));
                        }
                    }
                    results.count = filteredDataNames.size();
                    results.values = filteredDataNames;
                }

                return results;
            }
        };
    }
    /*
        * Item Click Callbacks
        * */
    private void onMoreButtonClick(final int position, View v, final Attachment item, File file) {

        // Hides the soft keyboard before the popup is shown.
        Utils.hideKeyboard(context);

        final PopupMenu popup = new PopupMenu(context, v);
        // Each menu choice is passed on with the row's position, item and expected local file, and
        // the click is reported as handled.
        popup.setOnMenuItemClickListener(menuItem -> {
            onMoreButtonClickListener.onItemClick(position, v, item, menuItem, file);
            return true;
        });
        popup.inflate(R.menu.menu_attachement_more);
        popup.setGravity(Gravity.END);
        popup.show();
    }

    /**
     * Reads from the current list, so after a search a position refers to the filtered results.
     */
    public Attachment getItem(int position) {
        return items.get(position);
    }
    public interface AttachmentAdapterListener {
        void onAttachmentSelected(Attachment item);
    }
    /**
     * Holds the row's views, looked up once for each created holder, and sends a tap on the whole
     * row to the adapter's listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView tvTitle;
        TextView tvDate;
        TextView tvContent;
        ImageButton ibMore;
        ImageView icon;
        CardView cardview;

        ViewHolder(View view)
        {
            super(view);
            tvTitle = view.findViewById(R.id.idtext);
            tvDate = view.findViewById(R.id.date);
            tvContent = view.findViewById(R.id.content);
            ibMore = view.findViewById(R.id.ib_more);
            icon = view.findViewById(R.id.icon);
            cardview = view.findViewById(R.id.cardview);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the holder's present place in items, which can differ from
            // the position it was bound with once the list changes.
            if(listener != null)
            listener.onAttachmentSelected(items.get(getAdapterPosition()));
        }
    }
    /**
     * Receives overflow menu choices. It is set through setOnMoreButtonClickListener, and while it
     * is unset the more button ignores taps.
     */
    public interface OnMoreButtonClickListener {
        void onItemClick(int position, View v, Attachment attachment, MenuItem item, File file);

    }
    private OnMoreButtonClickListener onMoreButtonClickListener;

    public void setOnMoreButtonClickListener(OnMoreButtonClickListener onMoreButtonClickListener) {
        this.onMoreButtonClickListener = onMoreButtonClickListener;
    }
}
