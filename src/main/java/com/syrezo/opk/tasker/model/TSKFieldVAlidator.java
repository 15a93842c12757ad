/*
 * Read-only pair of a field id and a value, both kept as strings and set only by the constructor.
 */
package com.syrezo.opk.tasker.model;

public class TSKFieldVAlidator {
    private String field_id;
    private String value;

    public String getField_id() {
        return field_id;
    }

    public String getValue() {
        return value;
    }

    public TSKFieldVAlidator(String field_id, String value) {
        this.field_id = field_id;
        this.value = value;
    }
}
