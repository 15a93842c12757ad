/*
 * Shows Task records in RecyclerView rows. Each row has the title, the description with the due
 * date on a second line, and a done or check icon. On every bind the icon is chosen by looking up
 * the task's PostHeader through DatabaseHandler, so binding costs one lookup per row. Taps pass
 * the bound task to OnTaskInteractionListener.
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
import com.syrezo.opk.tasker.interfaces.OnTaskInteractionListener;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.PostHeader;
import com.syrezo.opk.tasker.model.Task;
import com.syrezo.opk.tasker.utils.PreferencesManger;

import java.util.List;

public class TaskRecyclerViewAdapter extends RecyclerView.Adapter<TaskRecyclerViewAdapter.ViewHolder> {

    private final List<Task> mValues;
    private final OnTaskInteractionListener mListener;
    private final PreferencesManger preferencesManger;
    private final Context context;
    private final DatabaseHandler databaseHandler;

    /**
     * The items list is stored as given, so changes the caller makes to it appear once the adapter
     * is notified.
     */
    public TaskRecyclerViewAdapter(Context context, List<Task> items, OnTaskInteractionListener listener, Activity activity, DatabaseHandler databaseHandler, PreferencesManger preferencesManger) {
        mValues = items;
        this.context = context;
        mListener = listener;
        this.preferencesManger = preferencesManger;
        this.databaseHandler = databaseHandler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tasklistrow, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.titleView.setText(holder.mItem.getTitle());
        // String concatenation turns a null description or due date into the text "null".
        holder.contentView.setText(holder.mItem.getDescription()
                + "\n" + holder.mItem.getDue_date());
        PostHeader postHeader = databaseHandler.getPostHeaderByTask(holder.mItem.getTask_id());
        // The done icon is shown only when a PostHeader exists and its done field is 1. A missing
        // header or any other value shows the check icon.
        if (postHeader != null && postHeader.done == 1) {
            holder.imageView.setBackground(context.getResources().getDrawable(R.mipmap.done));
        } else {
            holder.imageView.setBackground(context.getResources().getDrawable(R.mipmap.check));
        }
        // mListener and holder.mItem are read at tap time, so a recycled holder reports the task
        // it currently shows. With a null listener, taps are ignored.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onTaskInteraction(holder.mItem);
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
        public Task mItem;

        /**
         * Looks up the row views once per holder and applies the content foreground color from
         * preferences.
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
