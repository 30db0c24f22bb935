/*
 * Builds and immediately shows AlertDialogs for yes/no questions. showConfirmDialog uses the
 * platform OK and Cancel labels, and showCustomConfirmDialog takes the labels from the caller.
 * Neither returns the dialog, so callers react only through the listeners. The context must be one
 * that can show a window, such as an activity.
 */
package com.elvinor.tawgeehadmin.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirmation dialogs; a null listener only closes the dialog.
 */
public class DialogUtils {

    public static void showConfirmDialog(Context context, String message,
                                         DialogInterface.OnClickListener yes,
                                         DialogInterface.OnClickListener no) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, yes)
                .setNegativeButton(android.R.string.cancel, no)
                .show();
    }

    /**
     * An empty negative text leaves that button out, and the dialog then cannot be cancelled.
     */
    public static void showCustomConfirmDialog(Context context, String message, String positiveText,
                                               String negativeText,
                                               DialogInterface.OnClickListener positive,
                                               DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, positive);
        // negativeText must not be null, since isEmpty is called on it. An empty text also leaves
        // the negative listener unused, so the positive button is the only way out.
        if (negativeText.isEmpty()) builder.setCancelable(false);
        else builder.setNegativeButton(negativeText, negative);
        builder.show();
    }
}
