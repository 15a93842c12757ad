/*
 * Pairs a File with a media Type and reports that type as an int code.
 */
package com.syrezo.opk.tasker.model;

import java.io.File;

public class OPKFile {

    public enum Type{ IMAGE, AUDIO, VIDEO, SIGNATURE};
    Type type;
    File file;

    public OPKFile(Type type, File file) {
        this.type = type;
        this.file = file;
    }

    /**
     * Maps IMAGE to 1, AUDIO to 2, VIDEO to 3 and SIGNATURE to 4; a null type throws
     * NullPointerException at the switch. The getter returns an int although setType takes the
     * enum, so a value read here cannot be passed straight back to the setter.
     */
    public int getType() {
        int result = 0;
        switch (type) {
            case IMAGE:
                result = 1;
                break;
            case AUDIO:
                result = 2;
                break;
            case VIDEO:
                result = 3;
                break;
            case SIGNATURE:
                result = 4;
                break;
        }
        return result;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
