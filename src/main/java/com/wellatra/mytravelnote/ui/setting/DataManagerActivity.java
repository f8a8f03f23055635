/*
 * Screen for backing up, restoring and exporting plan data. On creation it shows the signed-in
 * Google account, or starts sign-in if there is none. Every account change goes through
 * updateAccount, which builds the Drive service and then looks up when the Drive backup file was
 * last modified. Clicks are routed through onClick to helpers that open backup, restore, recovery
 * or export dialogs, and fragment tags stop a second copy of an open dialog from appearing. The
 * Drive service and the last found backup date are state shared by these steps, and the date is
 * handed to the Drive backup dialog.
 */
package com.wellatra.mytravelnote.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.BaseActivity;

import app.auth.GoogleSignInHelper;
import app.backup.BackupDriveDialog;
import app.backup.BackupRestoreDialog;
import app.backup.DriveRestoreDialog;
import app.backup2.BackupFileUtil;
import app.backup2.DriveHelper;
import app.base.ExportDialog;
import app.callback.Callback;
import app.data.AppConfig;
import app.model.PlanData;
import app.util.LicenseChecker;
import app.util.PlanUtils;
import app.util.UiUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.wellatra.mytravelnote.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataManagerActivity extends BaseActivity implements View.OnClickListener {

    private long planId;
    /**
     * The service is set when a non-null account first arrives and is cleared on sign-out.
     * loadBackupInfo does nothing while it is null.
     */
    private Drive driveService;
    private TextView accountText;
    private TextView accountButton;
    private TextView backupDateText;
    /**
     * Holds the formatted modification time of the Drive backup file. It stays null until a lookup
     * succeeds and is passed to the Drive backup dialog.
     */
    private String backupDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_data_manager);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.manage_data);
        }

        // A value of 0 means no plan was passed. That hides the export row and its title, and it
        // also makes an export click do nothing.
        planId = getIntent().getLongExtra("planId", 0L);

        if(planId == 0L){
            findViewById(R.id.sett_export).setVisibility(View.GONE);
            findViewById(R.id.sett_export_title).setVisibility(View.GONE);
        }
        accountText = findViewById(R.id.sett_account_text);
        accountButton = findViewById(R.id.sett_account_button);

        accountButton.setOnClickListener(this);
        findViewById(R.id.sett_backup_date).setOnClickListener(this);
        findViewById(R.id.sett_backup_gdrive).setOnClickListener(this);
        findViewById(R.id.sett_restore_gdrive).setOnClickListener(this);
        findViewById(R.id.sett_backup_file).setOnClickListener(this);
        findViewById(R.id.sett_restore_file).setOnClickListener(this);
        findViewById(R.id.sett_recovery).setOnClickListener(this);
        findViewById(R.id.sett_export).setOnClickListener(this);

        // Below API 19 the file backup and restore rows are hidden. The matching dialog helpers
        // repeat the same version check.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            findViewById(R.id.sett_backup_file).setVisibility(View.GONE);
            findViewById(R.id.sett_restore_file).setVisibility(View.GONE);
        }

        backupDateText = findViewById(R.id.sett_backup_date_text);

        // signed in account が存在していない場合サインインを求める.
        GoogleSignInAccount account = GoogleSignInHelper.getSignedInAccount(this);
        // updateAccount runs first so the labels show the current account, or the logged-out
        // defaults, before any sign-in UI appears. When there is an account, it also starts the
        // backup lookup.
        updateAccount(account);
        if (account == null) {
            GoogleSignInHelper.signIn(this);
        }

        LicenseChecker.verifyLicense(this);
        setStatusBarColor(R.color.statusbar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 8000 is handled. On RESULT_OK the account is read again from the
        // sign-in helper rather than from the result intent, which refreshes the labels and the
        // Drive lookup. Any other result leaves the screen as it was.
        switch (requestCode) {
            case 8000:
                if (resultCode == RESULT_OK) {
                    GoogleSignInAccount account = GoogleSignInHelper.getSignedInAccount(this);
                    updateAccount(account);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sett_account_button:
                // With no account the button starts sign-in. Otherwise the labels and the Drive
                // service are reset first, and then the account is signed out.
                if (GoogleSignInHelper.getSignedInAccount(this) == null) {
                    GoogleSignInHelper.signIn(this);
                } else {
                    updateAccount(null);
                    GoogleSignInHelper.signOut(this);
                }
                break;
            case R.id.sett_backup_gdrive:
                showGdriveBackupDialog();
                break;
            case R.id.sett_restore_gdrive:
                showGdriveRestoreDialog();
                break;
            case R.id.sett_backup_file:
                showFileBackupDialog();
                break;
            case R.id.sett_restore_file:
                showFileRestoreDialog();
                break;
            case R.id.sett_recovery:
                showRecoveryDialog();
                break;
            case R.id.sett_export:
                // The check is repeated here even though the export row is hidden when planId is
                // 0.
                if(planId != 0L){showExportDialog();}
                break;
        }
    }

    private boolean hasData() {
        // Every PlanData in the activity's realm is loaded just to test whether at least one
        // exists. Drive backup is refused when this returns false.
        return realm.where(PlanData.class).findAll().size() > 0;
    }


    private void showExportDialog() {
        FragmentManager fm = getSupportFragmentManager();
        ExportDialog dialog = ExportDialog.newInstance(planId);
        dialog.show(fm, "export");
    }

    private void showFileBackupDialog() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FragmentManager fm = getSupportFragmentManager();
            // Backup and restore share the tag "file_backup", so while either dialog is open,
            // neither can be opened again.
            Fragment prev = fm.findFragmentByTag("file_backup");
            if (prev == null) {
                BackupRestoreDialog dialog = BackupRestoreDialog.newInstance(BackupRestoreDialog.modeBackup);
                dialog.show(fm, "file_backup");
            }
        }
    }

    private void showFileRestoreDialog() {
        // File restore replaces the current data, so its dialog opens only after this warning is
        // confirmed.
        final AlertDialog.Builder fileRestoreDialog = UiUtils.createConfirmDialog(this, getString(R.string.warning_if_you_do_this_you_lost_current_data), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    FragmentManager fm = getSupportFragmentManager();
                    Fragment prev = fm.findFragmentByTag("file_backup");
                    if (prev == null) {
                        BackupRestoreDialog dialog2 = BackupRestoreDialog.newInstance(BackupRestoreDialog.modeRestore);
                        dialog2.show(fm, "file_backup");
                    }
                }
            }
        });
        fileRestoreDialog.show();
    }

    private void showRecoveryDialog() {
        String dateStr = null;
        // The recovery source is a file named "stas" in the app's storage directory. Whether it
        // exists decides if a recovery confirmation is built at all.
        File dbRecoveryFile = new File(AppConfig.getInstance().getStorageDir(), "stas");
        AlertDialog.Builder recoveryDialog = null;

        if (dbRecoveryFile.exists()) {
            Date date = new Date(dbRecoveryFile.lastModified());
            // The file's last-modified time, formatted with the app's date-time format, is
            // inserted into the replace-all warning.
            SimpleDateFormat dateFormat = PlanUtils.getDateTimeFormat(this, 0);
            dateStr = dateFormat.format(date);
            recoveryDialog = UiUtils.createConfirmDialog(this, String.format(getString(R.string.warning_all_data_will_be_replaced), dateStr),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Restores from the local "stas" file only: no archive is extracted.
                    boolean result = BackupFileUtil.restoreData(realm.getPath(), null, "stas", false, false);
                    if (result) {
                        UiUtils.showToast(DataManagerActivity.this, getString(R.string.restore_completed), true);
                        // After a successful restore, every activity in the task is finished, so
                        // no screen goes on showing data from before the restore.
                        finishAffinity();
                    } else {
                        UiUtils.showToast(DataManagerActivity.this, getString(R.string.recovery_file_fail), true);
                    }
                }
            });
        }

        // The builder is copied into a final local so the anonymous listener can read it. Null
        // means no recovery file was found.
        final AlertDialog.Builder finalRecoveryDialog = recoveryDialog;
        // The flow has two steps. The instruction dialog comes first, and confirming it shows
        // either the recovery confirmation or, when there is no file, a toast.
        AlertDialog.Builder instructionDialog = UiUtils.createConfirmDialog(this, getString(R.string.restoring_data_if_you_uninstall_this_app_by_mistake), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finalRecoveryDialog != null) {
                    finalRecoveryDialog.show();
                } else {
                    UiUtils.showToast(DataManagerActivity.this, getString(R.string.there_is_not_db), true);
                }
            }
        });

        instructionDialog.show();
    }

    private void showGdriveBackupDialog() {
        // Drive backup is offered only when at least one plan exists; otherwise a warning toast is
        // shown.
        boolean hasData = hasData();
        if (hasData) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment prev = fm.findFragmentByTag("gdrive_backup");
            if (prev == null) {
                // backupDate is still null if the Drive lookup has not finished or found no file.
                BackupDriveDialog dialog = BackupDriveDialog.newInstance(backupDate);
                dialog.show(fm, "gdrive_backup");
            }
        } else {
            UiUtils.showToast(this, getString(R.string.warning_no_data_to_backup), true);
        }

    }

    private void showGdriveRestoreDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // This uses the same "gdrive_backup" tag as the backup dialog, so while either Drive
        // dialog is open, no second one opens.
        Fragment prev = fm.findFragmentByTag("gdrive_backup");
        if (prev == null) {
            // The restore dialog is created here but shown only after the data-loss warning is
            // confirmed.
            DriveRestoreDialog dialog = DriveRestoreDialog.newInstance();
            final AlertDialog.Builder backupRestoreConfirmDialog = UiUtils.createConfirmDialog(DataManagerActivity.this, getString(R.string.warning_if_you_do_this_you_lost_current_data), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.show(fm, "gdrive_backup");
                }
            });
            backupRestoreConfirmDialog.show();
        }
    }

    /**
     * A null account resets the labels and drops the Drive service.
     */
    private void updateAccount(GoogleSignInAccount account) {
        if (account == null) {
            accountText.setText(getString(R.string.drive_account));
            accountButton.setText(getString(R.string.login));
            driveService = null;
        } else {
            accountText.setText(account.getEmail());
            accountButton.setText(getString(R.string.logout));
            // The service is built once per sign-in and reused by later non-null calls. Only a
            // null account clears it.
            if (driveService == null) {
                driveService = DriveHelper.createDriveService(this, account);
            }
            // Each non-null update refreshes the backup date shown for the account.
            loadBackupInfo();
        }
    }

    private void loadBackupInfo() {
        if (driveService != null) {
            // This searches Drive for "savetrip.data". Both callbacks post their view updates with
            // runOnUiThread, so the views are changed on the UI thread whichever thread calls
            // back.
            DriveHelper.findFile(driveService, this, "savetrip.data", new Callback<com.google.api.services.drive.model.File, String>() {
                @Override
                public void onFailure(int code, String codeMessage) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed lookup shows the warning color and message but leaves
                            // backupDate unchanged.
                            backupDateText.setTextColor(getResources().getColor(R.color.budget_warning));
                            backupDateText.setText(getString(R.string.can_not_find_backup_data));
                        }
                    });
                }

                @Override
                public void onSuccess(final com.google.api.services.drive.model.File file) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DateTime dateTime = file.getModifiedTime();
                            // The Drive DateTime value is milliseconds since the epoch. It is
                            // wrapped in a Date and formatted with the app's date-time format.
                            Date date = new Date(dateTime.getValue());
                            SimpleDateFormat df = PlanUtils.getDateTimeFormat(getApplicationContext(), 0);
                            backupDate = df.format(date);
                            backupDateText.setTextColor(getResources().getColor(R.color.colorAccent));
                            backupDateText.setText(backupDate);
                        }
                    });
                }
            });
        }
    }

    public static void start(Activity activity, long planId) {
        // The screen starts only when the caller already holds write-external-storage permission.
        // Otherwise a toast is shown and nothing is launched.
        if (PlanUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent();
            intent.setClass(activity, DataManagerActivity.class);
            intent.putExtra("planId", planId);
            activity.startActivity (intent);
        } else {
            UiUtils.showToast(activity, activity.getString(R.string.warning_no_permission_msg), true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish closes this screen before the up navigation is passed on to the superclass.
        finish();
        return super.onSupportNavigateUp();
    }
}
