/*
 * Binds a list of Task objects into dashboard rows. Each row shows the task title in a color read
 * from preferences and sends taps on the detail button to the listener, passing that row's task.
 * It also loads the task icon. Picasso first looks for the icon in its cache only. If that fails,
 * it fetches the icon again over the network and shows the launcher icon if that also fails.
 */
package com.syrezo.opk.tasker.adapter

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syrezo.opk.tasker.R
import com.syrezo.opk.tasker.databinding.ItemTaskDashboardBinding
import com.syrezo.opk.tasker.interfaces.OnTaskInteractionListener
import com.syrezo.opk.tasker.model.Task
import com.syrezo.opk.tasker.utils.PreferencesManger
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

class DashBoardTaskAdapter(
    private var list: List<Task>,
    val preferencesManger: PreferencesManger,
    val listener: OnTaskInteractionListener
) : RecyclerView.Adapter<DashBoardTaskAdapter.ViewHolder>() {

    inner class ViewHolder(val binding: ItemTaskDashboardBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val binding =
            ItemTaskDashboardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val task = list[position]

        holder.binding.title.text = task.title
        // Color.parseColor throws IllegalArgumentException if the stored preference is not a valid
        // color string such as "#RRGGBB", so a bad value fails during binding.
        holder.binding.title.setTextColor(Color.parseColor(preferencesManger.module_content_foreground))

        holder.binding.btnDetail.setOnClickListener {
            listener.onTaskInteraction(task)
        }
        val iconUrl = task.iconUrl
        // NetworkPolicy.OFFLINE limits this first request to cached data, so rows that rebind
        // while scrolling skip the network when the icon was loaded before.
        Picasso.with(holder.binding.icon.context)
            .load(iconUrl)
            .networkPolicy(NetworkPolicy.OFFLINE)
            .into(holder.binding.icon, object : Callback {
                override fun onSuccess() {}
                override fun onError() {
                    //Try again online if cache failed
                    Picasso.with(holder.binding.icon.context)
                        .load(iconUrl)
                        .error(R.mipmap.ic_launcher)
                        .into(holder.binding.icon, object : Callback {
                            override fun onSuccess() {}
                            override fun onError() {
                                Log.v("Picasso", "Could not fetch image")
                            }
                        })
                }
            })

    }


    override fun getItemCount(): Int = list.size
}
