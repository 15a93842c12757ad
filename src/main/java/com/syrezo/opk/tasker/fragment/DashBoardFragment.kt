/*
 * Shows a dashboard of the user's tasks for today, counts of synced and unsynced tasks, and a
 * weekly bar chart of activity per form, and uploads unsynced posts and their files. onCreate gets
 * the database handler and preferences. onCreateView applies the theme colors and sets up the
 * chart and buttons. Each onResume calls updateView, which reloads the data and redraws the chart
 * for the current week. The chart's week is tracked by a shared calendar cursor, which
 * getCurrentWeek, getNextWeek and getPreviousWeek move in steps of seven days. The sync button
 * sends each post header with pushData, maps the server ids back into the database, and then
 * uploads any files in the coroutine scope.
 */
package com.syrezo.opk.tasker.fragment

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.syrezo.opk.tasker.DetailModuleActivity
import com.syrezo.opk.tasker.R
import com.syrezo.opk.tasker.TasksActivity
import com.syrezo.opk.tasker.adapter.DashBoardTaskAdapter
import com.syrezo.opk.tasker.chartBar.BarData
import com.syrezo.opk.tasker.chartBar.BarDataSet
import com.syrezo.opk.tasker.chartBar.BarEntry
import com.syrezo.opk.tasker.chartBar.Entry
import com.syrezo.opk.tasker.chartBar.IAxisValueFormatter
import com.syrezo.opk.tasker.chartBar.IValueFormatter
import com.syrezo.opk.tasker.chartBar.ViewPortHandler
import com.syrezo.opk.tasker.chartBar.components.AxisBase
import com.syrezo.opk.tasker.chartBar.components.XAxis
import com.syrezo.opk.tasker.databinding.FragmentDashBoardBinding
import com.syrezo.opk.tasker.interfaces.OnTaskInteractionListener
import com.syrezo.opk.tasker.model.DatabaseHandler
import com.syrezo.opk.tasker.model.PostDetail
import com.syrezo.opk.tasker.model.PushFile
import com.syrezo.opk.tasker.model.Task
import com.syrezo.opk.tasker.network.PushDataListener
import com.syrezo.opk.tasker.network.PushDataManager
import com.syrezo.opk.tasker.network.PushFileManager
import com.syrezo.opk.tasker.utils.AppConfig
import com.syrezo.opk.tasker.utils.PreferencesManger
import com.syrezo.opk.tasker.utils.toWeekLabel
import com.syrezo.opk.tasker.BaseActivity
import com.androidnetworking.error.ANError

import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Receives task taps from DashBoardTaskAdapter through onTaskInteraction, and clicks on the
 * view-all and sync-all buttons through onClick, where they are dispatched by view id.
 */
class DashBoardFragment: Fragment(), OnTaskInteractionListener, View.OnClickListener {

    lateinit var binding: FragmentDashBoardBinding
    /**
     * The cursor sits on the day after the last week drawn, which is the Monday after the shown
     * week; getNextWeek dereferences it with !!, so getCurrentWeek must run first, as updateView
     * does on each resume.
     */
    private var calendar: Calendar? = null
    lateinit var databaseHandler: DatabaseHandler
    lateinit var preferencesManger: PreferencesManger
    /**
     * The outer key is a module id and the inner key is a day string in the formatter's dd/MM/yyyy
     * form; "All forms" reads the entry under key -1, and any missing entry counts as 0.
     */
    private var activityStatistic: Map<Int, MutableMap<String, Int>>? = null
    /**
     * Keeps the week last drawn so the form filter can redraw the same seven days.
     */
    private var lastDays: Array<String>? = null
    /**
     * Index of the checked item in the filter dialog, where 0 is "All forms".
     */
    private var selectedModulePosition = 0
    /**
     * Holds seven Monday-first labels, matching getCurrentWeek's Monday start; LabelFormatter
     * indexes into this list by bar position 0 to 6.
     */
    private val xAxisLabel = arrayListOf("M", "T", "W", "TH", "F", "S", "SU")
    var tasks: ArrayList<Task> = ArrayList()
    /**
     * Maps a form title to its module id; its keys fill the filter dialog in the map's iteration
     * order.
     */
    private var tasksModule: Map<String, Int> = LinkedHashMap()
    /**
     * -1 selects the "All forms" statistics.
     */
    private var selectedModule = -1
    // File uploads run in this scope, which is cancelled when the fragment is detached.
    private val scope = MainScope()

