/*
 * One chosen option of a multi-select field, holding the shown value with its field and option
 * ids. Only the full constructor also fills in a post detail id and a delete marker.
 */
package com.syrezo.opk.tasker.model;

public class MultiSelectItem {
    String value;
    int fieldId;
    int fieldOptionId;
    /**
     * postDetailId is a long here, whereas ListItemDetails and PostDetail keep their post detail
     * ids as strings.
     */
    long postDetailId;
    /**
     * delete_at is an uninterpreted string; this class only stores it and returns it.
     */
    String delete_at;

    public MultiSelectItem(String value, int fieldId, int fieldOptionId, long postDetailId, String delete_at) {
        this.value = value;
        this.fieldId = fieldId;
        this.fieldOptionId = fieldOptionId;
        this.postDetailId = postDetailId;
        this.delete_at = delete_at;
    }

    /**
     * This shorter constructor leaves postDetailId at 0 and delete_at null until their setters are
     * called.
     */
    public MultiSelectItem(String value, int fieldId, int fieldOptionId) {
        this.value = value;
        this.fieldId = fieldId;
        this.fieldOptionId = fieldOptionId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public int getFieldOptionId() {
        return fieldOptionId;
    }

    public void setFieldOptionId(int fieldOptionId) {
        this.fieldOptionId = fieldOptionId;
    }

    public long getPostDetailId() {
        return postDetailId;
    }

    public void setPostDetailId(long postDetailId) {
        this.postDetailId = postDetailId;
    }

    public String getDelete_at() {
        return delete_at;
    }

    public void setDelete_at(String delete_at) {
        this.delete_at = delete_at;
    }
}
