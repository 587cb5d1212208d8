/*
 * Builds simple Android alert dialogs from string resource ids. Error and info alerts share one
 * private builder: it sets a title, the message and an OK button that only closes the dialog, and
 * it does nothing for a null context. The confirm dialog has no title. It hands the positive click
 * to a caller-supplied listener, which must not be null if "Yes" can be tapped.
 */
package de.evvenix.apps.mevents.euretina2014.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.evvenix.apps.mevents.euretina2014.R;

public class AlertUtils {

    /**
     * Called only for the positive button; cancelling or "No" produces no callback.
     */
    public interface OnConfirmClickListener {
        void onPositiveButtonClicked();
    }

    public static void showErrorAlertDialog(Context context, int messageId) {
        // Error and info alerts differ only in the title resource passed on.
        showAlertDialog(context, R.string.error, messageId);
    }

    public static void showInfoAlertDialog(Context context, int messageId) {
        showAlertDialog(context, R.string.info, messageId);
    }

    /**
     * "Yes" calls the listener, "No" only closes the dialog.
     */
    public static void showConfirmDialog(Context context, int messageId, final OnConfirmClickListener listener) {
        // Shown right away on the given context; the caller keeps no handle to the dialog.
        new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the UI thread in the button's click callback, after which the
                        // dialog closes.
                        listener.onPositiveButtonClicked();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Many callers run in network callbacks, where getActivity() is null once the fragment is
     * gone; then nothing is shown.
     */
    private static void showAlertDialog(Context context, int titleId, int messageId) {
        if (context == null) {
            return;
        }
        // A null click listener on OK means the button only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
