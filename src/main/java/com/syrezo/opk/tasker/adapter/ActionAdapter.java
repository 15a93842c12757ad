/*
 * Binds a list of Action entries to list rows. Each row shows the action's title and an icon that
 * Picasso loads from the action's icon URL, falling back to the launcher icon when that load
 * fails.
 */
package com.syrezo.opk.tasker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrezo.opk.tasker.R;
import com.syrezo.opk.tasker.model.Action;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ActionAdapter extends ArrayAdapter<Action> {
    /**
     * The same list handed to the superclass; the row count and each row's data are read from it
     * directly.
     */
    List<Action> items;

    public ActionAdapter(Context context, List<Action> items)
    {
        super(context, 0, items);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return initView(position, convertView);
    }

    private View initView(int position, View convertView) {
        // A recycled row is reused when the list view offers one, and a new row is inflated only
        // when it does not; either way the icon and title are written again below.
        if(convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.action_item, null);
        Action action = items.get(position);
        if(action != null) {
            TextView content = convertView.findViewById(R.id.content);
            ImageView imageView = convertView.findViewById(R.id.id);
            Picasso.with(getContext()).load(action.getIcon_url())
                    .error(R.mipmap.ic_launcher)
                    .into(imageView);
            if (content != null) {
                content.setText(action.getTitle());
            }
        }
        return convertView;
    }

}
