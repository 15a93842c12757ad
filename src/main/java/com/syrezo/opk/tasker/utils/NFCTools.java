package com.syrezo.opk.tasker.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

/**
 * NFC helpers for the form screen: route NDEF tags of the given mime type to the activity while it
 * is in front (undone by disableForegroundDispatch in its onPause).
 */
public class NFCTools {

    public static void foregroundDispatchSetup(Activity activity, NfcAdapter adapter, String mimeType, String[][] techLists) throws IntentFilter.MalformedMimeTypeException {
        if (adapter == null) {
            return;
        }
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Mutable, so that the system can add the tag extras
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(mimeType);
        adapter.enableForegroundDispatch(activity, pendingIntent, new IntentFilter[]{filter}, techLists);
    }

    public static boolean checkNFC(NfcAdapter adapter) {
        return adapter != null && adapter.isEnabled();
    }
}
