/*
 * Serializable option that belongs to a field's data source. It carries the field, module and data
 * source ids, a field-to-data-source id and the option's own id, along with its content text and
 * an external id. Every value is set by the constructor and can be replaced through its setter,
 * and none of them is checked.
 */
package com.syrezo.opk.tasker.model;

import java.io.Serializable;

public class datasourceOption implements Serializable {
    private int fieldId;
    /**
     * datasource_id is an int here, while Field and ItemOfIds keep their datasource_id as a
     * String, so matching them needs a conversion.
     */
    private int datasource_id;
    private int field_datasource_id;
    private  int field_datasourceoption_id;
    /**
     * content is the option's text, stored exactly as given.
     */
    private String content;
    /**
     * external_id is an int held alongside the internal ids and is never used for lookups here.
     */
    private int external_id;
    private  int module_id;

    /**
     * module_id is the second parameter but is assigned last. Six of the seven parameters are
     * ints, so putting them in the wrong order compiles without error.
     */
    public datasourceOption(int fieldId, int module_id,int datasource_id, int field_datasource_id, int field_datasourceoption_id, String content, int external_id) {
        this.fieldId = fieldId;
        this.datasource_id = datasource_id;
        this.field_datasource_id = field_datasource_id;
        this.field_datasourceoption_id = field_datasourceoption_id;
        this.content = content;
        this.external_id = external_id;
        this.module_id=module_id;
    }

    public int getModule_id() {
        return module_id;
    }

    public void setModule_id(int module_id) {
        this.module_id = module_id;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public int getDatasource_id() {
        return datasource_id;
    }

    public void setDatasource_id(int datasource_id) {
        this.datasource_id = datasource_id;
    }

    public int getField_datasource_id() {
        return field_datasource_id;
    }

    public void setField_datasource_id(int field_datasource_id) {
        this.field_datasource_id = field_datasource_id;
    }

    public int getField_datasourceoption_id() {
        return field_datasourceoption_id;
    }

    public void setField_datasourceoption_id(int field_datasourceoption_id) {
        this.field_datasourceoption_id = field_datasourceoption_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getExternal_id() {
        return external_id;
    }

    public void setExternal_id(int external_id) {
        this.external_id = external_id;
    }
}
