/*
 * Uploads one file as a multipart request on the IO dispatcher and returns the server's reply, or
 * null when the connection cannot be opened.
 */
package com.syrezo.opk.tasker.network

import android.content.Context

import com.syrezo.opk.tasker.R
import com.syrezo.opk.tasker.model.PushFile
import com.syrezo.opk.tasker.utils.MultipartUtility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PushFileManager {
    suspend fun uploadFile(context: Context, token: String, file: PushFile): String? =
        withContext(Dispatchers.IO) {
            val multipart = MultipartUtility()
            val requestURL = "${context.getString(R.string.baseurl)}upload_media"
            // The timeout is read from a string resource and parsed as an int, so a non-numeric
            // value throws NumberFormatException.
            val timeout = context.resources.getString(R.string.upload_timeout).toInt()
            val connected =
                multipart.initConnection(requestURL, token, timeout)

            return@withContext if (!connected) {
                null
            } else {
                // Add parameters
                multipart.addParameter("media_type", file.type)
                // The media type, the post detail id as text and the file's absolute path go out
                // as three named parts; commit then sends the request and yields the response.
                multipart.addParameter("post_detail_id", file.postDetailId.toString())
                multipart.addFile("media_file", file.file.absolutePath)

                // Finish and get server response
                multipart.commit()
            }
        }
}
