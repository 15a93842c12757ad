/*
 * Sends a JSON body to the synchronization endpoint with the stored bearer token and relays the
 * outcome to a PushDataListener. AndroidNetworking queues the request, so pushData returns at once
 * and the callback fires later.
 */
package com.syrezo.opk.tasker.network

import android.content.Context

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.syrezo.opk.tasker.R
import com.syrezo.opk.tasker.utils.PreferencesManger

import org.json.JSONObject

object PushDataManager {

    fun pushData(context: Context, data: JSONObject, callback: PushDataListener) {
        val token = "Bearer " + PreferencesManger(context).token

        // The URL is the base URL string resource followed directly by the synchronization path
        // resource, with no separator added between them.
        AndroidNetworking.post(context.getString(R.string.baseurl) + context.getString(R.string.synchronization))
            .addHeaders("Authorization", token)
            .addHeaders("Content-Type", "application/json")
            .addJSONObjectBody(data)
            .setTag("test")
            .setPriority(Priority.MEDIUM)
            .build()

            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    callback.onSuccess(response)
                }

                override fun onError(error: ANError) {
                    callback.onFailure(error)
                }
            })
    }
}
