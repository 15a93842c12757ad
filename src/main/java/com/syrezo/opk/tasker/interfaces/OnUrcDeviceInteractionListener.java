/*
 * Callback contract that hands its implementer the UrcDevice item a user interacted with.
 */
package com.syrezo.opk.tasker.interfaces;

import com.syrezo.opk.tasker.model.UrcDevice;

public interface OnUrcDeviceInteractionListener {
    void onUrcDeviceInteraction(UrcDevice item);
}
