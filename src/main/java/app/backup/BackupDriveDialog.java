/*
 * Runs the Google Drive backup dialog on top of the shared Drive dialog base, adding one action
 * button that signs in, uploads or closes. An optional date of the previous backup arrives through
 * the fragment arguments; when it is set, the upload starts only after the user confirms replacing
 * that backup. The upload callback moves the status from BACKUP_START to BACKUP_DONE or
 * ERROR_BACKUP_FAILED.
 */
package app.backup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.wellatra.mytravelnote.R;

import app.auth.GoogleSignInHelper;
import app.backup2.DriveHelper;
import app.util.UiUtils;
import app.callback.Callback;

public class BackupDriveDialog extends DriveSyncDialogBase {
    private String backupDate;

    public BackupDriveDialog() { super(); }

    /**
     * Stores the previous backup date under the "date" key; passing null means there is no earlier
     * backup, so no replace confirmation is shown.
     */
    public static BackupDriveDialog newInstance(String date) {
        BackupDriveDialog frag = new BackupDriveDialog();
        Bundle args = new Bundle();
        args.putString("date", date);;
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate so the value comes back from the saved arguments when the fragment
            // is recreated.
            backupDate = getArguments().getString("date");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        TextView titleText = (TextView)view.findViewById(R.id.title);
        titleText.setText(R.string.backup_data_to_google_drive);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch order matters: a finished upload only closes the dialog, a missing
                // account goes to sign-in first, and only then is an upload started.
                if (backupDone) {
                    dismiss();
                }
                else if (account == null) {
                    GoogleSignInHelper.signIn(getActivity());
                }
                else if (backupDate == null) {
                    startDriveBackup();
                }
                else {
                    String msg = String.format(getString(R.string.msg_backup_date_will_be_replaced), backupDate);

                    UiUtils.createConfirmDialog(getActivity(), msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startDriveBackup();
                        }
                    }).show();
                }
            }
        });

        return view;
    }

    public void startDriveBackup() {
        updateState(DriveState.BACKUP_START, null);

        // Kept in the base field so onDestroy can unsubscribe if the dialog goes away during the
        // upload.
        subscription = DriveHelper.backupToDrive(driveService, getActivity(), realm, new Callback<Void, Exception>() {
            @Override
            public void onFailure(int errorCode, Exception e) {
                logEvent("backup", "error");
                updateState(DriveState.ERROR_BACKUP_FAILED, null);
            }

            @Override
            public void onSuccess(Void nothing) {
                backupDone = true;
                logEvent("backup", "success");
                updateState(DriveState.BACKUP_DONE, null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after the base onResume has reread the account, so a sign-in finished elsewhere
        // shows the account email as connected here.
        if (account != null) {
            updateState(DriveSyncDialogBase.DriveState.CONNECTED_BACKUP, account.getEmail());
        }
    }
}
