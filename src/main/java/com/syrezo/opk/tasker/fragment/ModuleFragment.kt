/*
 * Shows one module screen: either a panel of four tool buttons or a module's saved posts loaded
 * from the local database, with multi-select actions to delete posts or push them to a server.
 * onCreateView inflates one of two layouts, and for list modules it also sets up the database and
 * preferences that onStart needs to reload the posts and rebuild the adapter. A tap opens a post
 * through the host listener; a long press opens an ActionMode whose callback deletes, selects all
 * or synchronizes. Synchronizing sends each selected post as JSON, rewrites local ids from the
 * reply, then either uploads the post's files in the coroutine scope or reloads the list. The
 * scroll position is saved in onPause and restored in onResume, and onStart may clear it in
 * between.
 */
package com.syrezo.opk.tasker.fragment

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.google.android.material.button.MaterialButton
import com.syrezo.opk.tasker.AttachmentActivity
import com.syrezo.opk.tasker.BaseActivity
import com.syrezo.opk.tasker.IOTDevicesActivity
import com.syrezo.opk.tasker.MainActivity
import com.syrezo.opk.tasker.MorseActivity
import com.syrezo.opk.tasker.R
import com.syrezo.opk.tasker.TasksActivity
import com.syrezo.opk.tasker.URCDevicesActivity
import com.syrezo.opk.tasker.adapter.ModuleRecyclerViewAdapter
import com.syrezo.opk.tasker.model.Action
import com.syrezo.opk.tasker.model.Attachment
import com.syrezo.opk.tasker.model.DatabaseHandler
import com.syrezo.opk.tasker.model.PostDetail
import com.syrezo.opk.tasker.model.PostHeader
import com.syrezo.opk.tasker.model.PushFile
import com.syrezo.opk.tasker.network.PushDataListener
import com.syrezo.opk.tasker.network.PushDataManager
import com.syrezo.opk.tasker.network.PushFileManager
import com.syrezo.opk.tasker.systemDateTimeFormat
import com.syrezo.opk.tasker.utils.AppConfig
import com.syrezo.opk.tasker.utils.ListActions
import com.syrezo.opk.tasker.utils.PreferencesManger
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import java.io.File
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Fields here are shared across lifecycle callbacks: moduleId is read in onCreate, the views and
 * database are set in onCreateView, and onStart, the action mode and the sync callbacks all read
 * them later.
 */
class ModuleFragment : Fragment() {
    private var mListener: OnListFragmentInteractionListener? = null
    var adapter: ModuleRecyclerViewAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Holds the last loaded list; onStart compares its size with a fresh load to detect newly
     * added posts.
     */
    var headers: ArrayList<PostHeader>? = null
    private var ivNoItems: LinearLayout? = null
    var moduleId: Int = 0
    var root: View? = null
    var preferencesManger: PreferencesManger? = null
    var databaseHandler: DatabaseHandler? = null
    private var count: TextView? = null
    var actionMode: ActionMode? = null
    var actionCallback: ActionCallback? = null
    /**
     * Layout manager scroll state captured in onPause and applied in onResume; null means nothing
     * to restore.
     */
    var state: Parcelable? = null
    /**
     * Position of the last post opened by a plain tap, handed to each rebuilt adapter; -1 means
     * none, and it resets to 0 when new posts appear.
     */
    private var lastSelectedItem: Int = -1
    // File uploads run in this scope, which is cancelled when the fragment is detached.
    private val scope = MainScope()

