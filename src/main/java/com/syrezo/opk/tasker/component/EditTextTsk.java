package com.syrezo.opk.tasker.component;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.syrezo.opk.tasker.BaseActivity;

/**
 * Text field of a form, showing the saved text. When isActive (the field has a data request) a
 * search icon at its end looks the current text up on the server: the user picks the plain reply
 * (key/value list, BaseActivity.RemoteRequestApi) or the extended one (typed entries,
 * BaseActivity.RemoteRequestExtendedApi). A caller that sets its own end drawable replaces the
 * icon, and the lookup with it.
 */
public class EditTextTsk extends AppCompatEditText {
    private static final CharSequence[] LOOKUPS = {"Details", "Extended details"};
    private final int fieldId;
    private final View rootView;
    private Drawable lookupIcon;

    public EditTextTsk(Activity context, String text, Boolean isActive, int fieldId, View rootView) {
        super(context);
        this.fieldId = fieldId;
        this.rootView = rootView;
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setText(text);
        if (isActive) {
            lookupIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_search);
            setCompoundDrawablesWithIntrinsicBounds(null, null, lookupIcon, null);
            setOnTouchListener((v, event) -> {
                Drawable end = getCompoundDrawables()[2];
                if (end != lookupIcon || event.getX() < getWidth() - getPaddingRight() - end.getBounds().width()) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    chooseLookup();
                }
                return true;
            });
        }
    }

    private void chooseLookup() {
        // DetailModuleActivity moves the views of a parent field into the screen that opens it
        // again, so the screen showing this field now is taken from where it sits, not from the
        // constructor.
        View content = getRootView().findViewById(android.R.id.content);
        Context context = (content != null ? content : this).getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        Activity activity = (Activity) context;
        View anchor = rootView.isAttachedToWindow() ? rootView : this;
        String value = getText().toString();
        new AlertDialog.Builder(activity).setItems(LOOKUPS, (dialog, item) -> {
            dialog.dismiss();
            if (item == 0) {
                BaseActivity.RemoteRequestApi(activity, fieldId, value, anchor);
            } else {
                BaseActivity.RemoteRequestExtendedApi(activity, fieldId, value, anchor);
            }
        }).show();
    }
}
