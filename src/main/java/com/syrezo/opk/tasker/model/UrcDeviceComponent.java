/*
 * Describes one component of a URC layout: its component_type, a label and a label_off, two
 * command values and a command step, a long-press flag and a ranking. All nine values are set by
 * the constructor and have both getters and setters. Nothing here links a component to a
 * particular UrcDevice, and nothing sorts components by ranking.
 */
package com.syrezo.opk.tasker.model;

public class UrcDeviceComponent {
    private int urc_device_component_id;
    private String component_type;
    private String label;
    /**
     * label_off is a second label kept next to label; this class only stores it and never chooses
     * between the two.
     */
    private String label_off;
    private String command_a_value;
    private String command_b_value;
    /**
     * command_step is a string like the two command values, so any numeric use of it needs parsing
     * by the caller.
     */
    private String command_step;
    /**
     * is_long_press is an int flag rather than a boolean.
     */
    private int is_long_press;
    /**
     * ranking is stored as given; ordering by it is left to callers.
     */
    private int ranking;

    /**
     * The constructor takes five strings in a row, from component_type to command_step, so
     * misordered arguments compile silently; no value is checked.
     */
    public UrcDeviceComponent(int urc_device_component_id, String component_type, String label, String label_off,
                              String command_a_value, String command_b_value, String command_step, int is_long_press, int ranking) {

        this.urc_device_component_id = urc_device_component_id;
        this.component_type = component_type;
        this.label = label;
        this.label_off = label_off;
        this.command_a_value = command_a_value;
        this.command_b_value = command_b_value;
        this.command_step = command_step;
        this.is_long_press = is_long_press;
        this.ranking = ranking;
    }

    public int getUrc_device_component_id() {
        return urc_device_component_id;
    }

    public String getComponent_type() {
        return component_type;
    }

    public String getLabel() {
        return label;
    }

    public String getLabel_off() {
        return label_off;
    }

    public String getCommand_a_value() {
        return command_a_value;
    }

    public String getCommand_b_value() {
        return command_b_value;
    }

    public String getCommand_step() {
        return command_step;
    }

    public int getIs_long_press() {
        return is_long_press;
    }

    public int getRanking() {
        return ranking;
    }

    public void setUrc_device_component_id(int urc_device_component_id) {
        this.urc_device_component_id = urc_device_component_id;
    }

    public void setComponent_type(String component_type) {
        this.component_type = component_type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabel_off(String label_off) {
        this.label_off = label_off;
    }

    public void setCommand_a_value(String command_a_value) {
        this.command_a_value = command_a_value;
    }

    public void setCommand_b_value(String command_b_value) {
        this.command_b_value = command_b_value;
    }

    public void setCommand_step(String command_step) {
        this.command_step = command_step;
    }

    public void setIs_long_press(int is_long_press) {
        this.is_long_press = is_long_press;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }
}
