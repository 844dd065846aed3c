/*
 * Builds a digits-only alert dialog. Its OK button posts the typed text through
 * LocalBroadcastManager, so whichever receiver is registered for "CodeTest" does the checking.
 * Cancel only closes the dialog.
 */
package com.elvelia.tv.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.widget.EditText;

import com.elvelia.tv.view.R;

/**
 * Asks for the Freebox code; OK sends it as the "code" extra of a local "CodeTest" broadcast.
 */
public class CodeInputDialog extends DialogFragment {

    public static CodeInputDialog newInstance() {
        return new CodeInputDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText codeField = new EditText(getActivity());
        // A fixed id lets callers, including FreeboxSetupFragmentTest, find the field inside the
        // shown dialog.
        codeField.setId(android.R.id.edit);
        // This only limits the keyboard to digits. The field can still be empty, and then "" is
        // sent.
        codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.textCodeTitle)
                .setView(codeField)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is sent exactly as typed, with no trimming or validation. The
                        // broadcast stays inside this app's process.
                        LocalBroadcastManager.getInstance(getActivity())
                                .sendBroadcast(new Intent("CodeTest").putExtra("code", codeField.getText().toString()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
