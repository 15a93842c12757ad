/*
 * Bundle of public fields that links a File to a type string, the id of the field it belongs to
 * and its post detail id; the constructor sets all four.
 */
package com.syrezo.opk.tasker.model;

import java.io.File;

public class PushFile {
    public String type;
    public File file;
    public int fieldId;
    public String postDetailId;

    public PushFile(String type, File file, int fieldId, String postDetailId) {
        this.type = type;
        this.file = file;
        this.fieldId = fieldId;
        this.postDetailId = postDetailId;
    }
}