    /**
     * Without arguments moduleId stays 0, which makes onStart skip loading and onCreateView take
     * the list branch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        if (arguments != null) {
            moduleId = arguments!!.getInt("module_id")
            actionCallback = ActionCallback()
        }
    }

    override fun onStart() {
        super.onStart()
        // The tools module inflates the home layout in onCreateView, where databaseHandler and
        // preferencesManger are never set, so the list load is skipped for it. 99999 is skipped
        // too.
        if (moduleId > 0 && moduleId != 99999 && moduleId != MainActivity.TOOLS_TAG) {
            // userid comes from the preferences created in onCreateView, which runs before onStart
            // for the list branch.
            val new_headers = databaseHandler?.getAllPostByModule(
                moduleId
                , preferencesManger!!.userid
            ) as ArrayList<PostHeader>

            // No comparison on the first load, because onCreateView resets headers to an empty
            // list. Example: 5 posts shown, reload returns 6, so row 0 is marked and the list
            // scrolls to the top.
            if (headers.isNullOrEmpty().not()) {

                if(new_headers.size > headers!!.size){
                    lastSelectedItem = 0
                    // The saved scroll position is dropped, so onResume keeps the list at the top.
                    state = null
                    recyclerView?.smoothScrollToPosition(0);
                }

            }

            headers = new_headers

            // An empty result shows the placeholder, and the count text and the adapter from any
            // earlier load are left as they were.
            if (new_headers.isNullOrEmpty()) {
                ivNoItems?.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE

            } else {
                ivNoItems?.visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE
                // The first formatter matches the stored date text and the second follows the
                // device's date-time format; the adapter receives both.
                val formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")
                val displayFormatter = DateTimeFormatter.ofPattern(requireContext().systemDateTimeFormat())

                // A new adapter is built on every start, so any selection held by the previous
                // adapter is dropped.
                adapter =
                    ModuleRecyclerViewAdapter(formatter, displayFormatter, headers, mListener, activity)
                recyclerView?.adapter = adapter
                adapter?.setLastSelectedItem(lastSelectedItem)
                count?.text = "(#${new_headers.size})"
            }

            // When the list is empty, this attaches to the adapter from an earlier load, or does
            // nothing if none exists yet.
            adapter?.setItemClick(object : ModuleRecyclerViewAdapter.OnItemClick {
                override fun onItemClick(view: View, item: PostHeader, position: Int) {

                    // While any row is selected, taps grow or shrink the selection instead of
                    // opening the post.
                    if (adapter!!.selectedItemCount() > 0) {
                            toggleActionBar(position)

                    }else{
                        lastSelectedItem = position
                        mListener?.onListFragmentInteraction(item)
                    }

                }

                // A long press starts the action mode on first use and toggles this row.
                override fun onLongPress(view: View, item: PostHeader, position: Int) {
                    toggleActionBar(position)
                }

            })


        }


    }
    override fun onPause() {
        super.onPause()

        // Save Recycler View State
        state = recyclerView?.layoutManager?.onSaveInstanceState()

    }

    /**
     * onStart runs before onResume, so the saved scroll state, unless onStart dropped it, is
     * applied to the adapter that onStart just installed.
     */
    override fun onResume() {
        super.onResume()

        // Restore Recycler View state/scroll position
        recyclerView?.layoutManager?.onRestoreInstanceState(state)
    }

