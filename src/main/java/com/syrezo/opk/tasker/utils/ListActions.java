package com.syrezo.opk.tasker.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.syrezo.opk.tasker.AttachmentActivity;
import com.syrezo.opk.tasker.BaseActivity;
import com.syrezo.opk.tasker.DetailModuleActivity;
import com.syrezo.opk.tasker.R;
import com.syrezo.opk.tasker.adapter.ActionAdapter;
import com.syrezo.opk.tasker.databinding.ListActionsBinding;
import com.syrezo.opk.tasker.model.Action;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.Module;

import java.util.ArrayList;

/**
 * Bottom sheet showing the module's actions as a grid of icons and titles. A tap closes the sheet
 * and opens the module screen the action's type names: "new_post" a new post of the module (as
 * the home fab does, refused for task-mode modules), "attachments" the module's attachments.
 * Other types only close the sheet.
 */
public class ListActions extends BottomSheetDialogFragment {
    private final ArrayList<Action> actions;
    private final PreferencesManger preferencesManger;
    private final int moduleId;
    private final FragmentActivity activity;

    public ListActions(ArrayList<Action> actions, PreferencesManger preferencesManger, int moduleId, FragmentActivity activity) {
        this.actions = actions;
        this.preferencesManger = preferencesManger;
        this.moduleId = moduleId;
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListActionsBinding binding = ListActionsBinding.inflate(inflater, container, false);
        binding.gridview.setAdapter(new ActionAdapter(activity, actions));
        binding.gridview.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            onAction(actions.get(position));
        });
        return binding.getRoot();
    }

    private void onAction(Action action) {
        Module module = DatabaseHandler.getInstance(activity).getModule(moduleId);
        if ("new_post".equals(action.getAction_type())) {
            if (module.getIs_task_mode() == 1) {
                BaseActivity.showDialog(activity.getString(R.string.module_with_task), activity);
            } else {
                Intent intent = new Intent(activity, DetailModuleActivity.class);
                DetailModuleActivity.init(activity);
                intent.putExtra("module_id", moduleId);
                intent.putExtra("title", module.getTitle());
                intent.putExtra("is_task_mode", module.getIs_task_mode());
                activity.startActivity(intent);
            }
        } else if ("attachments".equals(action.getAction_type())) {
            Intent intent = new Intent(activity, AttachmentActivity.class);
            intent.putExtra("module_id", moduleId);
            intent.putExtra("title", module.getTitle());
            activity.startActivity(intent);
        }
    }
}
