/*
 * Shows the list items saved under one field as rows of headers, newest first, and lets the user
 * open, add or delete them. onCreate themes the screen. When editing a saved post whose headers
 * are not yet cached, it rebuilds the headers and their detail rows from the database into
 * globalVariable and the inherited listItemDetails map. onStart reads the cached headers for the
 * field, sorts them and builds a new adapter on every start, so the list is rebuilt each time the
 * screen returns to view. A tap opens DetailModuleActivity; a long press starts a contextual
 * action mode that drives multi-selection, select-all and confirmed deletion.
 */
package com.syrezo.opk.tasker.component;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrezo.opk.tasker.BaseActivity;
import com.syrezo.opk.tasker.ContextExtensionsKt;
import com.syrezo.opk.tasker.DetailModuleActivity;
import com.syrezo.opk.tasker.R;
import com.syrezo.opk.tasker.adapter.ListItemAdapter;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.Field;
import com.syrezo.opk.tasker.model.LIstItemHeader;
import com.syrezo.opk.tasker.model.ListItemDetails;
import com.syrezo.opk.tasker.model.PostDetail;
import com.syrezo.opk.tasker.utils.GlobalVariable;
import com.syrezo.opk.tasker.utils.PreferencesManger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ListItemActivity extends BaseActivity {

    LinearLayout noItemsView;
    ListView container;
    ActionCallback actionCallback;
    ListItemAdapter adapter;
    GlobalVariable globalVariable;
    private Field field;
    private DatabaseHandler databaseHandler;
    private int headerId;
    private PreferencesManger preferencesManger;
    /**
     * Scroll state of the list, saved in onPause and reapplied in onResume, which runs after
     * onStart has set a new adapter.
     */
    Parcelable state;
    ArrayList<LIstItemHeader> headersByField = new ArrayList<>();
    ActionMode actionMode;
    Toolbar toolbar;
    RelativeLayout parentContainer;
    /**
     * Position of the last row opened for editing, -1 until a row is tapped; each new adapter
     * built in onStart receives it.
     */
    private int lastSelectedItem = -1;

    @Override
    protected void onStart() {
        super.onStart();

        actionCallback = new ActionCallback();
        // Headers come from the globalVariable cache keyed by field id, which onCreate seeds when
        // editing.
        headersByField = globalVariable.getListItemHeaders(field.getField_id());

        if(!headersByField.isEmpty()){
            container.setVisibility(View.VISIBLE);
            noItemsView.setVisibility(View.GONE);

            // Newest headers first
            Collections.sort(headersByField, new Comparator<LIstItemHeader>() {
                // A header whose created_at does not parse with this pattern makes the comparator
                // return 0, so that header has no defined place in the order.
                final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                @Override
                public int compare(LIstItemHeader o1, LIstItemHeader o2) {
                    try {
                        Date date1 = sdf.parse(o1.getCreated_at());
                        Date date2 = sdf.parse(o2.getCreated_at());
                        // Comparing date2 to date1 gives descending order, so the latest creation
                        // time sorts to the top.
                        return date2.compareTo(date1);
                    } catch (ParseException e) {
                        return 0;
                    }
                }
            });
            DateTimeFormatter format = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
            // The adapter receives both the fixed stored pattern and the device's date-time format
            // from systemDateTimeFormat.
            DateTimeFormatter systemDateTime = DateTimeFormatter.ofPattern(ContextExtensionsKt.systemDateTimeFormat(getApplicationContext()));
            adapter = new ListItemAdapter(format, systemDateTime, this, headersByField);
            adapter.setLastSelectedItem(lastSelectedItem);
            adapter.setItemClick(new ListItemAdapter.OnItemClick() {
                @Override
                public void onItemClick(View v, LIstItemHeader header, int position) {
                    // While any row is selected, a tap toggles that row instead of opening it, so
                    // selection continues until the count drops back to zero.
                    if (adapter.selectedItemCount() > 0) {
                        toggleActionBar(position);
                    } else {
                        lastSelectedItem = position;
                        Intent detailIntent = new Intent(getApplicationContext(), DetailModuleActivity.class);
                        // Resets the inherited listItemdata map before the detail screen opens.
                        listItemdata = new HashMap<>();

                        // isitemlist carries the tapped row's header id; the add button sends an
                        // empty string instead. The lookup assumes adapter positions match the
                        // order of the sorted headersByField.
                        detailIntent.putExtra("isitemlist",headersByField.get(position).getListItemHeaderID());
                        detailIntent.putExtra("cms_fields", getIntent().getSerializableExtra("cms_fields"));
                        detailIntent.putExtra("parentFieldId", getIntent().getIntExtra("parentFieldId",0));
                        detailIntent.putExtra("title", getIntent().getStringExtra("title"));
                        detailIntent.putExtra("module_id", getIntent().getIntExtra("module_id", 0));
                        detailIntent.putExtra("field", field);

                        // headerId is forwarded only when this screen received one, which means
                        // it is editing a saved post.
                        if(getIntent().hasExtra("header_id")){
                            detailIntent.putExtra("header_id", headerId);
                        }
                        startActivity(detailIntent);
                    }
                }

                @Override
                public void onLongPress(View v, LIstItemHeader header, int position) {
                    toggleActionBar(position);
                }
            });
            container.setAdapter(adapter);
        } else {
            // With no cached headers the empty view replaces the list.
            container.setVisibility(View.GONE);
            noItemsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The action mode starts on the first selection only; later calls reuse it until
     * onDestroyActionMode sets actionMode back to null.
     */
    private void toggleActionBar(int position) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionCallback);
        }
        toggleSelection(position);
    }

    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int selectedCount = adapter.selectedItemCount();
        // Finishing the mode at zero runs onDestroyActionMode, which clears the adapter selection
        // and nulls actionMode, so the next long press starts a new mode.
        if (selectedCount == 0) {
            toolbar.setVisibility(View.VISIBLE);
            actionMode.finish();
        } else {
            // The action mode bar replaces the toolbar while rows are selected, and its title
            // shows the count, e.g. 3 after three rows are toggled on.
            toolbar.setVisibility(View.GONE);
            actionMode.setTitle(String.valueOf(selectedCount));
            actionMode.invalidate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_item);
        noItemsView = findViewById(R.id.iv_no_items);
        preferencesManger = new PreferencesManger(getApplicationContext());
        container = findViewById(R.id.container);
        
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so each
        // stored theme color must be in a form such as #RRGGBB.
        container.setBackgroundColor(Color.parseColor(preferencesManger.getModule_content_background()));
        
        globalVariable = new GlobalVariable(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(preferencesManger.getAppbar_background())));
        parentContainer = findViewById(R.id.listitem);

        parentContainer.setBackgroundColor(Color.parseColor(preferencesManger.getMenu_content_background()));

        TextView noDataText = findViewById(R.id.tv_no_data);
        noDataText.setTextColor(Color.parseColor(preferencesManger.getModule_header_foreground()));

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(preferencesManger.getAppbar_background())));
        ((TextView)findViewById(R.id.title)).setTextColor(Color.parseColor(preferencesManger.getAppbar_foreground()));

        ((TextView)findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));

        FloatingActionButton fab = findViewById(R.id.fab);

        databaseHandler = DatabaseHandler.getInstance(this);
        // field must be present in the intent: the seeding block, onStart and the add button all
        // use its field id.
        field = ((Field)getIntent().getSerializableExtra("field"));

        // headerId is kept so item taps can forward it.
        headerId = getIntent().getIntExtra("header_id", 0);
        // Seeding runs only when editing and the cache holds no headers for this field, so a cache
        // already filled for the field is left as it is.
        if(getIntent().hasExtra("header_id") && globalVariable.getListItemHeaders(field.getField_id()).isEmpty()){
            // Each entry saved directly under this field within the post headerId becomes one list
            // item.
            ArrayList<PostDetail> entries = (ArrayList<PostDetail>) databaseHandler.getPostByParent(field.getField_id(), headerId);
            for(int i= 0; i<entries.size(); i++){
                PostDetail detail = entries.get(i);
                // getIsGrouped picks how children are fetched: 0 uses getPostByParent, any other
                // value uses getPostByParentForGroupedItem.
                if(detail.getIsGrouped() == 0){
                    String id = detail.getPostDetailId();
                    LIstItemHeader.addHeader(globalVariable, field.getField_id(), id, detail.getCreatedAt());
                    ArrayList<PostDetail> children = (ArrayList<PostDetail>) databaseHandler.getPostByParent(Long.valueOf(id), detail.getPostHeaderId());

                    ArrayList<ListItemDetails> details = new ArrayList<>();

                    // The first row of each item stands for the item itself: empty value and file
                    // path, flag 0, option 0 and the entry's own field parent id.
                    details.add(new ListItemDetails(id,
                            "",
                            "",
                            detail.getFieldId(),
                            0,
                            detail.getPostDetailId(),
                            0,
                            detail.getFieldParentId(),
                            detail.getDataSourceID(),
                            0,
                            detail.getCreatedAt()));

                    // Child rows carry flag 1 and the item id as their parent, so the list for an
                    // id reads [item row, child, child, ...].
                    for(PostDetail child: children) {
                        details.add(new ListItemDetails(id,
                                child.getValue(),
                                child.getFilePath(),
                                child.getFieldId(),
                                child.getFieldOptionId(),
                                child.getPostDetailId().toString(),
                                1,
                                id,
                                child.getDataSourceID(),
                                child.getFileType(),
                                child.getCreatedAt()));
                    }
                    // listItemDetails is keyed by the same id the header holds, which a tap later
                    // passes as isitemlist.
                    listItemDetails.put(id, details);
                } else {
                    String id = detail.getPostDetailId();
                    LIstItemHeader.addHeader(globalVariable, field.getField_id(), id, detail.getCreatedAt());
                    ArrayList<PostDetail> children = (ArrayList<PostDetail>) databaseHandler.getPostByParentForGroupedItem(Long.valueOf(id), detail.getPostHeaderId());
                    ArrayList<ListItemDetails> details = new ArrayList<>();

                    // Unlike the ungrouped branch, the item row of a grouped entry is stamped with
                    // the current time in the header pattern, while the header itself keeps the
                    // saved createdAt.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                    String currentDate = sdf.format(Calendar.getInstance().getTime());

                    details.add(new ListItemDetails(id,
                            "",
                            "",
                            detail.getFieldId(),
                            0,
                            detail.getPostDetailId().toString(),
                            0,
                            detail.getFieldParentId(),
                            detail.getDataSourceID(),
                            0,
                            currentDate));

                    for(PostDetail child: children) {
                        details.add(new ListItemDetails(id,
                                child.getValue(),
                                child.getFilePath(),
                                child.getFieldId(),
                                child.getFieldOptionId(),
                                child.getPostDetailId().toString(),
                                1,
                                id,
                                child.getDataSourceID(),
                                child.getFileType(),
                                child.getCreatedAt()));
                    }
                    listItemDetails.put(id, details);
                }
            }
        }

        // The add button opens the same detail screen as a tap, but with an empty isitemlist and
        // never with header_id.
        fab.setOnClickListener(view -> {
            Intent detailIntent = new Intent(getApplicationContext(), DetailModuleActivity.class);
            listItemdata = new HashMap<>();
            detailIntent.putExtra("isitemlist", "");
            detailIntent.putExtra("cms_fields", getIntent().getSerializableExtra("cms_fields"));
            detailIntent.putExtra("parentFieldId", getIntent().getIntExtra("parentFieldId",0));
            detailIntent.putExtra("title", getIntent().getStringExtra("title"));
            detailIntent.putExtra("module_id", getIntent().getIntExtra("module_id", 0));
            detailIntent.putExtra("field", field);
            startActivity(detailIntent);
        });

    }

    /**
     * Both view handlers only leave the screen; nothing is written here.
     */
    public void onback(View view) {
        onBackPressed();
    }

    public void onCheck(View view) {
        onBackPressed();
    }

    /**
     * Selected positions are turned into headers before anything is removed, since removing rows
     * shifts positions. Database rows are deleted by header id. The field keeps the headers left.
     */
    private void deleteItem(){
        if (!adapter.getSelectedItems().isEmpty()) {
            List<Integer> selectedItems = adapter.getSelectedItems();
            ArrayList<String> itemIds = new ArrayList<>();
            ArrayList<LIstItemHeader> headers = new ArrayList<>();
            for (Integer pos : selectedItems) {
                LIstItemHeader header = adapter.getItemAtPosition(pos);
                itemIds.add(header.getListItemHeaderID());
                headers.add(header);
            }
            adapter.removeItems(headers);
            // The ids sent for deletion are the header ids, which during seeding were the post
            // detail ids.
            databaseHandler.deletePostsDetail(itemIds);
            globalVariable.addListItemHeaders(field.getField_id(), headersByField);
            // Only the empty view is shown here; the list itself stays visible until onStart next
            // switches visibility.
            if(adapter.getCount() == 0) noItemsView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The title is read back from the adapter after toggleAll, so it shows whatever selection size
     * the toggle produced, possibly 0, while the mode stays open.
     */
    private void selectAllItems(){
        adapter.toggleAll();
        actionMode.setTitle(String.valueOf(adapter.getSelectedItems().size()));
        actionMode.invalidate();
    }

    /**
     * The dialog cannot be dismissed by touching outside or pressing back. OK deletes before
     * finishing the mode because finishing clears the selection that deleteItem reads. Both
     * buttons end the mode.
     */
    private void confirmDeleteDialog(ActionMode mode){
        new AlertDialog.Builder(this)
                .setTitle("Confirmation") // Title
                .setCancelable(false)
                .setMessage("Delete this items?") // Message
                .setPositiveButton("OK", (dialog, which) -> {
                    deleteItem();
                    mode.finish();
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.cancel();
                    mode.finish();
                })
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // state is null until the first pause, so the first resume keeps the default scroll
        // position.
        if(state != null) container.onRestoreInstanceState(state);
    }

    @Override
    protected void onPause() {
        super.onPause();
        state = container.onSaveInstanceState();
    }

    /**
     * Ending the mode by any route, including the system back button, clears the selection and
     * restores the toolbar through onDestroyActionMode.
     */
    private class ActionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.list_item_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports the menu as unchanged; the count is set directly as the mode
            // title.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.deleteItem) {
                confirmDeleteDialog(mode);
                return true;
            } else if (itemId == R.id.selectAllItem) {
                selectAllItems();
                return true;
            } else {
                // Returning false leaves unknown menu items unhandled by this mode.
                return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelection();
            toolbar.setVisibility(View.VISIBLE);
            actionMode = null;
        }
    }
}
