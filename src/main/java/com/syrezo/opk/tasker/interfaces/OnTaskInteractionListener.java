/*
 * Callback contract that hands its implementer the Task item a user interacted with.
 */
package com.syrezo.opk.tasker.interfaces;

import com.syrezo.opk.tasker.model.Task;

public interface OnTaskInteractionListener {
    void onTaskInteraction(Task item);
}
