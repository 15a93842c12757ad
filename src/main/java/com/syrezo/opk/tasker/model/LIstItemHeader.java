/*
 * Header for a list item under a field, identified by a string id and holding a title that is
 * filled in later. addHeader reads the field's current header list from GlobalVariable, appends a
 * new header to it and stores the list back under the same field id. updateTitleHeader then finds
 * a header in such a list by its id and sets that header's title. Callers need the id that
 * addHeader returns in order to find the header again.
 */
package com.syrezo.opk.tasker.model;

import com.syrezo.opk.tasker.utils.GlobalVariable;

import java.util.ArrayList;
import java.util.UUID;

public class LIstItemHeader {
    String title;
    int fieldId;
    String listItemHeaderID;

    String created_at;

    /**
     * The title stays null here; it is set afterwards through setTitle or updateTitleHeader.
     */
    public LIstItemHeader(int fieldId, String listItemHeaderID, String created_at) {
        this.fieldId = fieldId;
        this.listItemHeaderID = listItemHeaderID;
        this.created_at = created_at;
    }


    /**
     * Returns the id that was actually stored: the given listItemHeaderID, or a new random UUID
     * string when that argument is null.
     */
    public static String addHeader(GlobalVariable variable, int fieldId, String listItemHeaderID, String created_at) {
        ArrayList<LIstItemHeader> headerArrayList = variable.getListItemHeaders(fieldId);

        String newId = UUID.randomUUID().toString();
        if (listItemHeaderID == null)
            listItemHeaderID = newId;


        // Ids are not checked for duplicates, so two calls with the same id add two headers that
        // share it.
        headerArrayList.add(new LIstItemHeader(fieldId, listItemHeaderID, created_at));
        // Passes the list back to the store after appending, so GlobalVariable holds the list that
        // now includes the new header.
        variable.addListItemHeaders(fieldId, headerArrayList);
        return listItemHeaderID;
    }

    /**
     * Sets the title of the first header whose id equals listItemHeaderID and returns the same
     * list object; with no match, the list comes back unchanged. A null listItemHeaderID is
     * allowed because it is only the argument to equals, but a header whose own id is null throws
     * NullPointerException.
     */
    public static ArrayList<LIstItemHeader> updateTitleHeader(ArrayList<LIstItemHeader> headerArrayList, String listItemHeaderID, String title) {
        boolean notfound = true;
        for (int i = 0; notfound && i < headerArrayList.size(); i++) {
            LIstItemHeader model = headerArrayList.get(i);
            if (model.listItemHeaderID.equals(listItemHeaderID)) {
                notfound = false;
                model.setTitle(title);
                // This puts back the very object it read, so the list is left as it was; the title
                // already changed through setTitle on that shared object.
                headerArrayList.set(i, model);

            }
        }

        return headerArrayList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public String getListItemHeaderID() {
        return listItemHeaderID;
    }

    public void setListItemHeaderID(String listItemHeaderID) {
        this.listItemHeaderID = listItemHeaderID;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
