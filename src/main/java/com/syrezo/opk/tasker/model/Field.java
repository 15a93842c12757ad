/*
 * Serializable description of one form field that ties it to a module, a component and a parent
 * field, with a label, a ranking and a title flag. Every value is set by the constructor and can
 * be replaced through its setter. Instances can therefore be copied through Java serialization
 * along with their string data source and data request ids.
 */
package com.syrezo.opk.tasker.model;

import java.io.Serializable;

public class Field implements Serializable {
    private int field_id;
    private int module_id;
    private int component_id;
    private int parent_field_id;
    private String label;
    /**
     * ranking is stored as given; nothing in this class sorts or compares fields by it.
     */
    private int ranking;
    private int is_title;
    /**
     * datasource_id and datarequest_id are strings, while every other id here is an int.
     */
    private String datasource_id;

    private String datarequest_id;

    public String getDatarequest_id() {
        return datarequest_id;
    }

    public void setDatarequest_id(String datarequest_id) {
        this.datarequest_id = datarequest_id;
    }

    public String getDatasource_id() {
        return datasource_id;
    }

    public void setDatasource_id(String datasource_id) {
        this.datasource_id = datasource_id;
    }

    /**
     * The parameters take component_id before module_id, which is the reverse of the field
     * declarations; both are ints, so swapping them compiles silently and mixes up the two ids.
     */
    public Field(int field_id, int component_id, int module_id, int parent_field_id, String label, int ranking,
                 int is_title, String datasource_id, String datarequest_id) {
        this.field_id = field_id;
        this.module_id = module_id;
        this.component_id = component_id;
        this.parent_field_id = parent_field_id;
        this.label = label;
        this.ranking = ranking;
        // is_title is an int flag rather than a boolean, so the rule for what counts as a title
        // lives with the callers.
        this.is_title = is_title;
        this.datasource_id = datasource_id;
        this.datarequest_id = datarequest_id;
    }

    public int getField_id() {
        return field_id;
    }

    public void setField_id(int field_id) {
        this.field_id = field_id;
    }

    public int getModule_id() {
        return module_id;
    }

    public void setModule_id(int module_id) {
        this.module_id = module_id;
    }

    public int getComponent_id() {
        return component_id;
    }

    public void setComponent_id(int component_id) {
        this.component_id = component_id;
    }

    public int getParent_field_id() {
        return parent_field_id;
    }

    public void setParent_field_id(int parent_field_id) {
        this.parent_field_id = parent_field_id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public int getIs_title() {
        return is_title;
    }

    public void setIs_title(int is_title) {
        this.is_title = is_title;
    }
}