    /**
     * Both helpers are created here, before onCreateView, which reads preferences for every color.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        databaseHandler = DatabaseHandler.getInstance(requireContext())
        preferencesManger = PreferencesManger(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentDashBoardBinding.inflate(layoutInflater)
        // One drawable instance, a rounded fill in the preference background color with a 1px
        // white stroke, is used as the background of both the view-all and filter buttons.
        val elementDrawable = GradientDrawable()
        // Every color here is parsed from a preference string, and Color.parseColor throws
        // IllegalArgumentException when the string is not a valid color such as #RRGGBB.
        elementDrawable.setColor(
            Color.parseColor(
                preferencesManger.module_content_background
            )
        )
        elementDrawable.cornerRadius = 15.0f
        elementDrawable.setStroke(1, Color.WHITE)
        binding.syncStatus.container.setBackgroundColor(
            Color.parseColor(
                preferencesManger.module_content_background
            )
        )

        binding.todayTasks.container.setBackgroundColor(
            Color.parseColor(
                preferencesManger.module_content_background
            )
        )
        binding.dashboardActivity.container.setBackgroundColor(
            Color.parseColor(
                preferencesManger.module_content_background
            )
        )
        binding.todayTasks.tvTodayTasks.setTextColor(
            Color.parseColor(
                preferencesManger.module_content_foreground
            )
        )
        binding.syncStatus.tvSyncStatus.setTextColor(
            Color.parseColor(
                preferencesManger.module_content_foreground
            )
        )
        binding.dashboardActivity.tvActivity.setTextColor(
            Color.parseColor(
                preferencesManger.module_content_foreground
            )
        )
        binding.syncStatus.tvSyncData.setTextColor(
            Color.parseColor(
                preferencesManger.module_content_foreground
            )
        )
        binding.syncStatus.tvSyncDataCount.setTextColor(
            Color.parseColor(
                preferencesManger.module_content_foreground
            )
        )
        binding.syncStatus.tvNotSyncData.setTextColor(
            Color.parseColor(
                preferencesManger.module_content_foreground
            )
        )
        binding.syncStatus.tvNotSyncDataCount.setTextColor(
            Color.parseColor(
                preferencesManger.module_content_foreground
            )
        )
        binding.todayTasks.tvNoTasks.setTextColor(
            Color.parseColor(
                preferencesManger.module_content_foreground
            )
        )
        binding.dashboardActivity.tvNoKpi.setTextColor(
            Color.parseColor(
                preferencesManger.module_content_foreground
            )
        )
        binding.dashboardActivity.tvWeek.setTextColor(
            Color.parseColor(
                preferencesManger.module_content_foreground
            )
        )
        binding.todayTasks.btnViewAll.setBackground(elementDrawable)
        binding.dashboardActivity.btnFilter.setBackground(elementDrawable)
        binding.todayTasks.btnViewAll.setTextColor(
            Color.parseColor(
                preferencesManger.module_content_foreground
            )
        )
        binding.todayTasks.btnViewAll.setOnClickListener(this)
        binding.syncStatus.btnSyncAll.setOnClickListener(this)
        binding.dashboardActivity.btnFilter.setTextColor(
            Color.parseColor(
                preferencesManger.module_content_foreground
            )
        )

        //Setup bar chart
        val chart = binding.dashboardActivity.barChart
        chart.setExtraOffsets(10f, 10f, 10f, 20f)
        chart.setPinchZoom(false)

        chart.setDrawBarShadow(false)
        chart.setDrawGridBackground(false)

        val legend = chart.legend
        legend.isEnabled = false

        val description = chart.description
        description.isEnabled = false

        val yLeft = chart.axisLeft
        yLeft.isEnabled = false

        yLeft.setDrawGridLines(false)
        yLeft.setDrawGridLines(false)
        yLeft.setDrawLabels(false)
        // The scale runs from 0 up to the user's largest task count on one date; it is read once
        // when the view is created, so updateView does not refresh it.
        yLeft.granularity = 1f
        yLeft.axisMinimum = 0f
        yLeft.axisMaximum = databaseHandler.getMaxTaskByDate(preferencesManger.getUSERID()).toFloat()

        val yRight = chart.axisRight
        yRight.setDrawLabels(false)
        yRight.isEnabled = false

        val xAxis = chart.xAxis
        xAxis.setDrawGridLines(false)
        // Turns each bar's x position into its weekday letter.
        xAxis.valueFormatter = LabelFormatter(xAxisLabel)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textColor = Color.parseColor(
            preferencesManger.menu_content_froground
        )
        xAxis.textSize = 14f
        // The cursor already points at the Monday after the shown week, so one getNextWeek call
        // yields the following week.
        binding.dashboardActivity.btnNext.setOnClickListener{
            val days = getNextWeek()
            binding.dashboardActivity.tvWeek.text = days.toWeekLabel()
            updateChart(days)
        }

        binding.dashboardActivity.btnPrevious.setOnClickListener {
            val days = getPreviousWeek()
            binding.dashboardActivity.tvWeek.text = days.toWeekLabel()
            updateChart(days)
        }
        binding.dashboardActivity.btnFilter.setOnClickListener {
            selectModuleDialog()
        }

        return binding.root
    }

    /**
     * The dialog lists "All forms" first and then the form titles. Tapping an item updates
     * selectedModule at once, and a title lookup that fails gives -1. Only Ok redraws the chart,
     * using lastDays. Cancel closes the dialog without redrawing, but the new selection stays set.
     */
    private fun selectModuleDialog(){
        val list: ArrayList<String> = ArrayList<String>()
        list.addAll(tasksModule.keys)

        list.add(0, "All forms")
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Choose a Form")
        builder.setSingleChoiceItems(list.toTypedArray(), selectedModulePosition) { dialog, which ->
            selectedModulePosition = which
            selectedModule = tasksModule[list[which]] ?: -1
            binding.dashboardActivity.barChart.description.text = list[which]
        }
        builder.setPositiveButton("Ok") { dialog, _ ->
            lastDays?.let {
                updateChart(it)
            }
            dialog.cancel()
        }
        builder.setNeutralButton("Cancel") { dialog, _ ->
            dialog.cancel()
        }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Builds one bar per day at x = index, with the count for the selected module on that day, or
     * 0. If all seven bars are 0, the no-KPI message is shown in place of the chart. For example,
     * counts 0,2,0,0,1,0,0 give five zero bars, so the chart is drawn.
     */
    private fun updateChart(days: Array<String>){
        lastDays = days
        val barEntriesList = ArrayList<BarEntry>()
        days.forEachIndexed {index, day ->
            val value = activityStatistic?.get(selectedModule)?.get(day)?.toFloat() ?: 0f
            barEntriesList.add(BarEntry(index.toFloat(), value))
        }
        val zeroEntries = barEntriesList.filter { it.y == 0f }
        if(zeroEntries.isNotEmpty() && zeroEntries.size == 7){
            binding.dashboardActivity.containerNoKpi.visibility = View.VISIBLE
            binding.dashboardActivity.containerChart.visibility = View.INVISIBLE
        } else{
            binding.dashboardActivity.containerNoKpi.visibility = View.GONE
            binding.dashboardActivity.containerChart.visibility = View.VISIBLE

            val barDataSet = BarDataSet(barEntriesList, "")
            barDataSet.valueFormatter = MyValueFormatter()
            barDataSet.color = Color.parseColor(
                preferencesManger.menu_content_froground
            )
            barDataSet.valueTextColor = Color.parseColor(
                preferencesManger.menu_content_froground
            )
            barDataSet.valueTextSize = 14f

            val barData = BarData(barDataSet)
            barData.barWidth = 0.7f
            binding.dashboardActivity.barChart.invalidate()
            binding.dashboardActivity.barChart.data = barData
        }
    }

    /**
     * Creates a fresh calendar for now, makes Monday the first day of the week and moves to the
     * Monday of this week. A Thursday moves back three days, and a Sunday moves back six.
     * getNextWeek then returns Monday through Sunday.
     */
    private fun getCurrentWeek(): Array<String>{
        calendar = Calendar.getInstance()
        calendar?.firstDayOfWeek = Calendar.MONDAY
        calendar?.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        return getNextWeek()
    }

    /**
     * The dd/MM/yyyy strings it produces are both the chart's lookup keys into activityStatistic
     * and the input to toWeekLabel.
     */
    private val formatter = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    /**
     * Formats seven consecutive days starting at the cursor, moving it forward one day each time,
     * so it finishes seven days after where it began.
     */
    private fun getNextWeek(): Array<String>{
        val days = Array(7){""}
        for (i in days.indices) {
            days[i] = formatter.format(calendar!!.time)
            calendar?.add(Calendar.DATE, 1)
        }
        return days
    }

    /**
     * The cursor sits seven days past the shown week's Monday M, so going back 14 days lands on M
     * minus 7, the previous Monday, before seven days are produced.
     */
    private fun getPreviousWeek(): Array<String>{
        //Return to previous week
        calendar?.add(Calendar.DATE, -14)
        return getNextWeek()
    }

    /**
     * Each resume reloads all sections and resets the chart to the current week, so a week chosen
     * with the arrows is not kept.
     */
    override fun onResume() {
        super.onResume()
        updateView()
    }

    /**
     * Cancelling the scope stops any pushFiles upload still running.
     */
    override fun onDetach() {
        super.onDetach()
        scope.cancel()
    }

    /**
     * Today's date is formatted as yyyy-MM-dd for the task query, which differs from the chart's
     * dd/MM/yyyy keys.
     */
    private fun updateView(){
        //Check for today tasks
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
            Calendar.getInstance().time)
        tasks = databaseHandler.getTodayTasks(preferencesManger.getUSERID(), today)
        if(tasks.isEmpty()){
            binding.todayTasks.containerNoTasks.visibility = View.VISIBLE
            binding.todayTasks.rvList.visibility = View.INVISIBLE
        } else{
            binding.todayTasks.containerNoTasks.visibility = View.GONE
            binding.todayTasks.rvList.visibility = View.VISIBLE
            // A new adapter is built on each refresh, with this fragment as the listener for task
            // taps.
            val taskAdapter = DashBoardTaskAdapter(tasks, preferencesManger, this)
            binding.todayTasks.rvList.adapter = taskAdapter
        }

        //update Sync Status
        updateSyncStatus()

        //Activity statistic
        activityStatistic = databaseHandler.getActivityByDate(preferencesManger.getUSERID())
        // The form map is reloaded so the filter dialog lists current forms, while selectedModule
        // keeps its previous value.
        tasksModule = databaseHandler.getTasksModule()
        val days = getCurrentWeek()
        binding.dashboardActivity.tvWeek.text = days.toWeekLabel()
        updateChart(days)
    }

