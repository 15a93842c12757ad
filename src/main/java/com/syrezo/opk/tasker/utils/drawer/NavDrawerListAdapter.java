/*
 * Turns the caller's list of NavDrawerItem into drawer rows. getItemViewType sorts each entry by
 * its tag, isEnabled uses that type to turn off taps on separators, and getView builds a new row
 * or reuses a recycled one of the same type. The colour for text and separator lines is read from
 * PreferencesManger on each getView call, so a changed colour preference appears on the next
 * redraw.
 */
package com.syrezo.opk.tasker.utils.drawer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrezo.opk.tasker.MainActivity;
import com.syrezo.opk.tasker.R;
import com.syrezo.opk.tasker.utils.AppConfig;
import com.syrezo.opk.tasker.utils.PreferencesManger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the drawer list: an icon (the item's Drawable, else its url loaded with Picasso) and the
 * title in the menu content colour. The SEPARATOR_TAG entry is drawn as a thin line and cannot be
 * tapped. Rows are built in code, so no row layout is needed.
 */
public class NavDrawerListAdapter extends BaseAdapter {
    /**
     * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount()-1
     * so ListView can keep one recycle pool per type.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private final Context context;
    /**
     * The constructor stores the caller's list itself, so later changes to it appear after
     * notifyDataSetChanged.
     */
    private final ArrayList<NavDrawerItem> navDrawerItems;
    private final PreferencesManger preferencesManger;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems, PreferencesManger preferencesManger) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        this.preferencesManger = preferencesManger;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public NavDrawerItem getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two recycle pools mean a separator View is never passed back as convertView for an item
        // row, and the LinearLayout cast in getView depends on that.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getTag() == MainActivity.SEPARATOR_TAG ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each position, so separator rows take
        // no clicks.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If the preference holds a string that parseColor cannot read, this throws
        // IllegalArgumentException and the row is not drawn.
        int color = Color.parseColor(preferencesManger.getMenu_content_froground());
        if (getItemViewType(position) == TYPE_SEPARATOR) {
            View line = convertView != null ? convertView : new View(context);
            // The 1dp height is applied on every call, including to a recycled line.
            line.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
            line.setBackgroundColor(color);
            return line;
        }
        // The cast holds because a convertView of this type can only come from an earlier item
        // row.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), dp(12), dp(16), dp(12));
            ImageView icon = new ImageView(context);
            // The ids let the findViewById calls below reach the children on both new and recycled
            // rows.
            icon.setId(R.id.icon);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            row.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
            TextView title = new TextView(context);
            title.setId(R.id.title);
            title.setTextSize(16);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = dp(24);
            row.addView(title, params);
        }
        NavDrawerItem item = getItem(position);
        ImageView icon = row.findViewById(R.id.icon);
        TextView title = row.findViewById(R.id.title);
        title.setText(item.getTitle());
        title.setTextColor(color);
        // The icon source is chosen in this order: a Drawable set on the item, then a non-empty
        // url, then the launcher icon.
        if (item.getIcon() != null) {
            // A recycled row may still have a Picasso load pending from its previous item;
            // cancelling it stops that load from replacing the drawable set here.
            Picasso.with(context).cancelRequest(icon);
            icon.setImageDrawable(item.getIcon());
        } else if (item.getIconUrl() != null && !item.getIconUrl().isEmpty()) {
            // If the load fails, the launcher icon is shown.
            Picasso.with(context).load(item.getIconUrl()).error(R.mipmap.ic_launcher).into(icon);
        } else {
            Picasso.with(context).cancelRequest(icon);
            icon.setImageResource(R.mipmap.ic_launcher);
        }
        return row;
    }

    /**
     * The int cast drops any fraction of the pixel size returned by AppConfig.
     */
    private int dp(int value) {
        return (int) AppConfig.convertDPtoPX(context, value);
    }
}
