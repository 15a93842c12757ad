package com.syrezo.opk.tasker.utils;

import android.content.Context;

import com.syrezo.opk.tasker.model.LIstItemHeader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List-item headers of the form being filled, keyed by field id. The map is static, so every
 * instance (each screen builds its own) sees the same headers until createListItemHeaders resets
 * them for a new form.
 */
public class GlobalVariable {
    private static HashMap<Integer, ArrayList<LIstItemHeader>> listItemHeaders = new HashMap<>();

    public GlobalVariable(Context context) {
    }

    public void createListItemHeaders(HashMap<Integer, ArrayList<LIstItemHeader>> headers) {
        listItemHeaders = headers;
    }

    /**
     * Returns the stored list itself, or a new empty one (not stored) for a field without headers.
     */
    public ArrayList<LIstItemHeader> getListItemHeaders(int fieldId) {
        ArrayList<LIstItemHeader> headers = listItemHeaders.get(fieldId);
        return headers != null ? headers : new ArrayList<>();
    }

    public void addListItemHeaders(int fieldId, ArrayList<LIstItemHeader> headers) {
        listItemHeaders.put(fieldId, headers);
    }
}