    companion object {
        @JvmStatic
        fun newInstance(): DashBoardFragment {
            return DashBoardFragment()
        }
    }

    /**
     * Expects x values from 0 up to the label count minus one, as updateChart produces. toInt
     * truncates, so 2.9 reads index 2, and a value outside the list throws
     * IndexOutOfBoundsException.
     */
    class LabelFormatter(private val mLabels: ArrayList<String>) : IAxisValueFormatter {

        override fun getFormattedValue(value: Float, axis: AxisBase): String {
            return mLabels[value.toInt()]
        }
    }

    /**
     * Prints bar values as whole numbers with grouping, so 1234.0 becomes "1,234" in locales that
     * use a comma separator. DecimalFormat rounds half-even, so 2.5 becomes "2".
     */
    class MyValueFormatter internal constructor() : IValueFormatter {
        private val mFormat: DecimalFormat = DecimalFormat("###,###,###,##0")

        override fun getFormattedValue(
            value: Float,
            entry: Entry?,
            dataSetIndex: Int,
            viewPortHandler: ViewPortHandler?
        ): String {
            return  mFormat.format(value.toDouble())
        }
    }

    /**
     * Called from updateView and after a sync finishes. When no tasks are unsynced, INVISIBLE
     * hides the sync button but keeps its layout space.
     */
    fun updateSyncStatus(){
        binding.syncStatus.tvSyncDataCount.text = databaseHandler.getSynchedTasksCount(preferencesManger.getUSERID()).toString()
        val count = databaseHandler.getNotSynchedTasksCount(preferencesManger.getUSERID())
        binding.syncStatus.tvNotSyncDataCount.text = count.toString()

        if(count == 0){
            binding.syncStatus.btnSyncAll.visibility = View.INVISIBLE
        } else{
            binding.syncStatus.btnSyncAll.visibility = View.VISIBLE
        }
    }

