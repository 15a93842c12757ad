/*
 * Keeps the actions and host activity given at construction and binds them to the sheet's grid
 * through a new ActionAdapter each time the view is created.
 */
package com.syrezo.opk.tasker.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.syrezo.opk.tasker.adapter.ActionAdapter;
import com.syrezo.opk.tasker.databinding.ListActionsBinding;
import com.syrezo.opk.tasker.model.Action;

import java.util.ArrayList;

/**
 * Bottom sheet showing the module's actions as a grid of icons and titles (ActionAdapter).
 */
public class ListActions extends BottomSheetDialogFragment {
    private final ArrayList<Action> actions;
    private final FragmentActivity activity;

    public ListActions(ArrayList<Action> actions, PreferencesManger preferencesManger, int moduleId, FragmentActivity activity) {
        this.actions = actions;
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned root to the
        // dialog itself.
        ListActionsBinding binding = ListActionsBinding.inflate(inflater, container, false);
        // The adapter holds the caller's list object, so a view recreated later shows the list as
        // it stands at that time.
        binding.gridview.setAdapter(new ActionAdapter(activity, actions));
        return binding.getRoot();
    }
}