    /**
     * The tools module gets only the button panel; every other module gets the list layout with
     * its header, attachment and action icons.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (moduleId == MainActivity.TOOLS_TAG) {

            root = inflater.inflate(R.layout.fragment_home, container, false)
            val manger = PreferencesManger(context)
            // Colours are preference strings parsed by Color.parseColor, which throws
            // IllegalArgumentException on text it cannot parse.
            root?.findViewById<View>(R.id.root)?.setBackgroundColor(Color.parseColor(manger.module_content_background))
            val tache = root?.findViewById<MaterialButton>(R.id.tache_btn)
            tache?.backgroundTintList = ColorStateList.valueOf(Color.parseColor(manger.module_content_background))
            tache?.setTextColor(Color.parseColor(manger.menu_content_froground))
            // Each of the four buttons only starts its own activity.
            tache?.setOnClickListener {
                val i = Intent(activity, TasksActivity::class.java)
                activity!!.startActivity(i)

            }
            val urc = root?.findViewById<MaterialButton>(R.id.urc_btn)
            urc?.backgroundTintList = ColorStateList.valueOf(Color.parseColor(manger.module_content_background))
            urc?.setTextColor(Color.parseColor(manger.menu_content_froground))
            urc?.setOnClickListener {
                val i = Intent(activity, URCDevicesActivity::class.java)
                activity!!.startActivity(i)

            }
            val iot = root?.findViewById<MaterialButton>(R.id.iot_btn)
            iot?.backgroundTintList = ColorStateList.valueOf(Color.parseColor(manger.module_content_background))
            iot?.setTextColor(Color.parseColor(manger.menu_content_froground))
            iot?.setOnClickListener {
                val i = Intent(activity, IOTDevicesActivity::class.java)
                activity!!.startActivity(i)
            }
            val morse = root?.findViewById<MaterialButton>(R.id.morse_btn)
            morse?.backgroundTintList = ColorStateList.valueOf(Color.parseColor(manger.module_content_background))
            morse?.setTextColor(Color.parseColor(manger.menu_content_froground))
            morse?.setOnClickListener {
                val i = Intent(activity, MorseActivity::class.java)
                activity!!.startActivity(i)
            }
        } else {

            root = inflater.inflate(R.layout.fragment_module_list, container, false)
            // Reset to empty so that the next onStart treats its load as the first one and does
            // not jump to the top.
            headers = ArrayList()
            databaseHandler = DatabaseHandler.getInstance(context)
            preferencesManger = PreferencesManger(context)
            val moduleDb = databaseHandler?.getModule(moduleId)

            val context = root?.context
            recyclerView = root?.findViewById<RecyclerView>(R.id.list)
            recyclerView?.layoutManager = LinearLayoutManager(context)
            ivNoItems = root?.findViewById<LinearLayout>(R.id.iv_no_items)
            val icon = root?.findViewById<ImageView>(R.id.image)
            val name = root?.findViewById<TextView>(R.id.name)
            count = root?.findViewById<TextView>(R.id.count)
            val desc = root?.findViewById<TextView>(R.id.desc)
            val attachements =
                databaseHandler?.getAttachementsByModule(moduleId.toString()) as ArrayList<Attachment>


            val docButton = root?.findViewById<ImageView>(R.id.docClick)
            // The document icon appears only when the module has attachments; AttachmentActivity
            // gets the module id and title.
            if (attachements.size > 0) {
                docButton?.visibility = View.VISIBLE
                docButton?.setOnClickListener {
                    val i = Intent(activity, AttachmentActivity::class.java)
                    i.putExtra("module_id", moduleId)
                    i.putExtra("title", moduleDb?.title)
                    activity!!.startActivity(i)

                }

            } else {
                docButton?.visibility = View.GONE
            }


            val actions =
                databaseHandler?.getActionsByModule(moduleId.toString()) as ArrayList<Action>
            val actionButton = root?.findViewById<ImageView>(R.id.actionClick)
            // The action icon appears only when the module has actions, and it opens them in a
            // ListActions bottom sheet.
            if (actions.size > 0) {
                actionButton?.visibility = View.VISIBLE
                actionButton?.setOnClickListener {
                    val listActions =
                        ListActions(actions, preferencesManger, moduleId, activity)
                    listActions.show(activity!!.supportFragmentManager, "Custom Bottom Sheet")
                }
            } else {
                actionButton?.visibility = View.GONE
            }

            // The divider is hidden only when both icons are hidden.
            if (actions.size == 0 && attachements.size == 0) {
                val divider = root?.findViewById<View>(R.id.divider)
                divider?.visibility = View.GONE
            }


            // The icon is first loaded from Picasso's cache only; if that fails, a second request
            // may use the network and shows the launcher icon on error.
            Picasso.with(activity).load(moduleDb?.icon_url)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(icon, object : Callback {
                    override fun onSuccess() {

                    }

                    override fun onError() {
                        Picasso.with(activity).load(moduleDb?.icon_url)
                            .error(R.mipmap.ic_launcher)
                            .into(icon, object : Callback {
                                override fun onSuccess() {

                                }

                                override fun onError() {
                                    Log.v("Picasso", "Could not fetch image")
                                }
                            })
                    }
                })
            name?.text = moduleDb?.title
            desc?.text = moduleDb?.description


            // preferencesManger was assigned earlier in this branch, so the non-null assertions
            // hold here.
            name?.setTextColor(Color.parseColor(preferencesManger!!.module_header_foreground))
            desc?.setTextColor(Color.parseColor(preferencesManger!!.module_header_foreground))

            count?.setTextColor(Color.parseColor(preferencesManger!!.module_header_foreground))
            root?.findViewById<TextView>(R.id.tv_no_data)?.setTextColor(Color.parseColor(preferencesManger!!.module_header_foreground))
            root?.findViewById<View>(R.id.header)?.setBackgroundColor(Color.parseColor(preferencesManger?.module_header_background))
            root?.findViewById<View>(R.id.root)?.setBackgroundColor(Color.parseColor(preferencesManger?.module_content_background))



        }

        return root
    }

    /**
     * The action mode is created lazily on the first selection and reused until it finishes.
     */
    private fun toggleActionBar(position: Int) {
        if (actionMode == null) {
            actionMode =
                requireActivity().startActionMode(actionCallback)
        }
        toggleSelection(position)
    }

