package com.syrezo.opk.tasker.utils;

import android.content.Context;
import android.util.Log;

import com.syrezo.opk.tasker.model.TSKFieldVAlidator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.util.ArrayList;

/**
 * Runs a module's validation code (JavaScript, from cms_validations_codes) over the form values.
 * The script sees the values as an object named {@link #VALUES}, keyed by field id, each value a
 * string or null when the field is empty. Its completion value is {code: 200} when the form is
 * valid, else {code, message, field_id}.
 */
public class TSKValidator {
    /**
     * Name of the values object inside the script.
     */
    public static final String VALUES = "values";
    private static final int VALID = 200;

    /**
     * Never returns null. A script that fails or gives no object counts as valid, the same as a
     * module without validation code, so a broken rule cannot lock the user out of the form.
     */
    public static JSONObject Evaluate(Context context, ArrayList<TSKFieldVAlidator> values, String code) {
        org.mozilla.javascript.Context rhino = org.mozilla.javascript.Context.enter();
        try {
            // Interpreted mode: Android cannot load the classes Rhino would generate.
            rhino.setOptimizationLevel(-1);
            Scriptable scope = rhino.initSafeStandardObjects();
            Scriptable fields = rhino.newObject(scope);
            for (TSKFieldVAlidator value : values) {
                // Field ids are numbers, so they go in as indexes: values[12] and values["12"]
                // both find them.
                ScriptableObject.putProperty(fields, Integer.parseInt(value.getField_id()), value.getValue());
            }
            ScriptableObject.putProperty(scope, VALUES, fields);
            Object result = rhino.evaluateString(scope, code, "validation", 1, null);
            if (result instanceof Scriptable && !(result instanceof NativeArray)) {
                return (JSONObject) toJson(result);
            }
        } catch (RhinoException | JSONException e) {
            Log.e("TSKValidator", "validation code failed: " + e.getMessage());
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        JSONObject valid = new JSONObject();
        try {
            valid.put("code", VALID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return valid;
    }

    private static Object toJson(Object value) throws JSONException {
        if (value == null || value instanceof Undefined) {
            return JSONObject.NULL;
        }
        if (value instanceof NativeArray) {
            JSONArray array = new JSONArray();
            for (Object item : (NativeArray) value) {
                array.put(toJson(item));
            }
            return array;
        }
        if (value instanceof Scriptable) {
            Scriptable object = (Scriptable) value;
            JSONObject json = new JSONObject();
            for (Object id : object.getIds()) {
                Object item = id instanceof Integer ? object.get((Integer) id, object) : object.get(id.toString(), object);
                json.put(id.toString(), toJson(item));
            }
            return json;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            // JavaScript numbers are doubles; whole ones become ints so getInt and toString read
            // "200", not "200.0".
            if (number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE) {
                return (int) number;
            }
            return number;
        }
        if (value instanceof Boolean) {
            return value;
        }
        return value.toString();
    }
}
