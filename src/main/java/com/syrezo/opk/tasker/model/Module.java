/*
 * Holds one module row and never changes it. Every field is set once by the constructor and only
 * read through getters, and nothing checks the values.
 */
package com.syrezo.opk.tasker.model;

/**
 * A form of an application (table module). is_published and is_task_mode are int flags (1 = on),
 * not booleans.
 */
public class Module {
    private int module_id;
    private int application_id;
    private String title;
    private String description;
    private String icon_url;
    private int is_published;
    private int is_task_mode;

    /**
     * Three int ids and flags appear among the arguments; a swapped pair compiles silently, so
     * keep the order shown here.
     */
    public Module(int module_id, int application_id, String title, String description, String icon_url,
                  int is_published, int is_task_mode) {
        this.module_id = module_id;
        this.application_id = application_id;
        this.title = title;
        this.description = description;
        this.icon_url = icon_url;
        this.is_published = is_published;
        this.is_task_mode = is_task_mode;
    }

    public int getModule_id() {
        return module_id;
    }

    public int getApplication_id() {
        return application_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon_url() {
        return icon_url;
    }

    /**
     * Returns the raw int unchanged; nothing here converts it to a boolean or checks that it is 0
     * or 1.
     */
    public int getIs_published() {
        return is_published;
    }

    public int getIs_task_mode() {
        return is_task_mode;
    }
}
