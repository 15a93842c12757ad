package com.syrezo.opk.tasker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melnykov.fab.FloatingActionButton;
import com.syrezo.opk.tasker.R;

import org.jetbrains.annotations.Contract;

/**
 * Voicerecord binding.
 */
public final class VoicerecordBinding implements ViewBinding {
    /**
     * The Root view.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The Btn pause.
     */
    @NonNull
    public final Button btnPause;

    /**
     * The Btn record.
     */
    @NonNull
    public final FloatingActionButton btnRecord;

    /**
     * The Chronometer.
     */
    @NonNull
    public final Chronometer chronometer;

    /**
     * The Record progress bar.
     */
    @NonNull
    public final ProgressBar recordProgressBar;

    /**
     * The Recording status text.
     */
    @NonNull
    public final TextView recordingStatusText;

    /**
     * Instantiates a new Voicerecord binding.
     *
     * @param rootView            the root view
     * @param btnPause            the btn pause
     * @param btnRecord           the btn record
     * @param chronometer         the chronometer
     * @param recordProgressBar   the record progress bar
     * @param recordingStatusText the recording status text
     */
    private VoicerecordBinding(@NonNull RelativeLayout rootView, @NonNull Button btnPause, @NonNull FloatingActionButton btnRecord, @NonNull Chronometer chronometer, @NonNull ProgressBar recordProgressBar, @NonNull TextView recordingStatusText) {
        this.rootView = rootView;
        this.btnPause = btnPause;
        this.btnRecord = btnRecord;
        this.chronometer = chronometer;
        this.recordProgressBar = recordProgressBar;
        this.recordingStatusText = recordingStatusText;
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
     * Inflate voicerecord and return the binding
     *
     * @param inflater the inflater
     * @return the voicerecord binding
     */
    @NonNull
    public static VoicerecordBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing a null parent leaves the view unattached, and the layout_* attributes on the
        // layout's root have no parent to resolve against.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout for {@link VoicerecordBinding} object from an interface {@link LayoutInflater} followed by a
     * link {@link ViewGroup}
     *
     * @param inflater an instance of {@link LayoutInflater} interface
     * @param parent an instance of {@link ViewGroup}
     * @param attachToParent true if element should be added to root view
     * @return a new {@link VoicerecordBinding} object
     */
    @NonNull
    public static VoicerecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to the code below so that the returned view is the inflated layout. If
        // the inflater attached it, bind would search the parent and cast it to RelativeLayout.
        View root = inflater.inflate(R.layout.voicerecord, parent, false);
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
     * @return a new instance of {@link VoicerecordBinding}
     */
    @NonNull
    public static VoicerecordBinding bind(@NonNull View rootView) {
        // id always holds the ID being looked up, so a failed lookup names that view. The lookups
        // run in a fixed order: btnPause, btnRecord, chronometer, recordProgressBar,
        // recording_status_text. That order decides which ID is reported when several views are
        // missing.
        int id = R.id.btnPause;
        Button btnPause = ViewBindings.findChildViewById(rootView, R.id.btnPause);
        if (btnPause != null) {
            id = R.id.btnRecord;
            FloatingActionButton btnRecord = ViewBindings.findChildViewById(rootView, R.id.btnRecord);
            if (btnRecord != null) {
                id = R.id.chronometer;
                Chronometer chronometer = ViewBindings.findChildViewById(rootView, R.id.chronometer);
                if (chronometer != null) {
                    id = R.id.recordProgressBar;
                    ProgressBar recordProgressBar = ViewBindings.findChildViewById(rootView, R.id.recordProgressBar);
                    if (recordProgressBar != null) {
                        id = R.id.recording_status_text;
                        TextView recordingStatusText = ViewBindings.findChildViewById(rootView, R.id.recording_status_text);
                        if (recordingStatusText != null) {
                            // The root is cast only after all five lookups succeed. So a root of
                            // the wrong type throws ClassCastException here only when every child
                            // was found.
                            return new VoicerecordBinding((RelativeLayout) rootView, btnPause, btnRecord, chronometer, recordProgressBar, recordingStatusText);
                        }
                    }
                }
            }
        }
        // Reached only when one of the five lookups returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
