/*
 * Holds one action row and never changes it. Every field is set once in the constructor and only
 * read back through getters. Nothing is validated, so null strings pass through exactly as given.
 */
package com.syrezo.opk.tasker.model;

/**
 * A module action (table actions), in the table's column order: id, type id, module id, label,
 * action type, title, description, icon url.
 */
public class Action {
    private int action_id;
    private int action_type_id;
    private int module_id;
    private String label;
    private String action_type;
    private String title;
    private String description;
    private String icon_url;

    /**
     * The arguments follow the column order in the class comment. The three leading ints share a
     * type, so swapping any two of them compiles without complaint.
     */
    public Action(int action_id, int action_type_id, int module_id, String label, String action_type, String title,
                  String description, String icon_url) {
        this.action_id = action_id;
        this.action_type_id = action_type_id;
        this.module_id = module_id;
        this.label = label;
        this.action_type = action_type;
        this.title = title;
        this.description = description;
        this.icon_url = icon_url;
    }

    public int getAction_id() {
        return action_id;
    }

    public int getAction_type_id() {
        return action_type_id;
    }

    public int getModule_id() {
        return module_id;
    }

    public String getLabel() {
        return label;
    }

    public String getAction_type() {
        return action_type;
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
}
