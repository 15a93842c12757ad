package com.syrezo.opk.tasker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrezo.opk.tasker.R;

import org.jetbrains.annotations.Contract;

/**
 * Tasklistrow binding.
 */
public final class TasklistrowBinding implements ViewBinding {
    /**
     * The Root view.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The Body.
     */
    @NonNull
    public final RelativeLayout body;

    /**
     * The Content of the row
     */
    @NonNull
    public final TextView content;

    /**
     * The Done.
     */
    @NonNull
    public final ImageView done;

    /**
     * The Text.
     */
    @NonNull
    public final TextView text;

    /**
     * Instantiates a new Tasklistrow binding.
     *
     * @param rootView  the root view
     * @param body      the body
     * @param content   the content of the body
     * @param done      the done
     * @param text      the text
     */
    private TasklistrowBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout body, @NonNull TextView content, @NonNull ImageView done, @NonNull TextView text) {
        this.rootView = rootView;
        this.body = body;
        this.content = content;
        this.done = done;
        this.text = text;
    }

    /**
     * Gets ViewBinding's root view
     *
     * @return a RelativeLayout instance for the root view
     */
    @Override
    @NonNull
    @Contract(pure = true)
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflate tasklistrow and return the binding
     *
     * @param inflater the inflater
     * @return the tasklistrow binding
     */
    @NonNull
    @Contract("_ -> new")
    public static TasklistrowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout for {@link TasklistrowBinding} object from an interface {@link LayoutInflater} followed by a
     * link {@link ViewGroup}
     *
     * @param inflater an instance of {@link LayoutInflater} interface
     * @param parent an instance of {@link ViewGroup}
     * @param attachToParent true if element should be added to root view
     * @return a new {@link TasklistrowBinding} object
     */
    @NonNull
    @Contract("_, _, _ -> new")
    public static TasklistrowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to the code below so that the returned view is the row itself, not the
        // parent.
        View root = inflater.inflate(R.layout.tasklistrow, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent set to true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the given root view to a new binding
     *
     * @param rootView an instance of the target view {@link View}
     * @return a new instance of {@link TasklistrowBinding}
     */
    @NonNull
    @Contract("_ -> new")
    public static TasklistrowBinding bind(@NonNull View rootView) {
        // body is the root itself, taken by cast because findChildViewById only searches below the
        // root. It is the same object getRoot() returns. The cast runs before any lookup, so a
        // root that is not a RelativeLayout fails with ClassCastException first.
        RelativeLayout body = (RelativeLayout) rootView;
        // id always holds the ID being looked up, so a failed lookup names that view. The order
        // content, done, text decides which ID is reported when several are missing.
        int id = R.id.content;
        TextView content = ViewBindings.findChildViewById(rootView, R.id.content);
        if (content != null) {
            id = R.id.done;
            ImageView done = ViewBindings.findChildViewById(rootView, R.id.done);
            if (done != null) {
                id = R.id.text;
                TextView text = ViewBindings.findChildViewById(rootView, R.id.text);
                if (text != null) {
                    return new TasklistrowBinding((RelativeLayout) rootView, body, content, done, text);
                }
            }
        }
        // Reached only when one of the three lookups returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
