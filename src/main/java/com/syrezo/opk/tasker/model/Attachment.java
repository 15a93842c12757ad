/*
 * Holds one attachment record whose seven values are set once by the constructor and then only
 * read through getters, so an instance cannot change after it is built.
 */
package com.syrezo.opk.tasker.model;

public class Attachment {
    private int attachment_id;
    private int module_id;
    private String url;
    private String title;
    private String description;
    private  int type;
    private String createdAt;

    /**
     * The argument order puts module_id second and type sixth, so callers passing values by
     * position must match it exactly.
     */
    public Attachment(int attachment_id, int module_id, String url, String title, String description, int type, String createdAt) {
        this.attachment_id = attachment_id;
        this.module_id = module_id;
        this.url = url;
        this.title = title;
        this.description = description;
        this.type=type;
        this.createdAt = createdAt;
    }


    /**
     * The type is a raw int, stored and returned without any check or mapping.
     */
    public int getType() {
        return type;
    }


    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getAttachmentId() {
        return attachment_id;
    }

    public int getModuleId() {
        return module_id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * createdAt is kept as the string it was given and is never parsed here.
     */
    public String getCreatedAt() {
        return createdAt;
    }

}
