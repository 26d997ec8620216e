// Stand-in for the maker's rating library: shows a plain rating dialog.
package com.bsoft.core;

import android.app.Dialog;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * a always shows a fixed English dialog whose buttons only dismiss it.
 */
public class h {
    public static void a(FragmentManager fm) {
        new RateDialog().show(fm, "rate_dialog");
    }

    public static class RateDialog extends DialogFragment {
        public RateDialog() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setTitle("Rate us")
                    .setMessage("If you enjoy this app, please take a moment to rate it.")
                    .setPositiveButton("Rate", null)
                    .setNegativeButton("Later", null)
                    .create();
        }
    }
}
