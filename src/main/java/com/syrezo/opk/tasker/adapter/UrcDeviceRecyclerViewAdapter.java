/*
 * Shows UrcDevice records in RecyclerView rows using the urcdeviceslistrow layout. Each row has
 * the title, the description, and a second line with the connection in protocol@address:port form.
 * Taps pass the bound device to OnUrcDeviceInteractionListener. The items list is stored without
 * copying, so changes to it appear after the adapter is notified.
 */
package com.syrezo.opk.tasker.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrezo.opk.tasker.R;
import com.syrezo.opk.tasker.interfaces.OnUrcDeviceInteractionListener;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.UrcDevice;
import com.syrezo.opk.tasker.utils.PreferencesManger;

import java.util.List;

public class UrcDeviceRecyclerViewAdapter extends RecyclerView.Adapter<UrcDeviceRecyclerViewAdapter.ViewHolder> {

    private final List<UrcDevice> mValues;
    private final OnUrcDeviceInteractionListener mListener;
    private final PreferencesManger preferencesManger;
    private final Context context;
    private final DatabaseHandler databaseHandler;

    public UrcDeviceRecyclerViewAdapter(Context context, List<UrcDevice> items, OnUrcDeviceInteractionListener listener, Activity activity, DatabaseHandler databaseHandler, PreferencesManger preferencesManger) {
        mValues = items;
        this.context = context;
        mListener = listener;
        this.preferencesManger = preferencesManger;
        this.databaseHandler = databaseHandler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.urcdeviceslistrow, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.titleView.setText(holder.mItem.getTitle());
        // Example: protocol "tcp", address "host" and port 502 give the second line
        // "tcp@host:502". A null part shows as "null".
        holder.contentView.setText(holder.mItem.getDescription()
                + "\n" + holder.mItem.getServer_protocol() + "@" + holder.mItem.getServer_address() + ":" + holder.mItem.getServer_port());
        // mListener and holder.mItem are read at tap time, so a recycled holder reports the device
        // it currently shows. With a null listener, taps are ignored.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onUrcDeviceInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        TextView titleView;
        TextView contentView;
        ImageView imageView;
        public UrcDevice mItem;

        /**
         * Looks up the row views once per holder. Title and content take the module content
         * foreground color from preferences, and Color.parseColor throws if that stored string
         * cannot be parsed.
         */
        ViewHolder(View view) {
            super(view);
            mView = view;
            titleView = mView.findViewById(R.id.text);
            contentView = mView.findViewById(R.id.content);
            imageView = mView.findViewById(R.id.done);
            titleView.setTextColor(Color.parseColor(preferencesManger.getModule_content_foreground()));
            contentView.setTextColor(Color.parseColor(preferencesManger.getModule_content_foreground()));
        }

        /**
         * Returns the default description followed by a single quote.
         */
        @Override
        public String toString() {
            return super.toString() + "'";
        }
    }


}
