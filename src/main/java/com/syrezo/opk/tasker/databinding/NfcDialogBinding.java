package com.syrezo.opk.tasker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrezo.opk.tasker.R;

import org.jetbrains.annotations.Contract;

import java.util.Objects;

/**
 * Nfc dialog binding.
 */
public final class NfcDialogBinding implements ViewBinding {
    /**
     * The Root view.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Instantiates a new Nfc dialog binding.
     *
     * @param rootView the root view
     */
    private NfcDialogBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    /**
     * Gets ViewBinding's root view
     *
     * @return a LinearLayout instance for the root view
     */
    @Override
    @NonNull
    @Contract(pure = true)
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflate nfcdialog and return the binding
     *
     * @param inflater the inflater
     * @return the nfc dialog binding
     */
    @NonNull
    @Contract("_ -> new")
    public static NfcDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout for {@link NfcDialogBinding} object from an interface {@link LayoutInflater} followed by a link
     * {@link ViewGroup}
     *
     * @param inflater an instance of {@link LayoutInflater} interface
     * @param parent an instance of {@link ViewGroup}
     * @param attachToParent true if element should be added to root view
     * @return a new {@link NfcDialogBinding} object
     */
    @NonNull
    @Contract("_, _, _ -> new")
    public static NfcDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to the code below so that the returned view is the inflated layout,
        // not the parent.
        View root = inflater.inflate(R.layout.nfc_dialog, parent, false);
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
     * @return a new instance of {@link NfcDialogBinding}
     */
    @NonNull
    @Contract("_ -> new")
    public static NfcDialogBinding bind(@NonNull View rootView) {
        // This layout has no child views to look up. The only checks are this one, which throws
        // NullPointerException with the message "rootView", and the cast below, which throws
        // ClassCastException for any view that is not a LinearLayout.
        Objects.requireNonNull(rootView, "rootView");
        LinearLayout root = (LinearLayout) rootView;
        return new NfcDialogBinding(root);
    }
}
