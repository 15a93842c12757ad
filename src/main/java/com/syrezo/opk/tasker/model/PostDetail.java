/*
 * One stored value of a field within a post, keyed by a string post detail id and tied to an int
 * post header id. It also carries an option id, a parent field id, the value itself, a file path
 * and type, a grouping flag and a data source id. It holds the same kinds of data as
 * ListItemDetails, but uses a numeric post header id where that class has a list item header id.
 * Every value except createdAt can be replaced through a setter after construction.
 */
package com.syrezo.opk.tasker.model;

public class PostDetail {
    private String postDetailId;
    private int postHeaderId;
    private int fieldId;
    private int fieldOptionId;
    /**
     * fieldParentId is a string even though fieldId is an int, so comparing the two needs a
     * conversion.
     */
    private String fieldParentId;
    private String value;


    private String filePath;
    /**
     * isGrouped is an int flag with no range check.
     */
    private int isGrouped;
    private String dataSourceID;
    /**
     * fileType is a plain int code; this class does not check which values are allowed.
     */
    private int fileType;
    private String createdAt;

    /**
     * Arguments are stored exactly as given. postHeaderId, fieldId and fieldOptionId are three
     * adjacent ints, so passing them in the wrong order compiles without any warning.
     */
    public PostDetail(String postDetailId, int postHeaderId, int fieldId, int fieldOptionId,
                      String fieldParentId, String value, String filePath, int isGrouped,
                      String dataSourceID, int fileType, String createdAt) {
        this.postDetailId = postDetailId;
        this.postHeaderId = postHeaderId;
        this.fieldId = fieldId;
        this.fieldOptionId = fieldOptionId;
        this.fieldParentId = fieldParentId;
        this.value = value;
        this.filePath = filePath;
        this.isGrouped = isGrouped;
        this.dataSourceID = dataSourceID;
        this.fileType = fileType;
        this.createdAt = createdAt;
    }

    public void setPostDetailId(String postDetailId) {
        this.postDetailId = postDetailId;
    }

    public void setFieldParentId(String fieldParentId) {
        this.fieldParentId = fieldParentId;
    }

    public String getDataSourceID() {
        return dataSourceID;
    }


    public void setDataSourceID(String dataSourceID) {
        this.dataSourceID = dataSourceID;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFieldParentId() {
        return fieldParentId;
    }

    public String getPostDetailId() {
        return postDetailId;
    }

    public int getPostHeaderId() {
        return postHeaderId;
    }

    public void setPostHeaderId(int postHeaderId) {
        this.postHeaderId = postHeaderId;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getIsGrouped() {
        return isGrouped;
    }

    public void setIsGrouped(int isGrouped) {
        this.isGrouped = isGrouped;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getCreatedAt() {
        // createdAt has a getter but no setter, so it keeps the value given to the constructor.
        return createdAt;
    }
}