    /**
     * When the count drops to 0, finishing the mode triggers onDestroyActionMode, which clears the
     * selection and sets actionMode back to null; otherwise the title shows the count, e.g. "3".
     */
    private fun toggleSelection(position: Int) {
        adapter?.toggleSelection(position)

        val selectedCount = adapter?.selectedItemCount()

        if (selectedCount == 0) {
            actionMode!!.finish()
        } else {
            actionMode?.title = selectedCount.toString()
            actionMode?.invalidate()
        }
    }


    /**
     * The host activity must implement OnListFragmentInteractionListener, or attaching throws a
     * RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnListFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener")
        }
    }

    /**
     * Cancelling the scope stops an upload in progress, so pushFiles does not touch views after
     * detach.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
        scope.cancel()
    }

    /**
     * The host receives the post tapped while no selection is active.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: PostHeader)
    }

    companion object {

        /**
         * Stores the id under "module_id", the key onCreate reads back.
         */
        @JvmStatic
        fun newInstance(id: Int): ModuleFragment {
            val fragment = ModuleFragment()
            val args = Bundle()
            args.putInt("module_id", id)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Drives the contextual bar for the current selection; its lifetime matches the actionMode
     * field.
     */
    inner class ActionCallback : ActionMode.Callback {

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu, menu)
            return true
        }

        /**
         * Returning false tells the framework that the menu was not changed.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        /**
         * Runs however the mode ends (zero selection, delete dialog, successful sync start), so
         * the selection and actionMode are always reset together.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            adapter?.clearSelection()
            actionMode = null
        }

        /**
         * Synchronize finishes the mode only when the device is connected; offline, a snackbar
         * appears and the selection stays for a retry.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {

            when (item.itemId) {

                R.id.deleteItem -> confirmDeleteDialog(mode)
                R.id.selectAllItem -> selectAllItems()
                R.id.synchronizeItem -> if (AppConfig.isconnected(requireContext())) {
                    synchronizeSelectedItems()
                    mode.finish()
                } else
                    AppConfig.setSnackBar(root, resources.getString(R.string.check_network))

                else -> {
                }
            }
            return false
        }

    }

    /**
     * The dialog cannot be dismissed by tapping outside; both buttons end the mode, and OK deletes
     * first while the selection still exists.
     */
    private fun confirmDeleteDialog(mode: ActionMode) {

        AlertDialog.Builder(requireContext())
            .setTitle("Confirmation")
            .setCancelable(false)
            .setMessage("Delete this items?")
            .setPositiveButton("OK"
            ) { _, _ ->
                deleteItem()
                mode.finish()
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.cancel()
                mode.finish()
            }
            .show()

    }
    /**
     * The title is taken from the selection after toggleAll runs, so it reflects whatever
     * toggleAll left selected.
     */
    private fun selectAllItems() {
        adapter!!.toggleAll()
        actionMode!!.setTitle(adapter!!.selectedItems.size.toString())
        actionMode!!.invalidate()

    }