    /**
     * With a null item nothing is started, although DetailModuleActivity.init still runs.
     * Otherwise the task and module ids, plus the module's title and task-mode flag, are passed to
     * DetailModuleActivity.
     */
    override fun onTaskInteraction(item: Task?) {
        val intent = Intent(requireContext(), DetailModuleActivity::class.java)
        DetailModuleActivity.init(requireContext())
        if (item != null) {
            intent.putExtra("task_id", item.task_id)
        }
        if (item != null) {
            intent.putExtra("module_id", item.module_id)
        }
        if (item != null) {
            intent.putExtra("title", databaseHandler.getModule(item.module_id).title)
        }
        if (item != null) {
            intent.putExtra("is_task_mode", databaseHandler.getModule(item.module_id).is_task_mode)
        }
        if (item != null) {
            startActivity(intent)
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_view_all ->{
                val i = Intent(requireActivity(), TasksActivity::class.java)
                requireActivity().startActivity(i)
            }

            R.id.btn_sync_all ->{
                synchronizedAll()
            }
        }
    }

    /**
     * Sends each post header from the database as its own request. A header with task_id 0 is sent
     * with submission_status 1, and any other with 2 and its task_id. Android's JSONObject.put
     * removes a key whose value is null, so task_id 0 leaves task_id out, and a null details array
     * leaves posts_details out.
     */
    private fun synchronizedAll(){
        val posts_header = databaseHandler.getTasksPostHeader(preferencesManger.getUSERID())
        posts_header.forEach { header ->
            val send_post_header = JSONObject()
            try {
                send_post_header.put("submission_status", if (header.task_id == 0) 1 else 2)
                send_post_header.put("task_id", if (header.task_id != 0) header.task_id else null)
                send_post_header.put("posts_details", preparePostsDetail(header.id_post_header))
                send_post_header.put("module_id", header.module_id)

                // Each header gets its own blocking progress dialog, so several headers stack
                // several dialogs, and each callback dismisses only its own.
                val dialog = ProgressDialog.show(
                    requireContext(),
                    "",
                    getString(R.string.loading),
                    true
                )
                dialog.setCancelable(false)

                PushDataManager.pushData(requireContext(), send_post_header, object : PushDataListener{
                    override fun onSuccess(response: JSONObject) {
                        dialog.dismiss()
                        try {
                            // Any message other than "success" is shown to the user in a snackbar,
                            // and the local data is left unchanged.
                            if (response.getString("message") == "success") {
                                val post_header_id = response.getInt("post_header_id")
                                val post_details_array = response.getJSONArray("post_detail")
                                // Only a header with status 0 has the server's post_header_id
                                // stored in place of the local header id.
                                if (header.status == 0) {
                                    databaseHandler.updateIdPostHeader(header.id_post_header, post_header_id, 1)
                                    databaseHandler.updatePostHeader(post_header_id)
                                }

                                val files = ArrayList<PushFile>()

                                // Each returned detail is matched to its local row by
                                // post_detail_temp_id, which preparePostsDetail set to the local
                                // postDetailId. A JSONException on one element skips only that
                                // element.
                                for (index in 0 until post_details_array.length()) {
                                    var postDetail: PostDetail? = null
                                    try {
                                        val jsonobject = post_details_array.getJSONObject(index)
                                        postDetail = PostDetail(
                                            jsonobject.getInt("post_detail_id").toString(),
                                            post_header_id,
                                            jsonobject.getInt("field_id"),
                                            jsonobject.getInt("field_option_id"),
                                            jsonobject.getString("parent_field_id"),
                                            if (jsonobject.isNull("value")) "" else jsonobject.getString(
                                                "value"
                                            ),
                                            "",
                                            jsonobject.getInt("is_grouped"),
                                            jsonobject.getString("datasource_id"),
                                            0,
                                            jsonobject.getString("created_at")
                                        )
                                        val temp_id = jsonobject.getString("post_detail_temp_id")
                                        databaseHandler.updatePostDetail(postDetail, temp_id)
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }

                                // Files are looked up by the server's header id, so they are found
                                // only after the local header has taken that id.
                                val postDetails =
                                    databaseHandler.getFilesByHeaderId(response.getInt("post_header_id"))
                                postDetails?.forEach {detail ->
                                    files.add(
                                        PushFile(
                                            detail.fileType.toString(),
                                            File(detail.filePath),
                                            detail.fieldId,
                                            detail.postDetailId
                                        )
                                    )
                                }

                                // If the header has files, they upload in the scope, and pushFiles
                                // refreshes the counts when it finishes; otherwise the counts are
                                // refreshed now.
                                if (files.isNotEmpty()) {
                                    scope.launch {
                                        pushFiles(files)
                                    }
                                } else {
                                    updateSyncStatus()
                                }
                            } else {
                                AppConfig.setSnackBar(
                                    binding.root,
                                    response.getString("message")
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    // On a network failure the dialog is closed and the error is passed to
                    // BaseActivity.networkError for display.
                    override fun onFailure(error: ANError) {
                        dialog.dismiss()
                        BaseActivity.networkError(error, requireActivity(), binding.root)
                    }
                })
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds one JSON object per stored detail of the header, and returns null as soon as any put
     * throws.
     */
    private fun preparePostsDetail(postHeaderId: Int): JSONArray? {
        //prepare the post details for sync
        val postsDetails = JSONArray()
        val list = databaseHandler.getPostDetailByHeaderId(postHeaderId)
        for(item in list) {
            var postDetail = JSONObject()
            try {
                postDetail.put("post_detail_id", item.postDetailId)
                // The temp id repeats the local id so the server echoes it back and onSuccess can
                // match rows.
                postDetail.put("post_detail_temp_id", item.postDetailId)
                postDetail.put("field_id", item.fieldId)
                postDetail.put("field_option_id", item.fieldOptionId)
                postDetail.put("value", if (item.value == null) "" else item.value)
                postDetail.put("parent_field_id", item.fieldParentId)
                postDetail.put("is_validation_overwrite", 0)
                postDetail.put("synchronized_at", AppConfig.syncTime())
                postDetail.put("is_grouped", item.isGrouped)
                postDetail.put(
                    "datasource_id", if (item.dataSourceID != null
                        && (item.dataSourceID != "null")
                    ) item.dataSourceID else ""
                )
            } catch (e: JSONException) {
                e.printStackTrace()
                return null
            }
            postsDetails.put(postDetail)
        }
        return postsDetails
    }

    /**
     * Uploads files one at a time in list order under a progress dialog. The first null response
     * closes the dialog, shows an error and skips the remaining files and the count refresh.
     */
    suspend fun pushFiles(files: ArrayList<PushFile>){
        val dialog = ProgressDialog(requireContext())
        dialog.setMessage("Wait image uploading!")
        dialog.setCancelable(false)
        if (!dialog.isShowing) dialog.show()

        // The bearer token is read from a new PreferencesManger instance on each call.
        val authorization = ("Bearer " + PreferencesManger(requireContext()).getTOKEN())

        if (files.isEmpty()) {
            return
        }

        for (file in files) {

            val fileResponse = PushFileManager.uploadFile(requireContext(), authorization, file)

            if (fileResponse == null) {
                if (dialog.isShowing) {
                    dialog.hide()
                    dialog.dismiss()
                }
                AppConfig.setSnackBar(binding.root, "Error uploading files")
                return
            } else {
                try {
                    // Stores the server's media_file name for the detail, along with the local
                    // path. A response that cannot be parsed is logged, and the loop moves on to
                    // the next file.
                    val mediaFile = JSONObject(fileResponse).getString("media_file")
                    databaseHandler.updatePostDetailValue(file.postDetailId, file.file.absolutePath, mediaFile)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        // Runs only after every file got a response; it closes the dialog and refreshes the synced
        // and unsynced counts.
        if (dialog.isShowing) {
            dialog.hide()
            dialog.dismiss()
        }
        updateSyncStatus()
    }
}
