/*
 * One value entered for a field inside a list item, linked to its header by listItemHeaderID and
 * carrying an option id, a file path and type, a grouping flag, a parent field id and a data
 * source id. The static getPostId picks the post detail id for a field from a list of these
 * entries. It reuses the id of an existing entry for that field, or else makes a new id from the
 * clock.
 */
package com.syrezo.opk.tasker.model;

import java.util.ArrayList;

public class ListItemDetails {
    private String listItemHeaderID;
    private String value;
    private String filePath;
    private int fieldId;
    private int fieldOptionId;
    /**
     * Unlike most fields here this one is package-private; getPostId reads it directly from other
     * instances.
     */
    String postDetailId;

    /**
     * isGrouped is an int flag, stored and returned without any check.
     */
    private int isGrouped;

    String parentFieldId;
    String datasource_id;
    int fileType;
    String createAt;

    /**
     * Parent field id and post detail id are kept as strings, while field and option ids are
     * ints.
     */
    public ListItemDetails(String listItemHeaderId, String value, String file_path, int field_id, int field_option_id,
                           String postDetailId, int is_grouped, String parent_field_id, String datasource_id, int
                                   fileType, String createAt) {

        this.listItemHeaderID = listItemHeaderId;
        this.value = value;
        this.filePath = file_path;
        this.fieldId = field_id;
        this.fieldOptionId = field_option_id;
        this.postDetailId = postDetailId;
        this.isGrouped = is_grouped;
        this.parentFieldId = parent_field_id;
        this.datasource_id = datasource_id;
        this.fileType = fileType;
        this.createAt = createAt;
    }


    /**
     * Walks the list in order and returns the postDetailId of the first entry whose fieldId
     * matches. If no entry matches, it returns the time-based id built first, and an empty list
     * always gets that id. For example, if currentTimeMillis returned 1000 and fieldId were 12
     * with no match, the result would be "1012".
     */
    public static String getPostId(ArrayList<ListItemDetails> detailList, int fieldId) {

        // The fallback is the millisecond clock plus fieldId, turned into a decimal string, and it
        // is built before the search even when a match later replaces it.
        String postId = String.valueOf(System.currentTimeMillis() + fieldId);
        int i = 0;
        boolean noId = true;
        ListItemDetails listItem;

        while (i < detailList.size() && noId) {
            listItem = detailList.get(i);
            if (listItem.getFieldId() == fieldId) {

                // A matching entry's postDetailId is returned as is, including when it is null.
                postId = listItem.postDetailId;
                noId = false;
            }

            i++;
        }

        return postId;

    }

    public String getParentFieldId() {
        return parentFieldId;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPostDetailId() {
        return postDetailId;
    }

    public String getListItemHeaderID() {
        return listItemHeaderID;
    }

    public int getIsGrouped() {
        return isGrouped;
    }

    public String getDatasource_id() {
        return datasource_id;
    }

    public int getFileType() {
        return fileType;
    }

    public String getCreateAt() {
        return createAt;
    }
}
