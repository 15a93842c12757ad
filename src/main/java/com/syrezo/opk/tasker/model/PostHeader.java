package com.syrezo.opk.tasker.model;

/**
 * One filled-in form (table post_header). Callers read most values straight from the public
 * fields. The title is not a constructor argument; it is set afterwards with setTitle.
 */
public class PostHeader {
    public int id_post_header;
    public int module_id;
    public int done;
    private int task_id;
    public String created_at;
    private int user_id;
    public int status;
    String date;
    public String title;

    public PostHeader(int id_post_header, int module_id, int done, int task_id, String created_at, int user_id,
                      int status, String date) {
        this.id_post_header = id_post_header;
        this.module_id = module_id;
        this.done = done;
        this.task_id = task_id;
        this.created_at = created_at;
        this.user_id = user_id;
        this.status = status;
        this.date = date;
    }

    public int getTask_id() {
        return task_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
