package com.syrezo.opk.tasker.model;

/**
 * Maps a component id to its type name (table component). The type is one of the names in
 * BaseActivity.COMPONENTS, which decides the view built for a field.
 */
public class Component {
    private int id;
    private String type;

    public Component(int id, String type) {
        this.id = id;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
