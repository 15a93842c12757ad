/*
 * Each value is set once by the constructor and never changed afterwards; there are no setters and
 * no checks, so null strings are kept as given.
 */
package com.syrezo.opk.tasker.model;

/**
 * An application of the backend (table application); it groups modules by application_id.
 */
public class ApplicationTasker {
    private int application_id;
    private String title;
    private String description;

    public ApplicationTasker(int application_id, String title, String description) {
        this.application_id = application_id;
        this.title = title;
        this.description = description;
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
}
