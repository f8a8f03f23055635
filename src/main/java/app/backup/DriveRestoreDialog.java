/*
 * Restores data from a Google Drive backup on top of the shared Drive dialog base. On each resume
 * with an account and a Drive service and no file found yet, it searches for the file named
 * savetrip.data. If the search succeeds it shows the file's modified time with a replace warning.
 * fileFound gates the action button: a click then runs DriveHelper's restore, turns planning mode
 * off on success and makes the button close the app.
 */
package app.backup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.wellatra.mytravelnote.R;

import java.util.Date;

import app.auth.GoogleSignInHelper;
import app.backup2.DriveHelper;
import app.util.PlanUtils;
import app.callback.Callback;

public class DriveRestoreDialog  extends DriveSyncDialogBase {
    /**
     * Reset to false in each onCreateView and set only by the search callbacks; while it is false,
     * a click with an account does nothing.
     */
    public boolean fileFound;

    public DriveRestoreDialog() { super(); }

    public static DriveRestoreDialog newInstance() {
        return new DriveRestoreDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        fileFound = false;
        TextView titleText = (TextView)view.findViewById(R.id.title);
        titleText.setText(R.string.restore_data_from_google_drive);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backupDone) {
                    // After a restore the button ends every activity of the task through
                    // finishAffinity.
                    getActivity().finishAffinity();
                } else if (account == null) {
                    GoogleSignInHelper.signIn(getActivity());
                } else if (fileFound) {
                    updateState(DriveState.RESTORE_START, null);

                    // Kept in the base field so onDestroy can unsubscribe a download that is still
                    // running.
                    subscription = DriveHelper.restoreFromDrive(driveService, getActivity(), new Callback<Boolean, Exception>() {
                        @Override
                        public void onFailure(int errorCode, Exception e) {
                            updateState(DriveState.ERROR_RESTORE_FAILED, null);
                            logEvent("restore", "error");
                        }

                        @Override
                        public void onSuccess(Boolean bSuccess) {
                            backupDone = true;
                            PlanUtils.setPlanningMode(getContext(), false);
                            updateState(DriveState.RESTORE_DONE, null);
                            logEvent("restore", "success");
                        }
                    });
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The base onResume runs first and creates driveService once an account exists, so both
        // are set after sign-in.
        if (account != null && driveService != null) {
            updateState(DriveState.CONNECTED_RESTORE, account.getEmail());

            // Skips the search when a file was already found, so coming back to the dialog does
            // not search again.
            if (!fileFound) {
                updateState(DriveState.FILE_FOUNDING, null);

                // The search can end after the dialog is closed, when getActivity() gives null, so
                // the answer goes through the activity it started on.
                final Activity activity = getActivity();
                DriveHelper.findFile(driveService, activity, "savetrip.data", new Callback<File, String>() {
                    @Override
                    public void onFailure(int errorCode, String object) {
                        // State and view changes are posted to the UI thread of the activity
                        // captured above.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fileFound = false;
                                updateState(DriveState.ERROR_FILE_NOT_FOUND, null);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final File file) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DateTime modifiedTime = file.getModifiedTime();
                                fileFound = true;

                                // The Drive modified time is milliseconds since the epoch; it
                                // becomes a Date, is formatted with the app's date-time format and
                                // fills the placeholder in the replace warning.
                                String stringDateTime = PlanUtils.getDateTimeFormat(activity, 0)
                                        .format(new Date(modifiedTime.getValue()));
                                
                                updateState(DriveState.FILE_FOUNDED, stringDateTime);
                            }
                        });
                    }
                });
            }
        }
    }
}
