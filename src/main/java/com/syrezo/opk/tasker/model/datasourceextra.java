/*
 * Serializable record that holds two strings, k and v, together with field, data source option,
 * module and extra ids. A second constructor builds a record from k and v alone.
 */
package com.syrezo.opk.tasker.model;

import java.io.Serializable;

public class datasourceextra implements Serializable {
    /**
     * The four int ids default to 0 when the two-argument constructor is used.
     */
    private int fieldid;
    private  int datasourseoption_id;
    private String k;
    private  String v;
    private int datasourseoption_extra_id;
    private  int module_id;
    /**
     * In the full constructor, module_id comes third, after datasourseoption_id, rather than in
     * the order the fields are declared.
     */
    public datasourceextra(int fieldid, int datasourseoption_id,int module_id, String k, String v, int datasourseoption_extra_id) {
        this.fieldid = fieldid;
        this.datasourseoption_id = datasourseoption_id;
        this.k = k;
        this.v = v;
        this.datasourseoption_extra_id = datasourseoption_extra_id;
        this.module_id=module_id;
    }

    /**
     * Only k and v are set here; fieldid, datasourseoption_id, module_id and
     * datasourseoption_extra_id all stay 0.
     */
    public datasourceextra(String k, String v) {
        this.k = k;
        this.v = v;
    }

    public int getFieldid() {
        return fieldid;
    }

    public void setFieldid(int fieldid) {
        this.fieldid = fieldid;
    }

    public int getModule_id() {
        return module_id;
    }

    public void setModule_id(int module_id) {
        this.module_id = module_id;
    }

    public int getDatasourseoption_id() {
        return datasourseoption_id;
    }

    public void setDatasourseoption_id(int datasourseoption_id) {
        this.datasourseoption_id = datasourseoption_id;
    }

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public int getDatasourseoption_extra_id() {
        return datasourseoption_extra_id;
    }

    public void setDatasourseoption_extra_id(int datasourseoption_extra_id) {
        this.datasourseoption_extra_id = datasourseoption_extra_id;
    }
}
