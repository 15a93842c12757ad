/*
 * Serializable holder of three strings, dse_identifier, identifier_type and content, all set by
 * the constructor and replaceable through setters. None of them is parsed or checked here.
 */
package com.syrezo.opk.tasker.model;

import java.io.Serializable;

public class RemoteRequestExtended implements Serializable {
    private String dse_identifier;
    private String identifier_type;
    private String content;

    /**
     * The arguments are stored without validation, so null or empty strings are kept exactly as
     * given.
     */
    public RemoteRequestExtended(String dse_identifier, String identifier_type, String content) {
        this.dse_identifier = dse_identifier;
        this.identifier_type = identifier_type;
        this.content = content;
    }

    public String getDse_identifier() {
        return dse_identifier;
    }

    public String getIdentifier_type() {
        return identifier_type;
    }

    public String getContent() {
        return content;
    }

    public void setDse_identifier(String dse_identifier) {
        this.dse_identifier = dse_identifier;
    }

    public void setIdentifier_type(String identifier_type) {
        this.identifier_type = identifier_type;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