    /**
     * Ids and items are collected before removal, so positions still point at the right rows; a
     * position with no post adds no id.
     */
    private fun deleteItem() {
        val selectedItemPositions = adapter?.selectedItems

        if(selectedItemPositions.isNullOrEmpty().not()) {
            val listId = arrayListOf<Int>()
            val listItems = arrayListOf<PostHeader?>()
            selectedItemPositions!!.forEach {
                val post = adapter?.getItemAtPosition(it)
                post?.let {
                    listId.add(
                        it.id_post_header
                    )
                }
                listItems.add(post)
            }
            adapter?.removeItems(listItems)
            databaseHandler?.deletePostHeader(listId)

            // Only the placeholder is shown here, and the recycler's visibility is left unchanged.
            if (adapter?.itemCount == 0) {
                ivNoItems?.visibility = View.VISIBLE
            }

            count?.text = "(#${adapter?.itemCount})"
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Each selected post gets its own request and progress dialog, all started in this loop
     * without waiting for earlier replies.
     */
    private fun synchronizeSelectedItems() {
        val selectedItemPositions = adapter!!.selectedItems


        for (pos in selectedItemPositions.indices) {
            val header = adapter?.getItemAtPosition(selectedItemPositions[pos])
            // Request body: the header id, submission_status 1, module_id and posts_details, an
            // array with one object per stored detail.
            val postsDetailsJson = JSONArray()
            val leadData = JSONObject()


            val post_details: ArrayList<PostDetail>? = header?.let {
                databaseHandler?.getPostDetailByHeaderId(
                    it.id_post_header
                )
            }

            post_details?.forEach { detail ->
                val postDetail = JSONObject()
                try {
                    postDetail.put("post_detail_id", detail.getPostDetailId())
                    // The temp id sent is the local detail id; the server returns it as
                    // post_detail_temp_id, which selects the local row to overwrite.
                    postDetail.put("post_detail_temp_id", detail.getPostDetailId())
                    postDetail.put("field_id", detail.getFieldId())
                    postDetail.put("field_option_id", detail.getFieldOptionId())
                    postDetail.put(
                        "value",
                        if (detail.value == null) "" else detail.value
                    )
                    postDetail.put("parent_field_id", detail.getFieldParentId())
                    postDetail.put("is_validation_overwrite", 0)
                    postDetail.put("synchronized_at", AppConfig.syncTime())

                    postDetail.put("is_grouped", detail.getIsGrouped())
                    postDetail.put(
                        "datasource_id",
                        if (detail.getDataSourceID() == null || detail.getDataSourceID() == "null") "" else detail.getDataSourceID()
                    )


                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                postsDetailsJson.put(postDetail)
            }

            leadData.put("post_header_id", header?.id_post_header)
            leadData.put("submission_status", 1)
            leadData.put("posts_details", postsDetailsJson)
            leadData.put("module_id", moduleId)

            // Shown before the request and dismissed in both onSuccess and onFailure.
            val dialog = ProgressDialog.show(requireContext(), "", getString(R.string.loading), true)
            dialog.setCancelable(false)

            PushDataManager.pushData(requireContext(), leadData, object : PushDataListener {
                override fun onSuccess(response: JSONObject) {
                    dialog.dismiss()

                    val filesList: ArrayList<PushFile> = arrayListOf()
                    try {
                        // Only a "success" message continues; any other message is shown in a
                        // snackbar, and a malformed reply ends the callback with no file upload or
                        // reload.
                        if (response.getString("message") == "success") {
                            val post_header_id = response.getInt("post_header_id")
                            val jsonArray = response.getJSONArray("post_detail")

                            // Only headers with status 0 are renamed from their local id to the
                            // server's post_header_id, passing 1; updatePostHeader then runs on
                            // the new id.
                            if (header != null && header.status == 0) {
                                databaseHandler?.updateIdPostHeader(
                                    header.id_post_header,
                                    post_header_id, 1
                                )
                                databaseHandler?.updatePostHeader(post_header_id)

                            }


                            // Each returned detail replaces the local row matched by its temp id;
                            // a malformed entry is skipped without stopping the others.
                            for (i in 0 until jsonArray.length()) {
                                try {
                                    val jsonDetail = jsonArray.getJSONObject(i)
                                    val post_detail_id =
                                        jsonDetail.getInt("post_detail_id").toString()
                                    val post_detail_temp = jsonDetail.getString("post_detail_temp_id")
                                    val created_at = jsonDetail.getString("created_at")
                                    val field_id = jsonDetail.getInt("field_id")
                                    val field_option = jsonDetail.getInt("field_option_id")
                                    val parent_field_id = jsonDetail.getString("parent_field_id")
                                    val value =
                                        if (jsonDetail.isNull("value")) "" else jsonDetail.getString("value")
                                    val is_grouped = jsonDetail.getInt("is_grouped")
                                    val data_source_id = jsonDetail.getString("datasource_id")

                                    // The empty string and 0 are written into every updated
                                    // detail, together with the server's created_at.
                                    val detail = PostDetail(
                                        post_detail_id,
                                        post_header_id,
                                        field_id,
                                        field_option,
                                        parent_field_id,
                                        value,
                                        "",
                                        is_grouped,
                                        data_source_id,
                                        0,
                                        created_at
                                    )

                                    databaseHandler?.updatePostDetail(detail, post_detail_temp)

                                } catch (e: JSONException) {
                                    e.printStackTrace()

                                }

                            }
                        } else {
                            AppConfig.setSnackBar(root, response.getString("message"))
                            return


                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        return
                    }


                    try {
                        // Files are looked up by the server header id, after the ids above have
                        // been rewritten.
                        val files_post = databaseHandler?.getFilesByHeaderId(response.getInt("post_header_id"))

                        files_post?.let {
                            if (files_post.isNotEmpty()) {
                                for (fileDetail in files_post) {
                                    val type = fileDetail.fileType.toString()
                                    val path = fileDetail.filePath
                                    val file = File(path)
                                    val field_id = fileDetail.fieldId
                                    val post_detail_id = fileDetail.postDetailId

                                    filesList.add(PushFile(type, file, field_id, post_detail_id))
                                }
                            }
                        }

                        // With files, the list is reloaded at the end of pushFiles; without files,
                        // it is reloaded here at once.
                        if (filesList.isNotEmpty()) {

                            scope.launch {
                                pushFiles(filesList)
                            }
                        } else {
                            val postsValues = databaseHandler?.getAllPostByModule(moduleId, preferencesManger?.userid ?: 0)

                            // The safe cast leaves headers null and skips the adapter update if
                            // the result is not an ArrayList.
                            headers = postsValues as? ArrayList<PostHeader>
                            headers?.let { adapter?.updateItems(it) }
                        }


                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }

                // The dialog is closed first, and BaseActivity then shows the error for this post.
                override fun onFailure(error: ANError) {
                    dialog.dismiss()
                    BaseActivity.networkError(error, requireActivity(), root)

                }
            })

        }

    }

    /**
     * Uploads files one after another on the main scope, suspending on each upload, and writes
     * each returned media_file into its post detail in place of the local path. The first null
     * result stops everything, including the reload.
     */
    suspend fun pushFiles(filesList: ArrayList<PushFile>) {


        val progressDialog = ProgressDialog(requireContext())
        progressDialog.setMessage("Wait image uploading!")
        progressDialog.setCancelable(false)
        if (!progressDialog.isShowing) progressDialog.show()
        val preferencesManger = PreferencesManger(requireContext())

        // The token is read from a new PreferencesManger that shadows the field inside this
        // function.
        val bearerToken = "Bearer " + preferencesManger.getTOKEN()

        filesList.forEachIndexed { i, file ->
            val result = PushFileManager.uploadFile(requireContext(), bearerToken, file)

            if(result == null) {
                if (progressDialog.isShowing) {
                    progressDialog.hide()
                    progressDialog.dismiss()
                }
                AppConfig.setSnackBar(root, "Error uploading files")
                // This leaves pushFiles entirely, so later files are not uploaded and the list is
                // not reloaded.
                return;

            }else{
                try {
                    // The reply must be JSON with a media_file string; otherwise the error is
                    // printed and the loop moves on.
                    val resultJSON = JSONObject(result)
                    databaseHandler?.updatePostDetailValue(
                        file.postDetailId,
                        file.file.absolutePath,
                        resultJSON.getString("media_file")
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // The reload runs after the last file. Example: with 3 files, i == 2 closes the dialog
            // and reloads, even if that file's reply failed to parse.
            if(i == filesList.size - 1){
                if (progressDialog.isShowing) {
                    progressDialog.hide()
                    progressDialog.dismiss()
                }
                // Reloads with the user id from getUSERID and passes the list to the existing
                // adapter instead of building a new one.
                headers = databaseHandler?.getAllPostByModule(
                    moduleId,
                    preferencesManger.getUSERID()
                ) as ArrayList<PostHeader>
                adapter?.updateItems(headers!!)

            }
        }


    }


}
