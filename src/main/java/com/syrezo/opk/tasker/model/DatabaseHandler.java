/*
 * Keeps the app's local SQLite store behind one shared SQLiteOpenHelper instance: form definitions
 * (applications, modules, fields, components, validation codes, attachments, actions, data source
 * options and their extras), user-entered posts split into one header row and many detail rows,
 * tasks and device records. Most add methods take the caller's SQLiteDatabase, so a batch of
 * inserts can run inside the caller's own transaction. The remaining methods open the database
 * themselves through getReadableDatabase or getWritableDatabase. Readers build model objects by
 * column position, so the column order in the CREATE TABLE statements and projections must match
 * the constructor arguments used below. Foreign keys are switched on at every open, which makes
 * deleting or renumbering a post header cascade to its detail rows, and an upgrade drops and
 * recreates every table.
 */
package com.syrezo.opk.tasker.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Upper bound on the number of tasks getTodayTasks returns; when more rows match, only the
     * last three rows of the query result are kept.
     */
    private static final int MAX_TASKS_IN_DASHBOARD = 3;

    /**
     * Created lazily by getInstance and then shared by every caller in the process, so all methods
     * here work through one helper and its one open database.
     */
    private static DatabaseHandler sInstance;

    /**
     * Synchronized so two threads calling at the same moment cannot both see null and build two
     * helpers; after the first call, the context argument is not used at all.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        if (sInstance == null) {
            // The application context is stored instead of the given one, so the helper never
            // holds an Activity or another short-lived context for the life of the process.
            sInstance = new DatabaseHandler(context.getApplicationContext());
        }
        return sInstance;
    }

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 4;

    // Database Name
    private static final String DATABASE_NAME = "taskermanager.db";

    // * Table Name
    // ** Application
    private static final String TABLE_APPLICATION = "application";

    // ** Module
    private static final String TABLE_MODULE = "module";

    // ** Field
    private static final String TABLE_FIELD = "fiels";

    private static final String TABLE_POST_DETAIL = "post_detail";

    private static final String TABLE_POST_HEADER = "post_header";

    private static final String TABLE_ATTACHMENT = "attachment";

    private static final String TABLE_VALIDATION = "validation";

    private static final String TABLE_COMPONENT = "component";

    private static final String TABLE_TASK ="task";

    private static final String TABLE_DATASOURCE="datasource";

    private static final String TABLE_DATASOURCEEXTRA="datasourceextra";

    private static final String TABLE_URC_DEVICE = "urc_device";

    private static final String TABLE_ACTION = "actions";

    // * Table Fields
    // ** Application Table
    private static final String KEY_application_id = "application_id";

    private static final String KEY_application_title = "application_title";

    private static final String KEY_application_description = "application_description";

    // ** Module Table
    private static final String KEY_module_id = "module_id";

    private static final String KEY_module_application_id = "module_application_id";

    private static final String KEY_module_title = "module_title";

    private static final String KEY_module_description = "module_description";

    private static final String KEY_module_icon_url = "module_icon_url";

    private static final String KEY_module_is_published = "module_is_published";

    private static final String KEY_module_is_task_mode = "module_is_task_mode";

    // ** Field Table
    private static final String KEY_field_id = "field_id";

    private static final String KEY_field_module_id = "field_module_id";

    private static final String KEY_field_label = "label";

    /**
     * The field table declares its component reference with this same column text, so this
     * constant and KEY_field_component_id name one and the same column.
     */
    private static final String KEY_component_id= "component_id";

    private static final String KEY_component_type = "component_type";

    private static final String KEY_parent_field_id = "parent_field_id";

    private static final String KEY_ranking = "ranking";

    private static final String KEY_is_title = "is_title";

    private static final String KEY_datasource_id_field = "datasource_id_field";

    private static final String KEY_datarequest_id_field = "datarequest_id_field";


    private static final String KEY_post_detail_id = "post_detail_id";

    private static final String KEY_post_header_id = "post_header_id";

    private static final String KEY_post_field_id = "post_field_id";


    private static final String KEY_post_field_option_id = "post_field_option_id";


    private static final String KEY_post_value = "post_value";

    private static final String KEY_POST_FILE_PATH = "post_file_path";

    private static final String KEY_post_field_parent_id = "post_field_parent_id";

    private static final String KEY_post_isgrouped = "isgrouped";

    private static final String KEY_post_datasourceid = "post_datasourceid";

    private static final String KEY_post_file_type = "post_file_type";

    private static final String KEY_post_detail_header_id = "post_detail_header_id";

    private static final String KEY_post_header_title = "post_header_title";

    private static final String KEY_post_header_created_at = "post_header_created_at";

    private static final String KEY_post_header_task_id = "post_header_task_id";

    private static final String KEY_post_post_module_id = "post_post_module_id";

    private static final String KEY_post_done = "post_done";

    private static final String KEY_attachment_id = "attachment_id";

    private static final String KEY_attachment_module_id = "attachment_module_id";

    private static final String KEY_url = "url";


    private static final String KEY_attachment_title = "attachment_title";

    private static final String KEY_attachment_description = "attachment_description";

    private static final String KEY_attachment_type = "attachment_type";

    /**
     * Shares its column text with KEY_post_created_at; the two live in different tables, so they
     * do not clash.
     */
    private static final String KEY_attachment_created_at = "createdAt";


    private static final String KEY_validation_code_id = "validation_code_id";

    private static final String KEY_validation_code_module_id = "validation_code_module_id";

    private static final String KEY_validation_code = "validation_code ";

    private static final String KEY_task_id = "task_id";

    private static final String KEY_task_module_id = "task_module_id";

    private static final String KEY_task_description = "task_description";

    private static final String KEY_task_is_done = "task_is_done";

    private static final String KEY_k_datasource = "k_datasource";

    private static final String KEY_v_datasource = "v_datasource";

    private static final String KEY_post_created_at = "createdAt";

    private static final String KEY_header_user_id= "header_user_id";

    private static final String KEY_task_user_id = "task_user_id";

    private static final String KEY_status = "status";

    private static final String KEY_date = "date";

    private static final String KEY_task_due_date = "task_due_date";

    private static final String KEY_KEY_field_id_datasourceextra= "KEY_field_id_datasourceextra";

    private static final String KEY_datasourceextra_module_id= "datasourceextra_module_id";

    private static final String KEY_datasourseoption_id= "datasourseoption_id";

    private static final String KEY_datasourseoption_extra_id= "datasourseoption_extra_id";

    /**
     * Same string as KEY_component_id: addfield writes the field table's component column through
     * this name, while onCreate declares that column through the other one.
     */
    private static final String KEY_field_component_id= "component_id";

    private static final String KEY_field_datasource_id= "field_datasource_id";

    private static final String KEY_field_id_datasource= "field_id_datasource";

    private static final String KEY_datasource_option_id= "datasource_option_id";

    private static final String KEY_coutent_datasource= "coutent_datasource";

    private static final String KEY_datasource_id= "datasource_id";

    private static final String KEY_datasource_module_id= "datasource_module_id";

    private static final String KEY_external_id= "external_id";

    private static final String KEY_urc_device_id = "urc_device_id";

    private static final String KEY_title = "title";

    private static final String KEY_description = "description";

    private static final String KEY_server_address = "server_address";

    private static final String KEY_server_port = "server_port";

    private static final String KEY_server_protocol = "server_protocol";

    private static final String KEY_action_id = "action_id";

    private static final String KEY_action_type_id = "action_type_id";

    private static final String KEY_action_module_id = "action_module_id";

    private static final String KEY_action_label = "action_label";

    private static final String KEY_action_type = "action_type";

    private static final String KEY_action_title = "action_title";

    private static final String KEY_action_description = "action_description";

    private static final String KEY_action_icon_url = "action_icon_url";

    private static final String KEY_task_title ="task_title";

    private static final String KEY_task_icon_url= "task_icon_url";

    /**
     * Private, so instances come only from getInstance. A null cursor factory makes the platform
     * use its default cursors, and the version constant decides whether onCreate or onUpgrade runs
     * when the file is first opened.
     */
    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.setLockingEnabled(true);

        // This column order fixes the cursor positions getAllFieldByModule reads: id, component,
        // module, parent field, label, ranking, title flag, data source id, data request id.
        String CREATE_FIELD_TABLE = "CREATE TABLE " + TABLE_FIELD + "("
                + KEY_field_id + " INTEGER PRIMARY KEY," + KEY_component_id + " INTEGER,"
                + KEY_field_module_id + " INTEGER," + KEY_parent_field_id + " INTEGER,"
                + KEY_field_label + " TEXT," + KEY_ranking + " INTEGER,"
                + KEY_is_title + " INTEGER," + KEY_datasource_id_field +" TEXT," + KEY_datarequest_id_field + " TEXT"+")";

        String CREATE_MODULE_TABLE = "CREATE TABLE " + TABLE_MODULE + "("
                + KEY_module_id + " INTEGER PRIMARY KEY," + KEY_module_application_id + " INTEGER,"
                + KEY_module_title + " TEXT," + KEY_module_description + " TEXT,"
                + KEY_module_icon_url + " TEXT," + KEY_module_is_published + " INTEGER,"
                + KEY_module_is_task_mode + " INTEGER"+")";

        String CREATE_APPLICATION_TABLE = "CREATE TABLE " + TABLE_APPLICATION + "("
                + KEY_application_id + " INTEGER PRIMARY KEY," + KEY_application_title+ " TEXT,"
                + KEY_application_description + " TEXT"+")";

        String CREATE_ATTACHMENT_TABLE = "CREATE TABLE " + TABLE_ATTACHMENT + "("
                + KEY_attachment_id + " INTEGER PRIMARY KEY," + KEY_attachment_module_id + " INTEGER,"
                + KEY_url + " TEXT," + KEY_attachment_title + " TEXT,"
                + KEY_attachment_type+ " INTEGER,"+KEY_attachment_description + " TEXT,"
                + KEY_attachment_created_at +" TEXT" +")";

        String CREATE_POST_DETAIL_TABLE = "CREATE TABLE " + TABLE_POST_DETAIL + "("
                + KEY_post_detail_id + " TEXT PRIMARY KEY," + KEY_post_detail_header_id + " INTEGER,"
                + KEY_post_field_id + " INTEGER," + KEY_post_field_option_id + " INTEGER,"
                + KEY_post_value + " TEXT," + KEY_POST_FILE_PATH + " TEXT,"
                + KEY_post_field_parent_id + " TEXT, " + KEY_post_datasourceid + " TEXT, "
                + KEY_post_isgrouped + " INTEGER," + KEY_post_file_type + " INTEGER,"
                + KEY_post_created_at + " TEXT, "
                + "FOREIGN KEY ("+ KEY_post_detail_header_id + ") REFERENCES " + TABLE_POST_HEADER + "(" + KEY_post_header_id + ") ON DELETE CASCADE ON UPDATE CASCADE);";


        // Header rows carry the done flag, user id, status and date that the counting and activity
        // queries at the end of this class filter and group on.
        String CREATE_POST_HEADER_TABLE = "CREATE TABLE " + TABLE_POST_HEADER + "("+ KEY_post_header_id + " INTEGER PRIMARY KEY," + KEY_post_post_module_id + " INTEGER," + KEY_post_done + " INTEGER,"
                + KEY_post_header_task_id + " INTEGER,"+KEY_post_header_title + " TEXT, "+KEY_post_header_created_at + " TEXT," + KEY_header_user_id + " INTEGER,"+ KEY_status +" INTEGER,"+ KEY_date +" TEXT)";


        String CREATE_VALIDATION_TABLE = "CREATE TABLE " + TABLE_VALIDATION + "("
                + KEY_validation_code_id + " INTEGER PRIMARY KEY," + KEY_validation_code_module_id + " INTEGER,"
                + KEY_validation_code + " TEXT" + ")";


        String CREATE_COMPONENT_TABLE = "CREATE TABLE " + TABLE_COMPONENT + "("
                + KEY_component_id + " INTEGER PRIMARY KEY," + KEY_component_type+ " TEXT)";


        // This position order fixes the Task mapping used by getTask, getTasks and getTodayTasks:
        // id, module, user, title, description, due date, done flag, icon url.
        String CREATE_TASK_TABLE = "CREATE TABLE " + TABLE_TASK + "("
                + KEY_task_id + " INTEGER PRIMARY KEY," + KEY_task_module_id + " INTEGER,"
                + KEY_task_user_id + " INTEGER," + KEY_task_title + " TEXT,"
                + KEY_task_description + " TEXT,"+  KEY_task_due_date+ " TEXT," + KEY_task_is_done + " INTEGER," + KEY_task_icon_url + " TEXT)";


        String CREATE_URC_DEVICE_TABLE = "CREATE TABLE " + TABLE_URC_DEVICE + "("
                + KEY_urc_device_id + " INTEGER PRIMARY KEY," + KEY_title + " TEXT,"
                + KEY_description + " TEXT," + KEY_server_address+ " TEXT,"
                + KEY_server_port + " TEXT," + KEY_server_protocol + " TEXT"+")";

        String CREATE_ACTION_TABLE = "CREATE TABLE " + TABLE_ACTION + "("
                + KEY_action_id + " INTEGER PRIMARY KEY," + KEY_action_type_id + " INTEGER,"
                + KEY_action_module_id + " INTEGER," + KEY_action_label + " TEXT,"
                + KEY_action_type+ " TEXT," + KEY_action_title+ " TEXT,"
                + KEY_action_description + " TEXT,"+ KEY_action_icon_url + " TEXT)";

        // The option id is the primary key here, not the data source id. Many options can share
        // one data source id, which getAllDataSourceByID selects on, while getDataSource looks up
        // a single option by its key.
        String CREATE_DATA_SOURCE_TABLE="CREATE TABLE " + TABLE_DATASOURCE + "("
                + KEY_datasource_option_id + " INTEGER PRIMARY KEY," + KEY_field_id_datasource + " INTEGER,"
                + KEY_datasource_module_id + " INTEGER," + KEY_datasource_id + " INTEGER,"
                + KEY_field_datasource_id + " INTEGER," + KEY_coutent_datasource + " TEXT,"
                + KEY_external_id + " INTEGER)";

        // Extras hang off an option through datasourseoption_id and also carry a module id, so
        // removeModuleByApplication can delete them per module.
        String CREATE_DATA_SOURCE_EXTRA_TABLE="CREATE TABLE " + TABLE_DATASOURCEEXTRA + "("
                + KEY_datasourseoption_extra_id + " INTEGER PRIMARY KEY," + KEY_KEY_field_id_datasourceextra + " INTEGER,"
                + KEY_datasourceextra_module_id + " INTEGER," + KEY_datasourseoption_id + " INTEGER,"
                + KEY_k_datasource + " TEXT," + KEY_v_datasource + " TEXT)";

        db.execSQL(CREATE_FIELD_TABLE);

        db.execSQL(CREATE_MODULE_TABLE);

        db.execSQL(CREATE_APPLICATION_TABLE);

        db.execSQL(CREATE_ATTACHMENT_TABLE);

        // The detail table is created before the header table it references; SQLite checks a
        // foreign key's parent table only when rows are written, so this order does not fail.
        db.execSQL(CREATE_POST_DETAIL_TABLE);

        db.execSQL(CREATE_POST_HEADER_TABLE);

        db.execSQL(CREATE_VALIDATION_TABLE);

        db.execSQL(CREATE_COMPONENT_TABLE);

        db.execSQL(CREATE_TASK_TABLE);

        db.execSQL(CREATE_URC_DEVICE_TABLE);

        db.execSQL(CREATE_ACTION_TABLE);

        db.execSQL(CREATE_DATA_SOURCE_TABLE);

        db.execSQL(CREATE_DATA_SOURCE_EXTRA_TABLE);
    }

    /**
     * Runs on every open after onCreate or onUpgrade, including the reopen that follows
     * deletePostHeader closing the database.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite leaves foreign keys off on each connection by default. Without this line, the
        // cascade rules on post_detail would be ignored, and deleted or renumbered headers would
        // leave orphaned detail rows behind.
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FIELD);
        // Every table is dropped whatever oldVersion and newVersion are, so an upgrade discards
        // all stored definitions, posts and tasks; onCreate then rebuilds the current schema from
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPLICATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MODULE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POST_DETAIL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POST_HEADER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ATTACHMENT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VALIDATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPONENT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATASOURCEEXTRA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATASOURCE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_URC_DEVICE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASK);

        // Create tables again
        onCreate(db);
    }

    /**
     * Plain insert on the caller's database. A validation row whose id already exists is not
     * replaced, because insert reports the conflict by returning -1 instead of throwing.
     */
    public void addvalidationcode(SQLiteDatabase db, Validation validation) {
        ContentValues values = new ContentValues();
        values.put(KEY_validation_code_id, validation.getVal_id());
        values.put(KEY_validation_code_module_id, validation.getModule_id());
        values.put(KEY_validation_code, validation.getCode());

        // Inserting Row
        db.insert(TABLE_VALIDATION, null, values);
    }

    /**
     * Same plain insert pattern as addvalidationcode, keyed by component id; removeComponents is
     * the counterpart that empties this table.
     */
    public void addComponent(SQLiteDatabase db, Component component) {
        ContentValues values = new ContentValues();
        values.put(KEY_component_id, component.getId());
        values.put(KEY_component_type, component.getType());
        db.insert(TABLE_COMPONENT, null, values);
    }

    /**
     * Private helper that feeds removeComponents. The id column is read as text and parsed, and
     * any row whose parse or constructor throws is skipped rather than ending the loop, so the
     * list can be shorter than the table.
     */
    private List<Component> getAllComponent(){
        List<Component> components = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_COMPONENT;
        SQLiteDatabase db = this.getReadableDatabase();
        // Open the database for reading
        try(Cursor cursor = db.rawQuery(selectQuery, null)) {

            // looping through all rows and adding to list

            if (cursor.moveToFirst()) {

                do {
                    try {
                        Component component = new Component(Integer.parseInt(cursor.getString(0)), cursor.getString(1));

                        components.add(component);
                    } catch (Exception ignored) {

                    }
                } while (cursor.moveToNext());

            }
            // return component list
            return components;
        }
    }

    /**
     * Returns the type text for one component id, or an empty string when no row matches; a row
     * stored with a NULL type comes back as null from getString.
     */
    public String getComponent(int id) {
        String componentType="";
        // Open the database for reading
        SQLiteDatabase db = this.getReadableDatabase();

        try(Cursor cursor = db.query(TABLE_COMPONENT,
                new String[]{KEY_component_type},
                KEY_component_id + " = ? ",
                new String[]{String.valueOf(id)}, null, null, null, null)) {


            if (cursor != null)
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    componentType = cursor.getString(0);

                }

        }
        return componentType;

    }

    /**
     * The int id is spliced into the SQL text rather than bound. Columns are read as id, module id
     * and code in table order, and rows that fail to parse, such as one with a NULL module id, are
     * dropped silently.
     */
    public List<Validation> getValidationsByModule(int id) {
        List<Validation> codes= new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_VALIDATION + " WHERE "
                + KEY_validation_code_module_id + " = " + id;

        SQLiteDatabase db = this.getReadableDatabase();

        // Open the database for reading
        try(Cursor cursor = db.rawQuery(selectQuery, null)) {

            // looping through all rows and adding to list

            if (cursor.moveToFirst()) {

                do {
                    try {
                        Validation validation = new Validation(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), cursor.getString(2));

                        codes.add(validation);
                    } catch (Exception ignored) {

                    }
                } while (cursor.moveToNext());

            }
            // return validation list
            return codes;
        }
    }

    /**
     * Each value is mapped to its column by name, so the order of these puts does not matter; only
     * the reader in getAttachementsByModule depends on column positions.
     */
    public void addattachment(SQLiteDatabase db, Attachment attachment) {
        ContentValues values = new ContentValues();
        values.put(KEY_attachment_id, attachment.getAttachmentId());
        values.put(KEY_attachment_module_id, attachment.getModuleId());
        values.put(KEY_url, attachment.getUrl());
        values.put(KEY_attachment_title, attachment.getTitle());
        values.put(KEY_attachment_description, attachment.getDescription());
        values.put(KEY_attachment_type, attachment.getType());
        values.put(KEY_attachment_created_at, attachment.getCreatedAt());
        // Inserting Row
        db.insert(TABLE_ATTACHMENT, null, values);
    }

    /**
     * Unlike the component and validation readers, this one does not catch parse failures: a
     * single row with a non-numeric id, module id or type makes the whole call throw.
     */
    public List<Attachment> getAttachementsByModule(String id) {
        List<Attachment> fileattachments = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_ATTACHMENT + " WHERE "
                + KEY_attachment_module_id + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        // Open the database for reading
        try(Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)})) {

            // looping through all rows and adding to list

            if (cursor.moveToFirst()) {

                do {

                    // Table order is id, module, url, title, type, description, createdAt, so
                    // position 5, the description, is passed before position 4, the type, which is
                    // parsed to an int.
                    Attachment attachment = new Attachment(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), cursor.getString(2), cursor.getString(3), cursor.getString(5), Integer.parseInt(cursor.getString(4)),cursor.getString(6));

                    fileattachments.add(attachment);
                } while (cursor.moveToNext());

            }
            // return fileattachments list
            return fileattachments;
        }
    }

    // Adding new Field
    public void addfield(SQLiteDatabase db, Field field) {
        // Insert on the caller's database keyed by field id; if that field id is already present,
        // the stored row is left as it was and the insert returns -1.
        ContentValues values = new ContentValues();
        values.put(KEY_field_id, field.getField_id()); // Field ID
        values.put(KEY_field_module_id, field.getModule_id()); // Field Module ID
        values.put(KEY_field_component_id, field.getComponent_id()); // Field Component ID
        values.put(KEY_parent_field_id, field.getParent_field_id()); // Field Parent Field ID
        values.put(KEY_field_label, field.getLabel()); // Field Label
        values.put(KEY_ranking, field.getRanking()); // Field Ranking
        values.put(KEY_is_title, field.getIs_title()); // Field Is_title
        values.put(KEY_datasource_id_field, field.getDatasource_id()); // Field Data Source Id
        values.put(KEY_datarequest_id_field, field.getDatarequest_id()); // Field Data Request Id
        // Inserting Row
        db.insert(TABLE_FIELD, null, values);
    }

    /**
     * Looks up one option by its primary key and returns null when none exists. The projection
     * puts the option id in fifth place, so the constructor receives values in the same order that
     * getAllDataSourceByID passes them.
     */
    private datasourceOption getDataSource(int id){

        // Open the database for reading
        SQLiteDatabase db = this.getReadableDatabase();

        try(Cursor cursor = db.query(TABLE_DATASOURCE,
                new String[]{KEY_field_id_datasource, KEY_datasource_module_id,KEY_datasource_id,KEY_field_datasource_id,KEY_datasource_option_id,KEY_coutent_datasource,KEY_external_id},
                KEY_datasource_option_id + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null)) {


            if (cursor != null)
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Every numeric column is parsed, so a NULL in any one of them makes this
                    // lookup throw instead of returning null.
                    return new datasourceOption(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString(3)), Integer.parseInt(cursor.getString(4)), cursor.getString(5),Integer.parseInt(cursor.getString(6)));
                }

        }
        return null;

    }

    /**
     * The id is bound as text and compared with the INTEGER datasource_id column; SQLite applies
     * the column's affinity to the bound value, so "7" matches a stored 7.
     */
    public List<datasourceOption> getAllDataSourceByID(String id) {
        List<datasourceOption> datasourceOptions = new ArrayList<datasourceOption>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_DATASOURCE + " WHERE "
                + KEY_datasource_id + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        // Open the database for reading
        try(Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)})) {

            // looping through all rows and adding to list

            if (cursor.moveToFirst()) {
                do {

                    // SELECT * returns the option id at position 0, so it is moved to fifth place
                    // to match getDataSource's order: field, module, data source, field data
                    // source, option, content, external id.
                    datasourceOption option = new datasourceOption(Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString(3)), Integer.parseInt(cursor.getString(4)), Integer.parseInt(cursor.getString(0)), cursor.getString(5),Integer.parseInt(cursor.getString(6)));

                    datasourceOptions.add(option);
                } while (cursor.moveToNext());

            }
            // return datasourceOptions list
            return datasourceOptions;
        }
    }

    /**
     * The option id is concatenated into the SQL, and every extra for that option is returned in
     * the order SQLite yields the rows.
     */
    public List<datasourceextra> getAllExtraByOPTION(int id) {
        List<datasourceextra> datasourceextras = new ArrayList<datasourceextra>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_DATASOURCEEXTRA + " WHERE "
                + KEY_datasourseoption_id + " = " + id;

        SQLiteDatabase db = this.getReadableDatabase();

        // Open the database for reading
        try(Cursor cursor = db.rawQuery(selectQuery, null)) {

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    // Table order is extra id, field id, module id, option id, key, value; the
                    // constructor gets field id, option id, module id, key and value, with the
                    // extra id last.
                    datasourceextra extra = new datasourceextra(Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(3)), Integer.parseInt(cursor.getString(2)), cursor.getString(4), cursor.getString(5),Integer.parseInt(cursor.getString(0)));
                    datasourceextras.add(extra);
                } while (cursor.moveToNext());

            }
            // return datasourceextras list
            return datasourceextras;
        }
    }

    // Adding new Application
    public void addApplication(SQLiteDatabase db, ApplicationTasker applic) {
        // Plain insert keyed by application id; removeAllApplication is the method that clears
        // these rows together with their modules.
        ContentValues values = new ContentValues();
        values.put(KEY_application_id, applic.getApplication_id()); // Application ID
        values.put(KEY_application_title, applic.getTitle()); // Application Title
        values.put(KEY_application_description, applic.getDescription()); // Application Description

        // Inserting Row
        db.insert(TABLE_APPLICATION, null, values);
    }

    // Getting all Applications
    public List<ApplicationTasker> getAllApplications() {
        // Returns every application with id, title and description read by table position; a
        // non-numeric id makes the call throw. removeAllApplication uses this list to decide what
        // to delete.
        List<ApplicationTasker> applications = new ArrayList<ApplicationTasker>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_APPLICATION;

        SQLiteDatabase db = this.getReadableDatabase();

        // Open the database for reading
        try(Cursor cursor = db.rawQuery(selectQuery, null)) {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ApplicationTasker applic = new ApplicationTasker(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2));
                    // Adding application to list
                    applications.add(applic);
                } while (cursor.moveToNext());

            }
        }

        // return application list
        return applications;
    }

    // Adding new Module
    public void addModule(SQLiteDatabase db, Module mod) {

        // Inserts only when getModule finds no row with this id. An existing module is kept
        // exactly as stored, so changed titles or flags for a known id are not written by this
        // method.
        ContentValues values = new ContentValues();
        if (this.getModule(mod.getModule_id())==null) {
            values.put(KEY_module_id, mod.getModule_id()); // Module ID
            values.put(KEY_module_application_id, mod.getApplication_id()); // Module Application ID
            values.put(KEY_module_description, mod.getDescription()); // Module Description
            values.put(KEY_module_title, mod.getTitle()); // Module Title
            values.put(KEY_module_icon_url, mod.getIcon_url()); // Module Icon Url
            values.put(KEY_module_is_published, mod.getIs_published()); //  Module Is Published
            values.put(KEY_module_is_task_mode, mod.getIs_task_mode()); //  Module Is Task Mode

            // Inserting Row
            db.insert(TABLE_MODULE, null, values);
        }
    }

    /**
     * Module rows are read in table order: id, application id, title, description, icon url,
     * published flag, task mode flag. The two flags use getInt, so a NULL flag reads as 0 instead
     * of throwing.
     */
    public List<Module> getAllModuleByApplication(int id) {
        List<Module> modules = new ArrayList<Module>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_MODULE + " WHERE "
                + KEY_module_application_id + " = " + id;

        SQLiteDatabase db = this.getReadableDatabase();

        // Open the database for reading
        try(Cursor cursor = db.rawQuery(selectQuery, null)) {

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Module mod = new Module(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), cursor.getString(2), cursor.getString(3),cursor.getString(4),cursor.getInt(5),cursor.getInt(6));

                    // Adding module to list
                    modules.add(mod);
                } while (cursor.moveToNext());

            }

            // return module list
            return modules;
        }
    }

    /**
     * Fields come back sorted by ranking ascending, and rows with equal ranking keep whatever
     * order SQLite produces. The module id is concatenated into the SQL.
     */
    public List<Field> getAllFieldByModule(int id) {
        List<Field> fields = new ArrayList<Field>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_FIELD + " WHERE "
                + KEY_field_module_id + " = " + id + " ORDER BY " + KEY_ranking + " ASC";

        SQLiteDatabase db = this.getReadableDatabase();

        // Open the database for reading
        try(Cursor cursor = db.rawQuery(selectQuery, null)) {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    // Parent field id, ranking and title flag go through Integer.parseInt, so a
                    // field stored with any of them NULL makes the whole call throw; the data
                    // source and data request ids stay strings.
                    Field field = new Field(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString(3)), cursor.getString(4), Integer.parseInt(cursor.getString(5)), Integer.parseInt(cursor.getString(6)),cursor.getString(7),cursor.getString(8));

                    // Adding field to list
                    fields.add(field);
                } while (cursor.moveToNext());

            }

            // return field list
            return fields;
        }
    }

    /**
     * Returns null when no module has this id; addModule relies on that null to decide whether to
     * insert.
     */
    public Module getModule(int id) {

        // Open the database for reading
        SQLiteDatabase db = this.getReadableDatabase();

        try(Cursor cursor = db.query(TABLE_MODULE,
                new String[]{KEY_module_id, KEY_module_application_id, KEY_module_title, KEY_module_description, KEY_module_icon_url,
                        KEY_module_is_published, KEY_module_is_task_mode}, KEY_module_id + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null)) {

            Module module=null;
            if (cursor != null)
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    module = new Module(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), cursor.getString(2), cursor.getString(3),cursor.getString(4),cursor.getInt(5),cursor.getInt(6));

                }

            return module;
        }
    }

    /**
     * Selects modules whose task mode flag equals 1; any other value, including NULL, leaves a
     * module out of the list.
     */
    public List<Module> getModuleTasks() {
        List<Module> taskModules = new ArrayList<Module>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Open the database for reading
        try(Cursor cursor = db.query(TABLE_MODULE,
                new String[]{KEY_module_id, KEY_module_application_id, KEY_module_title, KEY_module_description, KEY_module_icon_url,
                        KEY_module_is_published, KEY_module_is_task_mode}, KEY_module_is_task_mode + "=?",
                new String[]{String.valueOf(1)}, null, null, null, null)) {


            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Module mod = new Module(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), cursor.getString(2), cursor.getString(3),cursor.getString(4),cursor.getInt(5),cursor.getInt(6));

                    // Adding module to list
                    taskModules.add(mod);
                } while (cursor.moveToNext());

            }

            // return module list
            return taskModules;
        }
    }

    /**
     * Deletes the components one at a time inside a single transaction, so on an exception
     * setTransactionSuccessful is skipped and endTransaction rolls back every delete. The list is
     * read before the transaction begins.
     */
    public void removeComponents() {
        // Delete Items
        SQLiteDatabase db = this.getReadableDatabase();
        List<Component> components = getAllComponent();
        try{
            db.beginTransaction();
            for (Component component : components){
                db.delete(TABLE_COMPONENT, KEY_component_id +  " = ?", new String[]{String.valueOf(component.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes each application row and then, through removeModuleByApplication, its modules and
     * their dependent rows. The list is fetched first, so an application inserted after that read
     * is not removed.
     */
    public void removeAllApplication(){
        // Delete Items
        SQLiteDatabase db = this.getReadableDatabase();
        List<ApplicationTasker> applications = getAllApplications();
        try{

            db.beginTransaction();
            for (ApplicationTasker applic : applications){

                db.delete(TABLE_APPLICATION, KEY_application_id + " = ?", new String[]{String.valueOf(applic.getApplication_id())});
                // This opens a nested transaction, which on Android joins the outer one.
                // removeModuleByApplication marks it successful in its finally block, so it does
                // not cause the outer transaction to roll back.
                removeModuleByApplication(applic.getApplication_id());
            }
        } finally {

            // Marking success in the finally block commits the transaction even when a delete
            // threw, so deletions made before the exception stay applied while the exception still
            // propagates to the caller.
            db.setTransactionSuccessful();
            db.endTransaction();

        }
    }

    /**
     * For each module of the application, removes the module row and its fields, data source
     * options, extras, attachments, validation codes and actions by module id. Tasks, post headers
     * and post details are not touched.
     */
    private void removeModuleByApplication(int id){
        // Delete Items
        SQLiteDatabase db = this.getReadableDatabase();
        List<Module> modules = getAllModuleByApplication(id);
        try{
            db.beginTransaction();
            for (Module module : modules){
                db.delete(TABLE_MODULE, KEY_module_id + " = ?", new String[]{String.valueOf(module.getModule_id())});
                db.delete(TABLE_FIELD, KEY_field_module_id + " = ?", new String[]{String.valueOf(module.getModule_id())});
                db.delete(TABLE_DATASOURCE, KEY_datasource_module_id + " = ?", new String[]{String.valueOf(module.getModule_id())});
                db.delete(TABLE_DATASOURCEEXTRA, KEY_datasourceextra_module_id + " = ?", new String[]{String.valueOf(module.getModule_id())});
                db.delete(TABLE_ATTACHMENT, KEY_attachment_module_id + " = ?", new String[]{String.valueOf(module.getModule_id())});
                db.delete(TABLE_VALIDATION, KEY_validation_code_module_id + " = ?", new String[]{String.valueOf(module.getModule_id())});
                db.delete(TABLE_ACTION, KEY_action_module_id + " = ?", new String[]{String.valueOf(module.getModule_id())});
            }
        } finally {
            // As in removeAllApplication, success is set in finally, so work done before an
            // exception is committed.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Saves one answer row. With editTask false, or when the header has no detail yet for this
     * field, the row is written under its own detail id with replace semantics; otherwise every
     * existing row for that header and field is overwritten in place and keeps its own detail id.
     */
    public void addPostDetail(PostDetail detail, boolean editTask) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_post_detail_header_id, detail.getPostHeaderId()); // Post Detail Header ID
        values.put(KEY_post_field_option_id, detail.getFieldOptionId()); // Post Detail Option ID
        values.put(KEY_post_field_id, detail.getFieldId()); // Post Detail Field ID
        // The parent column is TEXT, so the parent id is stored as its decimal text;
        // getPostByParent binds String.valueOf of a long, so parent 17 is "17" on both sides and
        // the two compare equal.
        values.put(KEY_post_field_parent_id, String.valueOf(detail.getFieldParentId())); // Post Detail Parent Id
        values.put(KEY_post_value, detail.getValue()); // Post Detail Value
        values.put(KEY_POST_FILE_PATH, detail.getFilePath()); // Post Detail File Path
        values.put(KEY_post_isgrouped, detail.getIsGrouped()); // Post Detail isGrouped
        values.put(KEY_post_datasourceid, detail.getDataSourceID()); // Post Detail dataSource Id
        values.put(KEY_post_file_type, detail.getFileType()); // Post Detail File Type
        values.put( KEY_post_created_at,detail.getCreatedAt() ); // Post Detail  Created At

        // getPost runs first even when editTask is false, because || evaluates its left side
        // first. Example: if header 5 already has a detail for field 12, editTask true takes the
        // update branch, while editTask false writes a row keyed by this detail's id.
        if (getPost(detail)==null || !editTask){

            values.put(KEY_post_detail_id, detail.getPostDetailId()); // Post Detail ID

            // CONFLICT_REPLACE deletes any row with the same detail id before inserting, so saving
            // the same detail twice still leaves a single row.
            db.insertWithOnConflict(TABLE_POST_DETAIL, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        }
        else{
            // The update sets every column except the detail id; if several rows share this header
            // and field, all of them receive the same values.
            db.update(TABLE_POST_DETAIL, values, KEY_post_detail_header_id + " = ? and " + KEY_post_field_id + " = ?", new String[]{String.valueOf(detail.getPostHeaderId()), String.valueOf(detail.getFieldId())});
        }

    }

    /**
     * Deletes each listed detail and then the rows whose parent id equals it, one level down only;
     * a grandchild survives unless its own parent's id is also in the list. There is no
     * transaction, so a failure partway through leaves the earlier ids already deleted.
     */
    public void deletePostsDetail(List<String> ids){
        SQLiteDatabase db = this.getReadableDatabase();
        for (String id : ids){
            db.delete(TABLE_POST_DETAIL, KEY_post_detail_id +  " = ?", new String[]{id});
            db.delete(TABLE_POST_DETAIL, KEY_post_field_parent_id +  " = ?", new String[]{id});
        }
    }

    /**
     * Inserts a header only when none exists with this id; an existing header is left untouched,
     * including its done flag and title.
     */
    public void addPostHeader(PostHeader header) {
        SQLiteDatabase db = this.getReadableDatabase();

        if (getPostHeader(header.id_post_header) == null) {
            ContentValues values = new ContentValues();

            values.put(KEY_post_header_id, header.id_post_header); // Post Header ID
            values.put(KEY_header_user_id, header.getUser_id()); // Post Header User ID
            values.put(KEY_post_post_module_id, header.module_id); // Post Header Module ID
            values.put(KEY_post_done, header.done); // Post Post Done
            values.put(KEY_post_header_task_id, header.getTask_id()); // Post Header Task ID
            // The title always starts empty; updateTitlePostHeader is the only method here that
            // writes it afterwards.
            values.put(KEY_post_header_title, ""); // Post Header Title
            values.put(KEY_post_header_created_at, header.created_at); // Post Header Created At
            values.put(KEY_status, header.status); // Post Header Status
            values.put(KEY_date, header.date); // Post Header Date
            // -- Inserting Row
            db.insert(TABLE_POST_HEADER, null, values);
        }
    }

    /**
     * Returns the header with this id, or null. Column 4, the title, is applied with setTitle
     * after construction instead of going through the constructor.
     */
    private PostHeader getPostHeader(int id) {
        // Open the database for reading
        SQLiteDatabase db = this.getReadableDatabase();

        try(Cursor cursor = db.query(TABLE_POST_HEADER,
                new String[]{KEY_post_header_id, KEY_post_post_module_id, KEY_post_done, KEY_post_header_task_id,
                        KEY_post_header_title, KEY_post_header_created_at,KEY_header_user_id,KEY_status,KEY_date}, KEY_post_header_id + " =? ",
                new String[]{String.valueOf(id)}, null, null, null, null)) {

            PostHeader header=null;
            if (cursor != null)
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Module, done flag, task id, user id and status are parsed with
                    // Integer.parseInt, so a NULL in any of them throws; getAllPostByModule and
                    // getTasksPostHeader catch that per row, but this method does not.
                    header = new PostHeader(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString(3)), cursor.getString(5),Integer.parseInt(cursor.getString(6)),Integer.parseInt(cursor.getString(7)), cursor.getString(8));
                    header.setTitle(cursor.getString(4));

                }

            return header;
        }
    }

    /**
     * Finds a stored detail with the same header and field as the given one and returns only the
     * first match, or null; addPostDetail uses it as its existence check.
     */
    private PostDetail getPost(PostDetail detail) {
        // Open the database for reading
        SQLiteDatabase db = this.getReadableDatabase();

        try(Cursor cursor = db.query(TABLE_POST_DETAIL,
                new String[]{KEY_post_detail_id, KEY_post_detail_header_id, KEY_post_field_id, KEY_post_field_option_id,
                        KEY_post_value, KEY_POST_FILE_PATH,KEY_post_field_parent_id,KEY_post_isgrouped, KEY_post_datasourceid, KEY_post_file_type, KEY_post_created_at}, KEY_post_detail_header_id + " = ? and " + KEY_post_field_id + " = ?",
                new String[]{String.valueOf(detail.getPostHeaderId()), String.valueOf(detail.getFieldId())}, null, null, null, null)) {

            PostDetail postDetail =null;
            if (cursor != null)
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Argument order differs from projection order: after id, header, field and
                    // option, the parent id at position 6 comes before value (4) and file path
                    // (5). Every reader below that builds a PostDetail repeats this same mapping.
                    postDetail = new PostDetail(cursor.getString(0), Integer.parseInt(cursor.getString(1)),
                            Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString( 3)),
                            cursor.getString(6), cursor.getString(4), cursor.getString(5), Integer.parseInt(cursor.getString(7)), cursor.getString(8),cursor.getInt(9), cursor.getString(10));
                }
            // return post detail
            return postDetail;
        }
    }

    /**
     * Same lookup as getPost but from raw ids, with the two conditions written in the opposite
     * order; returns the first matching row or null.
     */
    public PostDetail getPostByField(int fieldId, int headerId) {
        // Open the database for reading
        SQLiteDatabase db = this.getReadableDatabase();

        try(Cursor cursor = db.query(TABLE_POST_DETAIL,
                new String[]{KEY_post_detail_id, KEY_post_detail_header_id, KEY_post_field_id, KEY_post_field_option_id,
                        KEY_post_value, KEY_POST_FILE_PATH,KEY_post_field_parent_id,KEY_post_isgrouped, KEY_post_datasourceid, KEY_post_file_type, KEY_post_created_at}, KEY_post_field_id + "=? and " + KEY_post_detail_header_id + "=? ",
                new String[]{String.valueOf(fieldId), String.valueOf(headerId)}, null, null, null, null)) {

            PostDetail postDetail =null ;
            if (cursor != null)
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    postDetail = new PostDetail(cursor.getString(0), Integer.parseInt(cursor.getString(1)),
                            Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString( 3)),
                            cursor.getString(6), cursor.getString(4), cursor.getString(5), Integer.parseInt(cursor.getString(7)), cursor.getString(8),cursor.getInt(9), cursor.getString(10));

                }

            // return post detail
            return postDetail;
        }
    }

    /**
     * Returns every detail for this field within the header, such as several rows written by
     * addPostDetail with editTask false, or an empty list.
     */
    public ArrayList<PostDetail> getAllPostByField(int fieldId, int headerId) {
        // Open the database for reading
        ArrayList<PostDetail> postDetailArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        try(Cursor cursor = db.query(TABLE_POST_DETAIL,
                new String[]{KEY_post_detail_id, KEY_post_detail_header_id, KEY_post_field_id, KEY_post_field_option_id,
                        KEY_post_value, KEY_POST_FILE_PATH,KEY_post_field_parent_id,KEY_post_isgrouped, KEY_post_datasourceid, KEY_post_file_type, KEY_post_created_at}, KEY_post_field_id + "=? and " + KEY_post_detail_header_id + "=? ",
                new String[]{String.valueOf(fieldId), String.valueOf(headerId)}, null, null, null, null)) {

            PostDetail postDetail;
            if (cursor.moveToFirst()) {
                do {
                    postDetail = new PostDetail(cursor.getString(0), Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString( 3)), cursor.getString(6), cursor.getString(4), cursor.getString(5), Integer.parseInt(cursor.getString(7)), cursor.getString(8), cursor.getInt(9), cursor.getString(10));
                    postDetailArrayList.add(postDetail);
                } while (cursor.moveToNext());

            }
        }
        // return
        return postDetailArrayList;
    }

    /**
     * Selects the details of one header that carry a file path. Rows whose path is NULL are
     * excluded as well, because a comparison against NULL is never true in SQL.
     */
    public ArrayList<PostDetail> getFilesByHeaderId(int headerId) {
        // Open the database for reading
        ArrayList<PostDetail> postDetailArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        try(Cursor cursor = db.query(TABLE_POST_DETAIL,
                new String[]{KEY_post_detail_id, KEY_post_detail_header_id, KEY_post_field_id, KEY_post_field_option_id,
                        KEY_post_value, KEY_POST_FILE_PATH,KEY_post_field_parent_id,KEY_post_isgrouped, KEY_post_datasourceid, KEY_post_file_type, KEY_post_created_at},KEY_POST_FILE_PATH + " != \"\" and " + KEY_post_detail_header_id + "=? ",
                new String[]{String.valueOf(headerId)}, null, null, null, null)) {

            PostDetail postDetail;
            if (cursor.moveToFirst()) {
                do {
                    postDetail = new PostDetail(cursor.getString(0), Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString( 3)), cursor.getString(6), cursor.getString(4), cursor.getString(5), Integer.parseInt(cursor.getString(7)), cursor.getString(8), cursor.getInt(9), cursor.getString(10));
                    postDetailArrayList.add(postDetail);
                } while (cursor.moveToNext());

            }
        }
        // return
        return postDetailArrayList;
    }

    /**
     * All detail rows of one header in SQLite's natural order, with no sorting; the list is empty
     * when the header has none.
     */
    public ArrayList<PostDetail> getPostDetailByHeaderId(int headerId) {
        // Open the database for reading
        ArrayList<PostDetail> postDetailArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        try(Cursor cursor = db.query(TABLE_POST_DETAIL,
                new String[]{KEY_post_detail_id, KEY_post_detail_header_id, KEY_post_field_id, KEY_post_field_option_id,
                        KEY_post_value, KEY_POST_FILE_PATH,KEY_post_field_parent_id,KEY_post_isgrouped, KEY_post_datasourceid, KEY_post_file_type, KEY_post_created_at},  KEY_post_detail_header_id + "=? ",
                new String[]{String.valueOf(headerId)}, null, null, null, null)) {

            PostDetail postDetail;
            if (cursor.moveToFirst()) {
                do {
                    postDetail = new PostDetail(cursor.getString(0), Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString( 3)), cursor.getString(6), cursor.getString(4), cursor.getString(5), Integer.parseInt(cursor.getString(7)), cursor.getString(8), cursor.getInt(9), cursor.getString(10));
                    postDetailArrayList.add(postDetail);
                } while (cursor.moveToNext());

            }
        }
        // return
        return postDetailArrayList;
    }

    /**
     * Returns the stored value of the first detail for this field and header, or an empty string
     * when there is none; a stored NULL value still comes back as null.
     */
    public String getValueOfPostDetail(int fieldId, int headerId) {

        PostDetail postDetail = getPostByField(fieldId,headerId);
        if (postDetail==null)
            return "";
        else
            return postDetail.getValue();
    }

    /**
     * Resolves an option id to its content text and falls back to an empty string when the option
     * is missing.
     */
    public String getValueOfDataSource(int id) {

        datasourceOption option = getDataSource(id);
        if (option==null)
            return "";
        else
            return option.getContent();
    }


    /**
     * Returns the id of the data source that owns the option, as text, or null when the option is
     * missing, which differs from the empty-string fallback of getValueOfDataSource.
     */
    public String getIdOfDataSource(int id) {

        datasourceOption option = getDataSource(id);
        if (option==null)
            return null;
        else
            return String.valueOf(option.getDatasource_id());
    }

    /**
     * Returns the child details of one detail: rows in the same header whose parent id equals the
     * given id. The third condition leaves out a row whose own id equals that id, so a detail that
     * names itself as parent is not returned as its own child.
     */
    public List<PostDetail> getPostByParent(long id, int headerId) {

            // Open the database for reading
            List<PostDetail> postDetails = new ArrayList<>();
            SQLiteDatabase db = this.getReadableDatabase();

            try(Cursor cursor =
                db.query(TABLE_POST_DETAIL, new String[] { KEY_post_detail_id, KEY_post_detail_header_id, KEY_post_field_id, KEY_post_field_option_id,
                KEY_post_value, KEY_POST_FILE_PATH,KEY_post_field_parent_id, KEY_post_isgrouped, KEY_post_datasourceid, KEY_post_file_type, KEY_post_created_at}, KEY_post_field_parent_id + "= ? and " + KEY_post_detail_header_id + "= ? and " + KEY_post_detail_id + "!= ?",
                new String[] {String.valueOf(id),String.valueOf(headerId), String.valueOf(id)}, null, null, null, null)) {

                // looping through all rows and adding to list
                PostDetail postDetail;
                if (cursor.moveToFirst()) {
                    do {
                        postDetail = new PostDetail(cursor.getString(0), Integer.parseInt(cursor.getString(1)),
                                Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString( 3)),
                                cursor.getString(6), cursor.getString(4), cursor.getString(5), Integer.parseInt(cursor.getString(7)), cursor.getString(8), cursor.getInt(9), cursor.getString(10));
                        postDetails.add(postDetail);
                    } while (cursor.moveToNext());

                }
                // return
                return postDetails;
            }
        }

    /**
     * Matches the id against the detail's own id within the header, not against the parent column;
     * because the detail id is the primary key, the list holds zero or one row.
     */
    public List<PostDetail> getPostByParentForGroupedItem(long id, int headerId) {

        // Open the database for reading
        List<PostDetail> postDetails = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        try(Cursor cursor =
                    db.query(TABLE_POST_DETAIL, new String[] { KEY_post_detail_id, KEY_post_detail_header_id, KEY_post_field_id, KEY_post_field_option_id,
                            KEY_post_value, KEY_POST_FILE_PATH,KEY_post_field_parent_id, KEY_post_isgrouped, KEY_post_datasourceid, KEY_post_file_type, KEY_post_created_at}, KEY_post_detail_id + "= ? and " + KEY_post_detail_header_id + "= ?",
                            new String[] {String.valueOf(id),String.valueOf(headerId)}, null, null, null, null)) {

            // looping through all rows and adding to list
            PostDetail postDetail;
            if (cursor.moveToFirst()) {
                do {
                    postDetail = new PostDetail(cursor.getString(0), Integer.parseInt(cursor.getString(1)),
                            Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString( 3)),
                            cursor.getString(6), cursor.getString(4), cursor.getString(5), Integer.parseInt(cursor.getString(7)), cursor.getString(8), cursor.getInt(9), cursor.getString(10));
                    postDetails.add(postDetail);
                } while (cursor.moveToNext());

            }
            // return
            return postDetails;
        }
    }

    /**
     * Matches option id, header and parent id together and returns null when nothing matches. With
     * several matches, the loop overwrites the result; the query has no ORDER BY, so SQLite
     * decides which row counts as last.
     */
    public PostDetail getPostByParentAndOptionAndFieldId(int id, Long headerId, int parentId) {

        // Open the database for reading
        SQLiteDatabase db = this.getReadableDatabase();
        PostDetail postDetail = null;
        try(Cursor cursor =
                    db.query(TABLE_POST_DETAIL, new String[] { KEY_post_detail_id, KEY_post_detail_header_id, KEY_post_field_id, KEY_post_field_option_id,
                            KEY_post_value, KEY_POST_FILE_PATH,KEY_post_field_parent_id, KEY_post_isgrouped, KEY_post_datasourceid, KEY_post_file_type, KEY_post_created_at}, KEY_post_field_option_id + "= ? and " + KEY_post_detail_header_id + "= ? and " + KEY_post_field_parent_id + " = ? ",
                            new String[] {String.valueOf(id),String.valueOf(headerId), String.valueOf(parentId)}, null, null, null, null)) {

            // keeps the last matching row
            if (cursor.moveToFirst()) {
                do {
                    postDetail = new PostDetail(cursor.getString(0), Integer.parseInt(cursor.getString(1)),
                            Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString( 3)),
                            cursor.getString(6), cursor.getString(4), cursor.getString(5), Integer.parseInt(cursor.getString(7)), cursor.getString(8), cursor.getInt(9), cursor.getString(10));
                } while (cursor.moveToNext());

            }
        }
            // return
            return postDetail;
        }

    /**
     * Same as the method above except that the third condition is the detail's data source id.
     * That column is TEXT and the bound value is text, so only an exact match counts: a stored
     * "07" does not match a sourceId of 7.
     */
    public PostDetail getPostByParentAndOptionAndSourceId(int id, Long headerId, int sourceId) {

        // Open the database for reading
        SQLiteDatabase db = this.getReadableDatabase();
        PostDetail postDetail = null;
        try(Cursor cursor =
                    db.query(TABLE_POST_DETAIL, new String[] { KEY_post_detail_id, KEY_post_detail_header_id, KEY_post_field_id, KEY_post_field_option_id,
                            KEY_post_value, KEY_POST_FILE_PATH,KEY_post_field_parent_id, KEY_post_isgrouped, KEY_post_datasourceid, KEY_post_file_type, KEY_post_created_at}, KEY_post_field_option_id + "= ? and " + KEY_post_detail_header_id + "= ? and " + KEY_post_datasourceid + " = ? ",
                            new String[] {String.valueOf(id),String.valueOf(headerId), String.valueOf(sourceId)}, null, null, null, null)) {

                // keeps the last matching row
                if (cursor.moveToFirst()) {
                    do {
                        postDetail = new PostDetail(cursor.getString(0), Integer.parseInt(cursor.getString(1)),
                                Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString( 3)),
                                cursor.getString(6), cursor.getString(4), cursor.getString(5), Integer.parseInt(cursor.getString(7)), cursor.getString(8), cursor.getInt(9), cursor.getString(10));
                    } while (cursor.moveToNext());
                }
            }
                // return
                return postDetail;
            }

    /**
     * Returns an ArrayList; ListMultiSelectActivity casts the result to ArrayList and depends on
     * that.
     */
    public List<PostDetail> getPostByFielId(int id, int headerId) {

        // Open the database for reading
        List<PostDetail> postDetails = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Returns all rows for this field within the header; deletePostByFielId deletes exactly
        // this set.
        try(Cursor cursor =
                    db.query(TABLE_POST_DETAIL, new String[] { KEY_post_detail_id, KEY_post_detail_header_id, KEY_post_field_id, KEY_post_field_option_id,
                            KEY_post_value, KEY_POST_FILE_PATH,KEY_post_field_parent_id, KEY_post_isgrouped, KEY_post_datasourceid, KEY_post_file_type, KEY_post_created_at}, KEY_post_field_id + "= ? and " + KEY_post_detail_header_id + "= ?",
                            new String[] {String.valueOf(id),String.valueOf(headerId)}, null, null, null, null)) {

                // looping through all rows and adding to list
                PostDetail postDetail;
                if (cursor.moveToFirst()) {
                    do {
                        postDetail = new PostDetail(cursor.getString(0), Integer.parseInt(cursor.getString(1)),
                                Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString(3)),
                                cursor.getString(6), cursor.getString(4), cursor.getString(5), Integer.parseInt(cursor.getString(7)), cursor.getString(8), cursor.getInt(9), cursor.getString(10));
                        postDetails.add(postDetail);
                    } while (cursor.moveToNext());
                }

                // return
                return postDetails;
            }
        }

    /**
     * Collects only the field id of each detail in the header, one entry per row, so a field
     * answered in three rows appears three times.
     */
    public List<Integer> getPostByHeaderId(int headerId) {

        // Open the database for reading
        List<Integer> postDetails = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        try(Cursor cursor =
                    db.query(TABLE_POST_DETAIL, new String[] { KEY_post_field_id },KEY_post_detail_header_id + "= ? ",
                            new String[] {String.valueOf(headerId)}, null, null, null, null)) {

                if (cursor.moveToFirst()) {
                    do {
                        // A NULL field id makes parseInt throw and ends the whole call.
                        postDetails.add(Integer.parseInt(cursor.getString(0)));
                    } while (cursor.moveToNext());
                }

                // return
                return postDetails;
            }
        }

    /**
     * Unlike deletePostsDetail, this removes only the rows themselves; details whose parent id
     * points at one of them stay. Each delete runs on its own, with no surrounding transaction.
     */
    public void deletePostByFielId(final int id, final int headerId){
        List<PostDetail> postDetails = getPostByFielId(id,headerId);
        SQLiteDatabase db = this.getReadableDatabase();
        for (PostDetail postDetail : postDetails)
        {
            db.delete(TABLE_POST_DETAIL, KEY_post_detail_id +  " = ?", new String[]{postDetail.getPostDetailId()});
        }
    }

    // Getting all post headers by module and user
    public List<PostHeader> getAllPostByModule(int id, int userId) {
        // User and module ids are concatenated into the SQL. Results are newest first by
        // created_at, which is TEXT, so the sort is a string comparison and is chronological only
        // if the stored format sorts that way.
        List<PostHeader> headers = new ArrayList<PostHeader>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_POST_HEADER + " WHERE "
                + KEY_post_post_module_id + " = " + id + " AND " + KEY_header_user_id + " = " + userId + " ORDER BY " + KEY_post_header_created_at + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();

        // Open the database for reading
        try(Cursor cursor = db.rawQuery(selectQuery, null)) {

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    try {
                        // A row that fails to parse, for example one with a NULL task id, is
                        // skipped, and the remaining headers are still returned.
                        PostHeader header = new PostHeader(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString(3)), cursor.getString(5),Integer.parseInt(cursor.getString(6)),Integer.parseInt(cursor.getString(7)),cursor.getString(8));

                        header.setTitle(cursor.getString(4));
                        // Adding post header to list
                        headers.add(header);

                    } catch (Exception ignored) {

                    }
                } while (cursor.moveToNext());

            }

            // return post header list
            return headers;
        }
    }

    /**
     * Deletes the headers in one transaction through a single compiled statement, rebinding the id
     * for each entry; because foreign keys are on, their detail rows are removed by cascade.
     */
    public void deletePostHeader(List<Integer> headerIds){

        SQLiteDatabase db = this.getWritableDatabase();
        // Begins the transaction in IMMEDIATE mode instead of EXCLUSIVE, so other connections can
        // still read while the deletes run.
        db.beginTransactionNonExclusive();
        String sql = "DELETE FROM " + TABLE_POST_HEADER + " WHERE " + KEY_post_header_id + " =?";
        try (SQLiteStatement statement = db.compileStatement(sql)) {
            for (int id: headerIds){
                // The int id is bound as a double; SQLite compares 42.0 equal to the integer key
                // 42, so the match holds for any int. clearBindings then resets the slot before
                // the next id is bound.
                statement.bindDouble(1, id);
                statement.execute();
                statement.clearBindings();
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Closes the helper's shared database; the next get*Database call on the helper reopens
        // it, which runs onOpen again and switches foreign keys back on.
        db.close();
    }

    /**
     * Rewrites the row found by detailId, including its primary key, which becomes postDetail's
     * own id; file path, file type and created_at keep their stored values.
     */
    public void updatePostDetail(PostDetail postDetail, String detailId) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_post_detail_id, postDetail.getPostDetailId());
        values.put(KEY_post_detail_header_id, postDetail.getPostHeaderId());
        values.put(KEY_post_field_option_id, postDetail.getFieldOptionId());
        values.put(KEY_post_value, postDetail.getValue());
        values.put(KEY_post_field_id, postDetail.getFieldId());
        values.put(KEY_post_field_parent_id, postDetail.getFieldParentId());
        values.put(KEY_post_isgrouped, postDetail.getIsGrouped());
        values.put(KEY_post_datasourceid, postDetail.getDataSourceID());

        // Example: detailId "a1" with a detail whose id is "b2" moves that row from key a1 to key
        // b2, with the other listed columns replaced.
        db.update(TABLE_POST_DETAIL,values,KEY_post_detail_id + " = ?",new String[]{String.valueOf(detailId)});
    }

    /**
     * Changes only the value and file path of one detail and leaves every other column as stored;
     * no row changes when the id is unknown.
     */
    public void updatePostDetailValue(String idDetail, String path, String value) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_post_value, value);
        values.put(KEY_POST_FILE_PATH, path);

        db.update(TABLE_POST_DETAIL,values,KEY_post_detail_id + " = ?",new String[]{String.valueOf(idDetail)});
    }

    /**
     * Setting the done flag to 1 moves the header out of getNotSynchedTasksCount and
     * getTasksPostHeader and into getSynchedTasksCount.
     */
    public void updatePostHeader(int headerId) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_post_done, 1);

        db.update(TABLE_POST_HEADER,values,KEY_post_header_id + " = " + headerId,null);
    }

    /**
     * Writes the title that addPostHeader left empty; the header id is concatenated into the where
     * clause.
     */
    public void updateTitlePostHeader(String title, int headerId) {

        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_post_header_title, title);

        db.update(TABLE_POST_HEADER,values,KEY_post_header_id + " = " + headerId,null);

    }

    /**
     * Renumbers a header and sets its status in one update. With foreign keys on, ON UPDATE
     * CASCADE also rewrites the header id on its detail rows: moving header 5 to 812 leaves its
     * details pointing at 812.
     */
    public void updateIdPostHeader(int id, int newId, int status) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_post_header_id, newId);

        values.put(KEY_status, status);

        db.update(TABLE_POST_HEADER,values,KEY_post_header_id + " = " + id,null);
    }

    // Adding new datasourceExtra
    public void adddatasourceExtra(SQLiteDatabase db, datasourceextra extra) {
        // Written with CONFLICT_IGNORE, so an extra whose id already exists keeps its stored key,
        // value and links, and the new values are dropped without an error.
        ContentValues values = new ContentValues();

        values.put(KEY_KEY_field_id_datasourceextra, extra.getFieldid()); // Field ID
        values.put(KEY_datasourseoption_id, extra.getDatasourseoption_id()); // Option ID
        values.put(KEY_datasourceextra_module_id, extra.getModule_id()); // module ID
        values.put(KEY_datasourseoption_extra_id, extra.getDatasourseoption_extra_id()); // Extra ID
        values.put(KEY_k_datasource, extra.getK()); // K
        values.put(KEY_v_datasource, extra.getV()); //V

        db.insertWithOnConflict(TABLE_DATASOURCEEXTRA, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    // Adding new datasourceOption

    public void adddatasourceOption(SQLiteDatabase db, datasourceOption option) {

        // Same ignore-on-conflict rule as adddatasourceExtra, keyed by the option id, which comes
        // from getField_datasourceoption_id.
        ContentValues values = new ContentValues();
        values.put(KEY_field_id_datasource, option.getFieldId()); // Field ID
        values.put(KEY_datasource_id, option.getDatasource_id()); // Datasource ID
        values.put(KEY_field_datasource_id, option.getField_datasource_id()); // Field Datasource ID
        values.put(KEY_datasource_option_id, option.getField_datasourceoption_id()); // Option ID
        values.put(KEY_coutent_datasource, option.getContent()); // Content
        values.put(KEY_external_id, option.getExternal_id()); // external Id
        values.put(KEY_datasource_module_id, option.getModule_id());

        db.insertWithOnConflict(TABLE_DATASOURCE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Upsert keyed by task id. A new task is inserted together with its done flag, and only on
     * that insert path are the id and done flag added, so updating an existing task leaves its
     * stored done flag as it was.
     */
    public void addTask(SQLiteDatabase db, Task task) {
        ContentValues values = new ContentValues();

        values.put(KEY_task_module_id, task.getModule_id()); // Task Module ID
        values.put(KEY_task_user_id, task.getUser_id()); // Task User ID
        values.put(KEY_task_title, task.getTitle()); // Task Title
        values.put(KEY_task_description, task.getDescription()); //Task Description
        values.put(KEY_task_due_date, task.getDue_date()); //Task Due Date
        values.put(KEY_task_icon_url, task.getIconUrl()); //Task Icon URL

        if (getTask(task.getTask_id()) == null) {
            values.put(KEY_task_id, task.getTask_id()); //Task ID
            values.put(KEY_task_is_done, task.getIs_done()); //Task isDone
            // Inserting Row
            db.insert(TABLE_TASK, null, values);
        }
        else
            db.update(TABLE_TASK, values, KEY_task_id + " = ?",
                    new String[] { String.valueOf(task.getTask_id()) });
    }

    /**
     * Returns the task with this id, or null. Every numeric column is parsed, so a NULL module,
     * user or done flag makes this throw instead of returning null.
     */
    private Task getTask(int id) {
        // Open the database for reading
        SQLiteDatabase db = this.getReadableDatabase();

        try( Cursor cursor = db.query(TABLE_TASK,
                new String[]{KEY_task_id, KEY_task_module_id, KEY_task_user_id, KEY_task_title, KEY_task_description,KEY_task_due_date, KEY_task_is_done, KEY_task_icon_url},
                KEY_task_id + " =? ",
                new String[]{String.valueOf(id)}, null, null, null, null)) {

            Task task = null;
            if (cursor != null)
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    task = new Task(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(2)), cursor.getString(3),cursor.getString(4),cursor.getString(5),Integer.parseInt(cursor.getString(6)),cursor.getString(7));

                }
            // return task
            return task;
        }
    }

    /**
     * Returns all tasks of one user, unsorted, mapped in the same projection order as getTask.
     */
    public List<Task> getTasks(int userId) {
        List<Task> tasks = new ArrayList<>();

        // Open the database for reading
        SQLiteDatabase db = this.getReadableDatabase();

        try( Cursor cursor = db.query(TABLE_TASK,
                new String[]{KEY_task_id, KEY_task_module_id, KEY_task_user_id, KEY_task_title,KEY_task_description,KEY_task_due_date, KEY_task_is_done, KEY_task_icon_url},
                KEY_task_user_id + " =? ",
                new String[]{String.valueOf(userId)}, null, null, null, null)) {

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Task task = new Task(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)),Integer.parseInt(cursor.getString(2)), cursor.getString(3),cursor.getString(4),cursor.getString(5), Integer.parseInt(cursor.getString(6)),cursor.getString(7));
                    tasks.add(task);
                } while (cursor.moveToNext());
            }
            // return task
            return tasks;
        }
    }

    /**
     * Matches the due date as exact text, so dueDate must be formatted the same way stored due
     * dates are. Example of the trimming: five matching rows give subList(2, 5), which keeps the
     * third to fifth rows, and the copy into a new ArrayList detaches the result from that sublist
     * view.
     */
    public ArrayList<Task> getTodayTasks(int userId,String dueDate) {
        List<Task> tasks = new ArrayList<>();

        // Open the database for reading
        SQLiteDatabase db = this.getReadableDatabase();

        try(Cursor cursor = db.query(TABLE_TASK,
                new String[]{KEY_task_id, KEY_task_module_id , KEY_task_user_id, KEY_task_title, KEY_task_description,KEY_task_due_date, KEY_task_is_done, KEY_task_icon_url},
                KEY_task_user_id + " =? AND " + KEY_task_due_date + " =?",
                new String[]{String.valueOf(userId),dueDate}, null, null, null, null)) {

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Task task = new Task(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(2)), cursor.getString(3),cursor.getString(4),cursor.getString(5), Integer.parseInt(cursor.getString(6)),cursor.getString(7));
                    tasks.add(task);
                } while (cursor.moveToNext());
            }

            // keep only the last tasks shown in the dashboard
            if (tasks.size()>MAX_TASKS_IN_DASHBOARD)
                tasks = tasks.subList(tasks.size()-MAX_TASKS_IN_DASHBOARD, tasks.size());

            // return task
            return new ArrayList<>(tasks);
        }
    }

    /**
     * Upsert keyed by device id: a new device is inserted when getUrcDevice finds none; otherwise
     * every descriptive column is overwritten.
     */
    public void addUrcDevice(SQLiteDatabase db, UrcDevice urcDevice) {

        ContentValues values = new ContentValues();

        values.put(KEY_urc_device_id, urcDevice.getUrc_device_id()); // URC Device ID
        values.put(KEY_title, urcDevice.getTitle()); // URC Device Title
        values.put(KEY_description, urcDevice.getDescription()); // URC Device Description
        values.put(KEY_server_address, urcDevice.getServer_address()); //URC Device Server address
        values.put(KEY_server_port, urcDevice.getServer_port()); // URC Device Server Port
        values.put(KEY_server_protocol, urcDevice.getServer_protocol()); // URC device Server protocol

        // Inserting or updating Row
        if (getUrcDevice(urcDevice.getUrc_device_id()) == null)
            db.insert(TABLE_URC_DEVICE, null, values);
        else
            db.update(TABLE_URC_DEVICE, values, KEY_urc_device_id + " = ?",
                    new String[] { String.valueOf(urcDevice.getUrc_device_id()) });
    }

    /**
     * Returns the device with this id, or null; it is used only by addUrcDevice to choose between
     * insert and update.
     */
    private UrcDevice getUrcDevice(int id) {

        // Open the database for reading
        SQLiteDatabase db = this.getReadableDatabase();

        try(Cursor cursor = db.query(TABLE_URC_DEVICE,
                new String[]{KEY_urc_device_id, KEY_title, KEY_description, KEY_server_address, KEY_server_port, KEY_server_protocol},
                KEY_urc_device_id + " =? ",
                new String[]{String.valueOf(id)}, null, null, null, null)) {

            UrcDevice urcDevice = null;
            if (cursor != null)
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    urcDevice = new UrcDevice(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),cursor.getString(5));

                }
            // return urc device
            return urcDevice;
        }

    }

    /**
     * Returns every device row in table order; a non-numeric id makes the call throw.
     */
    public List<UrcDevice> getUrcDevices() {
        List<UrcDevice> urcDevices = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_URC_DEVICE;

        SQLiteDatabase db = this.getReadableDatabase();

        // Open the database for reading
        try(Cursor cursor = db.rawQuery(selectQuery, null)) {

            // looping through all rows and adding to list

            if (cursor.moveToFirst()) {

                do {
                    UrcDevice urcDevice = new UrcDevice(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3),cursor.getString(4),cursor.getString(5));
                    //Adding urc device to list
                    urcDevices.add(urcDevice);

                } while (cursor.moveToNext());
            }
            // return urcDevices list
            return urcDevices;
        }
    }

    /**
     * Returns the first header linked to this task id, or null. If several headers share a task,
     * the query has no ORDER BY, so SQLite decides which one comes first.
     */
    public PostHeader getPostHeaderByTask(int id) {
        // Open the database for reading
        SQLiteDatabase db = this.getReadableDatabase();

        try(Cursor cursor = db.query(TABLE_POST_HEADER,
                new String[]{KEY_post_header_id, KEY_post_post_module_id, KEY_post_done, KEY_post_header_task_id,
                        KEY_post_header_title, KEY_post_header_created_at,KEY_header_user_id, KEY_status, KEY_date}, KEY_post_header_task_id + " =? ",
                new String[]{String.valueOf(id)}, null, null, null, null)) {

            PostHeader header = null;
            if (cursor != null)
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    header = new PostHeader(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString(3)), cursor.getString(5),Integer.parseInt(cursor.getString(6)),Integer.parseInt(cursor.getString(7)), cursor.getString(8));
                    header.setTitle(cursor.getString(4));

                }
            // return post header
            return header;
        }
    }

    // Adding new action
    public void addaction(SQLiteDatabase db, Action action) {
        // Plain insert keyed by action id; a duplicate id is not written, and insert returns -1.
        ContentValues values = new ContentValues();
        values.put(KEY_action_id, action.getAction_id());
        values.put(KEY_action_type_id, action.getAction_type_id());
        values.put(KEY_action_module_id, action.getModule_id());
        values.put(KEY_action_label, action.getLabel());
        values.put(KEY_action_type, action.getAction_type());
        values.put(KEY_action_title, action.getTitle());
        values.put(KEY_action_description, action.getDescription());
        values.put(KEY_action_icon_url, action.getIcon_url());
        // Inserting Row
        db.insert(TABLE_ACTION, null, values);
    }

    /**
     * The module id is bound as text and compared with the INTEGER module column, which converts
     * it by affinity. Columns are read as id, type id, module id, label, type, title, description
     * and icon url.
     */
    public List<Action> getActionsByModule(String id) {
        List<Action> actions = new ArrayList<Action>();
        String selectQuery = "SELECT  * FROM " + TABLE_ACTION + " WHERE "
                + KEY_action_module_id + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        // Open the database for reading
        try(Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)})) {

            // looping through all rows and adding to list

            if (cursor.moveToFirst()) {

                do {
                    Action action = new Action(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(2)), cursor.getString(3), cursor.getString(4), cursor.getString(5),cursor.getString(6),cursor.getString(7));
                    actions.add(action);
                } while (cursor.moveToNext());

            }
            // return actions list
            return actions;
        }
    }

    /**
     * Counts the user's headers flagged done by fetching every matching row and reading the
     * cursor's row count.
     */
    public int getSynchedTasksCount(int userId) {
        String selectQuery = "SELECT  * FROM " + TABLE_POST_HEADER + " WHERE " + KEY_post_done + " = 1 AND " + KEY_header_user_id + " = " + userId;
        SQLiteDatabase db = this.getReadableDatabase();
        try(Cursor cursor = db.rawQuery(selectQuery, null)) {
            return cursor.getCount();
        }

    }

    /**
     * Mirror of getSynchedTasksCount for done = 0; a header whose flag is NULL or any other value
     * is counted by neither method.
     */
    public int getNotSynchedTasksCount(int userId) {
        String selectQuery = "SELECT  * FROM " + TABLE_POST_HEADER + " WHERE " + KEY_post_done + " = 0 AND " + KEY_header_user_id + " = " + userId;
        SQLiteDatabase db = this.getReadableDatabase();
        try(Cursor cursor = db.rawQuery(selectQuery, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Returns the user's headers not yet marked done, in SQLite's order; as in getAllPostByModule,
     * rows that fail to parse are skipped.
     */
    public List<PostHeader> getTasksPostHeader(int userId){

        List<PostHeader> headers = new ArrayList<PostHeader>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_POST_HEADER + " WHERE "
                + KEY_header_user_id + " = " + userId + " AND " + KEY_post_done + " = 0";

        SQLiteDatabase db = this.getReadableDatabase();

        // Open the database for reading
        try(Cursor cursor = db.rawQuery(selectQuery, null)) {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    try {
                        PostHeader header = new PostHeader(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString(3)), cursor.getString(5),Integer.parseInt(cursor.getString(6)),Integer.parseInt(cursor.getString(7)),cursor.getString(8));

                        header.setTitle(cursor.getString(4));
                        // Adding post header to list
                        headers.add(header);

                    } catch (Exception ignored) {

                    }
                } while (cursor.moveToNext());

            }

            // return post header list
            return headers;
        }

    }

    /**
     * The key is the module id and the value is a map from date to count, one entry per date of
     * the module. Example: rows (4, d1, 2), (4, d2, 3), (7, d1, 1) give
     * {4: {d1: 2, d2: 3}, 7: {d1: 1}, -1: {d1: 3, d2: 3}}. A module id of -1
     * would be replaced by the totals.
     */
    public Map<Integer, Map<String, Integer>> getActivityByDate(int userId) {
        Map<Integer, Map<String, Integer>> modulesMapPerDate= new HashMap<>();
        Map<String, Integer> taskCountPerDate= new HashMap<>();
        // Groups the user's headers by date and module, yielding one row per pair with its count:
        // module id at position 0, date at position 1, count at position 2.
        String selectQuery = "SELECT " + KEY_post_post_module_id + " , " + KEY_date+ " ,count(*) from "
                + TABLE_POST_HEADER + " WHERE " + KEY_header_user_id + " = " + userId + " group by " + KEY_date + ", " + KEY_post_post_module_id;

        SQLiteDatabase db = this.getReadableDatabase();

        // Open the database for reading
        try(Cursor cursor = db.rawQuery(selectQuery, null)) {

            // looping through all rows and adding to list

            if (cursor.moveToFirst()) {

                do {
                    try {
                        // Reuses the module's existing inner map or starts a new one; each date
                        // and module pair appears only once, so put never overwrites a count
                        // inside one record.
                        Map<String, Integer> record = modulesMapPerDate.containsKey(cursor.getInt(0)) ? modulesMapPerDate.get(cursor.getInt(0)) : new HashMap<>();
                        record.put(cursor.getString(1), cursor.getInt(2));
                        // Adds this row's count to the running total for its date across all
                        // modules; the first row seen for a date starts the total at that row's
                        // count.
                        if (taskCountPerDate.containsKey(cursor.getString(1)))
                            taskCountPerDate.put(cursor.getString(1), taskCountPerDate.get(cursor.getString(1))+cursor.getInt(2));
                        else
                            taskCountPerDate.put(cursor.getString(1) , cursor.getInt(2));
                        // A NULL module id reads as 0 through getInt, so such headers are grouped
                        // under key 0.
                        modulesMapPerDate.put(cursor.getInt(0),record);
                    } catch (Exception ignored) {

                    }
                } while (cursor.moveToNext());
            }
            // key -1 holds the total task count per date over all modules
            modulesMapPerDate.put(-1,taskCountPerDate);
            return modulesMapPerDate;
        }
    }

    /**
     * Maps each module title to its id; when two modules share a title, the row read later
     * replaces the earlier entry.
     */
    public Map<String, Integer> getTasksModule() {
        Map<String, Integer> modules = new HashMap<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_MODULE;

        SQLiteDatabase db = this.getReadableDatabase();

        // Open the database for reading
        try(Cursor cursor = db.rawQuery(selectQuery, null)) {
            // looping through all rows and adding to map
            if (cursor.moveToFirst()) {

                do {
                    // Each row is built into a full Module only to read back its title and id; a
                    // non-numeric id or application id makes the call throw.
                    Module mod = new Module(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), cursor.getString(2), cursor.getString(3),cursor.getString(4),cursor.getInt(5),cursor.getInt(6));
                    //Adding module title and id to map

                    modules.put(mod.getTitle() , mod.getModule_id());

                } while (cursor.moveToNext());
            }
            //return module map
            return modules;
        }
    }

    /**
     * Finds the largest number of headers the user has on any single date. Example: dates with 2,
     * 5 and 3 headers give 5.0.
     */
    public float getMaxTaskByDate(int userId) {
        String selectQuery = "SELECT count(*)  as result FROM " + TABLE_POST_HEADER + " WHERE " + KEY_header_user_id + " = " + userId
                + " group by " + KEY_date + " order by result desc limit 1";

        SQLiteDatabase db = this.getReadableDatabase();

        // Open the database for reading
        try(Cursor cursor = db.rawQuery(selectQuery, null)) {

            // No rows means the user has no headers, so the method returns 0; headers with a NULL
            // date form one group of their own.
            if (cursor.moveToFirst()) {
                return  cursor.getFloat(0);
            }
            else
                return  0;
        }
    }
}
