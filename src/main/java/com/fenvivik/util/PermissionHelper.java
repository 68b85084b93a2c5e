/*
 * Requests a single runtime permission, first showing a justification dialog when the system says
 * a rationale is due, and reads the grant from the results the activity receives. The dialog
 * carries the request code, permission, message and finish flag in its arguments. Its OK button
 * issues the same system request, and dismissing it any other way finishes the host when the flag
 * was set.
 */
package com.fenvivik.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

abstract public class PermissionHelper {

    /**
     * When a rationale is due, the explanation dialog is shown first; its OK makes the system
     * request.
     */
    static public void requestPermission(AppCompatActivity activity, int requestCode, String permission, String justification, boolean finishable) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            PermissionMessageDialog dialog = PermissionMessageDialog.newInstance(requestCode, permission, justification, finishable);
            dialog.show(activity.getSupportFragmentManager(), "dialog");
        } else {
            // The outcome arrives later in the activity's onRequestPermissionsResult with this
            // requestCode.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * Looks up the permission in the results arrays by index. Only the first match counts, and a
     * permission absent from the array gives false. Example: permissions {camera, storage} with
     * results {denied, granted}, asked for storage, finds index 1 and returns true.
     */
    static public boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        boolean result = false;
        // Check for permission in permissions array
        for (int i = 0; i < permissions.length; i++) {
            if (permission.equals(permissions[i])) {
                // grantResults is read at the same index, so the two arrays must line up.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                }
                break;
            }
        }
        return result;
    }

    /**
     * Shows the justification with a single OK button, which requests the permission; dismissed
     * any other way, it may finish the host activity.
     */
    public static class PermissionMessageDialog extends DialogFragment {

        /**
         * Cleared by OK before the dialog closes, so only back or an outside touch can finish the
         * host.
         */
        private boolean finishOnDismiss = false;

        public static PermissionMessageDialog newInstance(int requestCode, String permission, String justification, boolean finishable) {
            Bundle args = new Bundle();
            args.putInt("requestCode", requestCode);
            args.putString("permission", permission);
            args.putString("message", justification);
            args.putBoolean("finish", finishable);
            PermissionMessageDialog fragment = new PermissionMessageDialog();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            final int requestCode = args.getInt("requestCode");
            final String message = args.getString("message");
            final String permission = args.getString("permission");
            finishOnDismiss = args.getBoolean("finish");
            // There is no negative button; OK is the only action, and the finish flag covers every
            // other way of leaving.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // OK asks for the permission, and the host stays open for its result.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
                            finishOnDismiss = false;
                        }
                    })
                    .create();
        }


        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (finishOnDismiss) {
                getActivity().finish();
            }
        }
    }
}
