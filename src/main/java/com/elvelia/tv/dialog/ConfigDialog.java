/*
 * Shows a message dialog whose positive button switches the hosting activity to the settings
 * screen; the negative button only closes it.
 */
package com.elvelia.tv.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvelia.tv.remote.MainActivity;
import com.elvelia.tv.view.R;

/**
 * Tells that the Freebox code is not set or not accepted, and offers the settings screen.
 */
public class ConfigDialog extends DialogFragment {

    /**
     * The caller shows the returned fragment. RemoteFragmentTest finds it under the tag
     * "dialogConf".
     */
    public static DialogFragment create() {
        return new ConfigDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.textConfigMessage)
                .setPositiveButton(R.string.textConfigSettings, new DialogInterface.OnClickListener() {
                    // The cast requires the dialog to be hosted by MainActivity. Any other host
                    // throws ClassCastException on click.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getActivity()).showSettings();
                    }
                })
                .setNegativeButton(R.string.textConfigClose, null)
                .create();
    }
}
