/*
 * Records a field id, its parent field id, a Type and a data source id, and offers a static lookup
 * over a list of such records. The lookup matches on the field id and the parent id only, so the
 * Type and the data source id play no part in it.
 */
package com.syrezo.opk.tasker.model;

import java.util.ArrayList;

public class ItemOfIds {
    /**
     * The enum constants are used as they stand; this class stores a Type but never branches on
     * it.
     */
    public enum Type {
        islistitem, isnotlistitem, islMultiSelect;
    }
    int field_id;
    /**
     * The parent id is package-private like the other fields, so find reads it directly without
     * calling the getter.
     */
    int parent_fiels_id;
    Type type;
    String datasource_id;

    public ItemOfIds(int field_id, int parent_fiels_id, Type type, String datasource_id) {
        this.field_id = field_id;
        this.parent_fiels_id = parent_fiels_id;
        this.type = type;
        this.datasource_id = datasource_id;
    }

    public int getField_id() {
        return field_id;
    }

    public void setField_id(int field_id) {
        this.field_id = field_id;
    }

    public int getParent_fiels_id() {
        return parent_fiels_id;
    }

    public void setParent_fiels_id(int parent_fiels_id) {
        this.parent_fiels_id = parent_fiels_id;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getDatasource_id() {
        return datasource_id;
    }

    public void setDatasource_id(String datasource_id) {
        this.datasource_id = datasource_id;
    }

    /**
     * Scans the list in order and returns true at the first entry whose field_id and
     * parent_fiels_id both match; the notfound test in the loop condition stops the scan early. An
     * empty list returns false, and a null list throws NullPointerException. For example, with
     * entries (5,0) and (5,2), find(ids, 5, 2) stops at index 1 and returns true, while find(ids,
     * 5, 1) checks both entries and returns false. The boxed Boolean is always autoboxed from a
     * primitive, so it is never null.
     */
    public static Boolean find(ArrayList<ItemOfIds> ids, int field_id, int parent_field) {

        boolean notfound = true;
        for (int i = 0; notfound && i < ids.size(); i++) {
            ItemOfIds idobj = ids.get(i);
            if (idobj.field_id == field_id&&idobj.parent_fiels_id==parent_field) {
                notfound = false;
            }
        }
        return !notfound;
    }
}
