package com.syrezo.opk.tasker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrezo.opk.tasker.R;

import org.jetbrains.annotations.Contract;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Nav header main binding.
 */
public final class NavHeaderMainBinding implements ViewBinding {
    /**
     * The Root view.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The App icon.
     */
    @NonNull
    public final CircleImageView appIcon;

    /**
     * The Btn track.
     */
    @NonNull
    public final Button btnTrack;

    /**
     * The Email.
     */
    @NonNull
    public final TextView email;

    /**
     * The Menu header background.
     */
    @NonNull
    public final RelativeLayout menuHeaderBackground;

    /**
     * The Name.
     */
    @NonNull
    public final TextView name;

    /**
     * The Sync.
     */
    @NonNull
    public final ImageView sync;

    /**
     * Instantiates a new Nav header main binding.
     *
     * @param rootView               the root view
     * @param appIcon                the app icon
     * @param btnTrack               the btn track
     * @param email                  the email
     * @param menuHeaderBackground   the menu header background
     * @param name                   the name
     * @param sync                   the sync
     */
    private NavHeaderMainBinding(@NonNull RelativeLayout rootView, @NonNull CircleImageView appIcon, @NonNull Button btnTrack, @NonNull TextView email, @NonNull RelativeLayout menuHeaderBackground, @NonNull TextView name, @NonNull ImageView sync) {
        this.rootView = rootView;
        this.appIcon = appIcon;
        this.btnTrack = btnTrack;
        this.email = email;
        this.menuHeaderBackground = menuHeaderBackground;
        this.name = name;
        this.sync = sync;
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
     * Inflate navheadermain and return the binding
     *
     * @param inflater the inflater
     * @return the nav header main binding
     */
    @NonNull
    public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing a null parent leaves the header unattached, and the layout_* attributes on the
        // layout's root have no parent to resolve against.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout for {@link NavHeaderMainBinding} object from an interface {@link LayoutInflater} followed by a
     * link {@link ViewGroup}
     *
     * @param inflater an instance of {@link LayoutInflater} interface
     * @param parent an instance of {@link ViewGroup}
     * @param attachToParent true if element should be added to root view
     * @return a new {@link NavHeaderMainBinding} object
     */
    @NonNull
    public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach. With true it would return the parent instead
        // of the inflated header, and bind would then search the wrong view. Attaching happens by
        // hand below.
        View root = inflater.inflate(R.layout.nav_header_main, parent, false);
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
     * @return a new instance of {@link NavHeaderMainBinding}
     */
    @NonNull
    public static NavHeaderMainBinding bind(@NonNull View rootView) {
        // id always holds the ID of the view being looked up, so a failed lookup names that view
        // in the exception. Lookups stop at the first missing view, so this order decides which ID
        // gets reported.
        int id = R.id.app_icon;
        CircleImageView appIcon = ViewBindings.findChildViewById(rootView, R.id.app_icon);
        if (appIcon != null) {
            id = R.id.btn_track;
            Button btnTrack = ViewBindings.findChildViewById(rootView, R.id.btn_track);
            if (btnTrack != null) {
                id = R.id.email;
                TextView email = ViewBindings.findChildViewById(rootView, R.id.email);
                if (email != null) {
                    // The header background is the root itself, taken by cast because
                    // findChildViewById only searches below the root. It is the same object
                    // getRoot() returns. A root that is not a RelativeLayout fails here with
                    // ClassCastException rather than the missing-view exception.
                    RelativeLayout menuHeaderBackground = (RelativeLayout) rootView;
                    id = R.id.name;
                    TextView name = ViewBindings.findChildViewById(rootView, R.id.name);
                    if (name != null) {
                        id = R.id.sync;
                        ImageView sync = ViewBindings.findChildViewById(rootView, R.id.sync);
                        if (sync != null) {
                            return new NavHeaderMainBinding((RelativeLayout) rootView, appIcon, btnTrack, email, menuHeaderBackground, name, sync);
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
