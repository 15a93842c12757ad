/*
 * Serializable description of a UrcDevice, made up of an int id, a title, a description, and
 * server address, port and protocol strings. It is the item type handed to
 * OnUrcDeviceInteractionListener. Every value is set by the constructor and can be replaced
 * through its setter.
 */
package com.syrezo.opk.tasker.model;

import java.io.Serializable;

public class UrcDevice implements Serializable {
    private int urc_device_id;
    private String title;
    private String description;
    private String server_address;
    /**
     * server_port is a string, so a caller needing a number must parse it, and a non-numeric value
     * is not rejected here.
     */
    private String server_port;
    private String server_protocol;

    /**
     * Argument order is id, title, description, address, port and protocol. Every argument after
     * the id is a string, so swapping any two of them compiles silently.
     */
    public UrcDevice(int urc_device_id, String title, String description, String server_address, String server_port,
                     String server_protocol) {

        this.urc_device_id = urc_device_id;
        this.title = title;
        this.description = description;
        this.server_address = server_address;
        this.server_port = server_port;
        this.server_protocol = server_protocol;
    }

    public int getUrc_device_id() {
        return urc_device_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getServer_address() {
        return server_address;
    }

    public String getServer_port() {
        return server_port;
    }

    public String getServer_protocol() {
        return server_protocol;
    }

    public void setUrc_device_id(int urc_device_id) {
        this.urc_device_id = urc_device_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setServer_address(String server_address) {
        this.server_address = server_address;
    }

    public void setServer_port(String server_port) {
        this.server_port = server_port;
    }

    public void setServer_protocol(String server_protocol) {
        this.server_protocol = server_protocol;
    }
}
