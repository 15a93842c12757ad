/*
 * Lists the signed-in user's tasks from the local database in a RecyclerView and refreshes them
 * from the server when a connection is available. getTasks POSTs with the bearer token and stores
 * each returned task and its module in one SQLite transaction, then updateView rebuilds the
 * adapter from the database. onStart also calls updateView, so the cached list appears before the
 * network refresh arrives. Selecting a task opens DetailModuleActivity with the task, module id,
 * title and task mode.
 */
package com.syrezo.opk.tasker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.syrezo.opk.tasker.adapter.TaskRecyclerViewAdapter;
import com.syrezo.opk.tasker.interfaces.OnTaskInteractionListener;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.Module;
import com.syrezo.opk.tasker.model.Task;
import com.syrezo.opk.tasker.utils.AppConfig;
import com.syrezo.opk.tasker.utils.PreferencesManger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TasksActivity extends BaseActivity implements OnTaskInteractionListener {
    private RecyclerView recyclerView;
    private PreferencesManger preferencesManger;
    /**
     * Replaced wholesale by each updateView call and handed to a new adapter each time.
     */
    ArrayList<Task> tasks=new ArrayList<>();
    private LinearLayout root;

    /**
     * Runs after onCreate and whenever the screen returns to the foreground, so the list re-reads
     * the database after returning from a detail screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        updateView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks);
        preferencesManger=new PreferencesManger(this);
        databaseHandler=DatabaseHandler.getInstance(this);
        root=findViewById(R.id.root);
        root.setBackgroundColor(Color.parseColor(preferencesManger.getModule_content_background()));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(preferencesManger.getAppbar_background())));
        ((TextView)(findViewById(R.id.title))).setTextColor(Color.parseColor(preferencesManger.getAppbar_foreground()));
        recyclerView=findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // When online, the list shown first comes from onStart's database read, and getTasks
        // refreshes it once the response has been stored.
        if(AppConfig.isconnected(this)){
            getTasks();
        }
        else {
            updateView();
        }
    }

    private void updateView() {
        // Reads only tasks whose user matches the stored user id and replaces the adapter rather
        // than updating the old one.
        tasks = (ArrayList<Task>) databaseHandler.getTasks(preferencesManger.getUSERID());
        TaskRecyclerViewAdapter taskRecyclerViewAdapter=new TaskRecyclerViewAdapter(this,tasks,this,this,databaseHandler,preferencesManger);
        recyclerView.setAdapter(taskRecyclerViewAdapter);
    }

    /**
     * A non-cancellable progress dialog blocks the screen until the response or error callback
     * dismisses it.
     */
    public void getTasks(){
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
        progressDialog.setCancelable(false);
        AndroidNetworking.post(getString(R.string.baseurl)+getString(R.string.tasks))
                .addHeaders("Authorization", "Bearer " + preferencesManger.getTOKEN())
                .setTag("auth")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        Log.e("getModule", response.toString());
                        SQLiteDatabase sqLiteDatabase=databaseHandler.getReadableDatabase();
                        // All modules and tasks from one response are written inside this
                        // transaction, so an exception partway through the array stores none of
                        // them.
                        sqLiteDatabase.beginTransaction();
                        try {
                            if (response.getString("message").equals("success")) {
                                JSONArray taskArray= response.getJSONArray("tasks");
                                for (int i = 0; i < taskArray.length(); i++) {
                                    JSONObject obj = taskArray.getJSONObject(i);
                                    JSONObject cms_module= obj.getJSONObject("cms_module");
                                        // The task's icon comes from its nested cms_module object
                                        // rather than from the task itself.
                                        Task task=new Task(obj.getInt("task_id"),obj.getInt("module_id"),obj.getInt("user_id"),obj.getString("title")
                                                ,obj.getString("description"),obj.getString("due_date"),obj.getInt("is_done"),cms_module.getString("icon_url"));
                                    Module module=new Module(cms_module.getInt("module_id"),cms_module.getInt("application_id"),cms_module.getString("title"),
                                            cms_module.getString("description"),cms_module.getString("icon_url"),cms_module.getInt("is_published"),cms_module.getInt("is_task_mode"));
                                    // The module is stored alongside each task because
                                    // onTaskInteraction later looks it up by module_id for the
                                    // title and task mode.
                                    databaseHandler.addModule(sqLiteDatabase,module);
                                    databaseHandler.addTask(sqLiteDatabase,task);
                                }
                                // Rebuilds the list from the database while the transaction is
                                // still open, before endTransaction in the finally block.
                                updateView();
                            }else {
                                AppConfig.setSnackBar(root,response.getString("message"));
                            }
                            // Also reached for a non-success message, in which case nothing was
                            // written and the snackbar shows the server's message.
                            sqLiteDatabase.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finally {
                            sqLiteDatabase.endTransaction();
                        }

                    }
                    @Override
                    public void onError(ANError anError) {
                        // The dialog is dismissed on both callbacks, because it cannot be
                        // cancelled by the user.
                        progressDialog.dismiss();
                        networkError(anError,TasksActivity.this,root);
                    }


                });
    }
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onTaskInteraction(Task task) {
        Intent detail=new Intent(getApplicationContext(),DetailModuleActivity.class);
        // DetailModuleActivity.init is called before startActivity, the same order
        // SimpleScannerActivity uses.
        DetailModuleActivity.init(this);
        detail.putExtra("task_id",task.getTask_id());
        detail.putExtra("module_id",task.getModule_id());
        // getModule is called twice with the same id, so the module must have been stored earlier,
        // as getTasks does for each task.
        detail.putExtra("title",databaseHandler.getModule(task.getModule_id()).getTitle());
        detail.putExtra("is_task_mode",databaseHandler.getModule(task.getModule_id()).getIs_task_mode());
        startActivity(detail);
    }

}
