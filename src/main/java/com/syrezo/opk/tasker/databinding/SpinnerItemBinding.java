package com.syrezo.opk.tasker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrezo.opk.tasker.R;

import org.jetbrains.annotations.Contract;

import java.util.Objects;

/**
 * Spinner item binding.
 */
public final class SpinnerItemBinding implements ViewBinding {
    /**
     * The Root view.
     */
    @NonNull
    private final TextView rootView;

    /**
     * The Text 1, the same view as the root view.
     */
    @NonNull
    public final TextView text1;

    /**
     * Instantiates a new Spinner item binding.
     *
     * @param rootView the root view
     * @param text1    the text 1
     */
    private SpinnerItemBinding(@NonNull TextView rootView, @NonNull TextView text1) {
        this.rootView = rootView;
        this.text1 = text1;
    }

    /**
     * Gets ViewBinding's root view
     *
     * @return a TextView instance for the root view
     */
    @Override
    @NonNull
    @Contract(pure = true)
    public TextView getRoot() {
        return this.rootView;
    }

    /**
     * Inflate spineritem and return the binding
     *
     * @param inflater the inflater
     * @return the spinner item binding
     */
    @NonNull
    public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout for {@link SpinnerItemBinding} object from an interface {@link LayoutInflater} followed by a link
     * {@link ViewGroup}
     *
     * @param inflater an instance of {@link LayoutInflater} interface
     * @param parent an instance of {@link ViewGroup}
     * @param attachToParent true if element should be added to root view
     * @return a new {@link SpinnerItemBinding} object
     */
    @NonNull
    public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to the code below so that the returned view is the inflated TextView.
        // If the inflater attached it, bind would receive the parent instead.
        View root = inflater.inflate(R.layout.spinner_item, parent, false);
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
     * @return a new instance of {@link SpinnerItemBinding}
     */
    @NonNull
    public static SpinnerItemBinding bind(@NonNull View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        TextView textView = (TextView) rootView;
        // The layout's root is the TextView itself, so one object fills both rootView and text1. A
        // change made through either field shows in the same view.
        return new SpinnerItemBinding(textView, textView);
    }
}
