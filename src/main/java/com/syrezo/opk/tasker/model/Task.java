/*
 * Holds one task row and never changes it. Fields are set only by the constructor and read through
 * getters, with no validation, so null dates or strings reach callers as given.
 */
package com.syrezo.opk.tasker.model;

/**
 * A task assigned to a user (table task). icon_url is the icon of the task's module, and is_done
 * is an int flag.
 */
public class Task {
    private int task_id;
    private int module_id;
    private int user_id;
    private String title;
    private String description;
    private String due_date;
    private int is_done;
    private String icon_url;

    /**
     * Four ints lie among the arguments: the three ids and is_done. Keep them in this order, since
     * a swapped pair still compiles.
     */
    public Task(int task_id, int module_id, int user_id, String title, String description, String due_date,
                int is_done, String icon_url) {
        this.task_id = task_id;
        this.module_id = module_id;
        this.user_id = user_id;
        this.title = title;
        this.description = description;
        this.due_date = due_date;
        this.is_done = is_done;
        this.icon_url = icon_url;
    }

    public int getTask_id() {
        return task_id;
    }

    public int getModule_id() {
        return module_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDue_date() {
        return due_date;
    }

    /**
     * The stored int is returned as is; callers decide what counts as done.
     */
    public int getIs_done() {
        return is_done;
    }

    /**
     * Named getIconUrl, unlike the underscore getter names of the other fields.
     */
    public String getIconUrl() {
        return icon_url;
    }
}
