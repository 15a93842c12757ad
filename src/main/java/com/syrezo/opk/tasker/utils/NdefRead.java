package com.syrezo.opk.tasker.utils;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reads the first NDEF text record of a tag in the background and writes its text into the
 * target field, or shows a snackbar on rootView when the tag holds none.
 */
public class NdefRead extends AsyncTask<Ndef, Void, String> {
    private final View rootView;
    private final EditText target;

    public NdefRead(View rootView, EditText target) {
        this.rootView = rootView;
        this.target = target;
    }

    @Override
    protected String doInBackground(Ndef... params) {
        Ndef ndef = params[0];
        if (ndef == null) {
            return null;
        }
        NdefMessage message = ndef.getCachedNdefMessage();
        if (message == null) {
            return null;
        }
        for (NdefRecord record : message.getRecords()) {
            if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                byte[] payload = record.getPayload();
                if (payload.length == 0) {
                    continue;
                }
                // Status byte: bit 7 selects UTF-16, the low six bits give the language code length
                Charset encoding = Charset.forName((payload[0] & 128) == 0 ? "UTF-8" : "UTF-16");
                int languageCodeLength = payload[0] & 0x3F;
                if (languageCodeLength + 1 > payload.length) {
                    continue;
                }
                return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, encoding);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String text) {
        if (text != null) {
            target.setText(text);
        } else {
            AppConfig.setSnackBar(rootView, "No text found on this tag.");
        }
    }
}
