package com.syrezo.opk.tasker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrezo.opk.tasker.R;

import org.jetbrains.annotations.Contract;

import java.util.Objects;

/**
 * Spinner item dropdown binding.
 */
public final class SpinnerItemDropdownBinding implements ViewBinding {
    /**
     * The Root view.
     */
    @NonNull
    private final CheckedTextView rootView;

    /**
     * The Text.
     */
    @NonNull
    public final CheckedTextView text;

    /**
     * Instantiates a new Spinner item dropdown binding.
     *
     * @param rootView  the root view
     * @param text      the text
     */
    private SpinnerItemDropdownBinding(@NonNull CheckedTextView rootView, @NonNull CheckedTextView text) {
        this.rootView = rootView;
        this.text = text;
    }

    /**
     * Gets ViewBinding's root view
     *
     * @return a checkedtextview instance for the root view
     */
    @Override
    @NonNull
    @Contract(pure = true)
    public CheckedTextView getRoot() {
        return this.rootView;
    }

    /**
     * Inflate spineritemdropdown and return the binding
     *
     * @param inflater the inflater
     * @return the spinner item dropdown binding
     */
    @NonNull
    public static SpinnerItemDropdownBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout for {@link SpinnerItemDropdownBinding} object from an interface {@link LayoutInflater}
     * followed by a link {@link ViewGroup}
     *
     * @param inflater an instance of {@link LayoutInflater} interface
     * @param parent an instance of {@link ViewGroup}
     * @param attachToParent true if element should be added to root view
     * @return a new {@link SpinnerItemDropdownBinding} object
     */
    @NonNull
    public static SpinnerItemDropdownBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to the code below so that the returned view is the inflated
        // CheckedTextView. If the inflater attached it, bind would receive the parent and the cast
        // would fail.
        View root = inflater.inflate(R.layout.spinner_item_dropdown, parent, false);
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
     * @return a new instance of {@link SpinnerItemDropdownBinding}
     */
    @NonNull
    public static SpinnerItemDropdownBinding bind(@NonNull View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        // Any root that is not a CheckedTextView throws ClassCastException here.
        CheckedTextView checkedTextView = (CheckedTextView) rootView;
        // The layout's root is the CheckedTextView itself, so rootView and text are one object.
        // Text and checked state set through either field land in the same view.
        return new SpinnerItemDropdownBinding(checkedTextView, checkedTextView);
    }
}
