/*
 * Links a validation id to a module id and holds a code string; all three values are set by the
 * constructor and can be replaced through setters.
 */
package com.syrezo.opk.tasker.model;

public class Validation {
    private int val_id;
    private int module_id;
    private String code;

    public Validation(int val_id, int module_id, String code) {
        this.val_id = val_id;
        this.module_id = module_id;
        this.code = code;
    }

    public int getVal_id() {
        return val_id;
    }

    public void setVal_id(int val_id) {
        this.val_id = val_id;
    }

    public int getModule_id() {
        return module_id;
    }

    public void setModule_id(int module_id) {
        this.module_id = module_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
