/*
 * Callback for a JSON push: the parsed response, or the networking error.
 */
package com.syrezo.opk.tasker.network

import com.androidnetworking.error.ANError

import org.json.JSONObject

interface PushDataListener {
    fun onSuccess(response: JSONObject)
    fun onFailure(error: ANError)
}
