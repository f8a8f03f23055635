/*
 * Provides the shared base for the Drive backup and restore dialogs. It inflates the Drive layout
 * and tracks the signed-in account and a Drive service. Through updateState it maps each
 * DriveState to the status text and color, the button label and enabled state, the progress bar
 * and cancelability. Subclasses set the action button's listener and call updateState as their
 * work moves on. onResume rereads the account each time and builds the Drive service when it is
 * missing, and onDestroy unsubscribes any job kept in subscription.
 */
package app.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.drive.Drive;
import com.wellatra.mytravelnote.R;

import rx.Subscription;

import app.auth.GoogleSignInHelper;
import app.backup2.DriveHelper;
import app.util.PlanUtils;
import app.util.UiUtils;
import app.ui.BaseDialogFragment;

public class DriveSyncDialogBase extends BaseDialogFragment<Void> {
    /**
     * Created in onResume the first time an account is present; it stays null while signed out.
     */
    protected Drive driveService;
    protected GoogleSignInAccount account;
    /**
     * Set by subclasses when their Drive job succeeds; their click handlers then close instead of
     * repeating the work.
     */
    protected boolean backupDone;
    protected Subscription subscription;

    protected Button actionButton;
    protected ProgressBar progressBar;
    protected TextView statusView;

    protected void logEvent(String category, String action) {
        PlanUtils.sendEventWithLabel("GDBackup", category, action);
    }

    /**
     * Each constant holds, in order, the status string, its color, the button label, whether the
     * button is enabled, whether the dialog can be canceled, and whether the progress bar shows.
     */
    protected enum DriveState {
        DISCONNECTED(R.string.disconnected_to_google_drive, R.color.default_text_color,
                R.string.login, true, true, false),
        CONNECTED_BACKUP(R.string.connected_to_google_drive, R.color.default_text_color,
                R.string.back_up, true, true, false),
        CONNECTED_RESTORE(R.string.connected_to_google_drive, R.color.default_text_color,
                R.string.restore, true, true, false),

        /**
         * Busy states disable the button, block canceling and show the progress bar.
         */
        FILE_FOUNDING(R.string.find_backup_data, R.color.default_text_color,
                R.string.restore, false, false, true),
        FILE_FOUNDED(R.string.warning_all_data_will_be_replaced, R.color.budget_warning,
                R.string.restore, true, true, false),

        BACKUP_START(R.string.data_is_being_uploading, R.color.default_text_color,
                R.string.back_up, false, false, true),
        BACKUP_DONE(R.string.backup_completed, R.color.default_text_color,
                R.string.DONE, true, true, false),
        RESTORE_START(R.string.data_is_being_downloding, R.color.default_text_color,
                R.string.restore, false, false, true),
        /**
         * After a restore the dialog cannot be canceled, so the enabled action button is the only
         * way out.
         */
        RESTORE_DONE(R.string.restore_completed, R.color.default_text_color,
                R.string.app_finish, true, false, false),

        /**
         * After a failed search or download the button is disabled, but the dialog can still be
         * canceled.
         */
        ERROR_FILE_NOT_FOUND(R.string.can_not_find_backup_data , R.color.default_text_color,
                R.string.restore, false, true, false),
        ERROR_BACKUP_FAILED(R.string.uploading_fail, R.color.default_text_color,
                R.string.back_up, true, true, false),
        ERROR_RESTORE_FAILED(R.string.downloading_fail, R.color.default_text_color,
                R.string.restore, false, true, false);

        public final int messageRes;
        public final int colorRes;
        public final int buttonTextRes;
        public final boolean buttonEnabled;
        public final boolean cancelable;
        public final boolean progressVisible;

        DriveState(int messageRes, int colorRes, int buttonTextRes, boolean buttonEnabled, boolean cancelable, boolean progressVisible) {
            this.messageRes = messageRes;
            this.colorRes = colorRes;
            this.buttonTextRes = buttonTextRes;
            this.buttonEnabled = buttonEnabled;
            this.cancelable = cancelable;
            this.progressVisible = progressVisible;
        }
    }

    /**
     * Does nothing while the fragment is not attached, so callbacks arriving after the dialog is
     * gone are dropped. With a message, the state's string is used as a format with that one
     * argument, such as the account email for CONNECTED_BACKUP. With null, the string resource is
     * shown as it is.
     */
    protected void updateState(DriveState state, String message) {
        if (isAdded()) {
            if (message == null) {
                UiUtils.setTextAndColor(statusView, state.messageRes, getResources().getColor(state.colorRes));
            } else {
                String stringText = String.format(getString(state.messageRes), message);
                UiUtils.setTextAndColorString(statusView, stringText, getResources().getColor(state.colorRes));
            }
            if (state.buttonEnabled) {
                UiUtils.enableText(actionButton);
            } else {
                UiUtils.disableText(actionButton);
            }

            actionButton.setText(state.buttonTextRes);
            progressBar.setVisibility(state.progressVisible ? View.VISIBLE : View.INVISIBLE);

            setCancelable(state.cancelable);
        }
    }

    public DriveSyncDialogBase() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_dialog_backup_gdrive, container);

        statusView = (TextView)view.findViewById(R.id.status);
        progressBar = (ProgressBar)view.findViewById(R.id.progress);
        actionButton = (Button)view.findViewById(R.id.backup_button);

        // Touches outside never close the dialog; canceling otherwise follows each state's
        // cancelable flag.
        getDialog().setCanceledOnTouchOutside(false);

        account = GoogleSignInHelper.getSignedInAccount(getActivity());
        // With no account, sign-in starts at once and the button retries it; both subclasses
        // replace this listener after calling this method.
        if (account == null) {
            GoogleSignInHelper.signIn(getActivity());

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleSignInHelper.signIn(getActivity());
                }
            });
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops the job's callbacks from reaching a destroyed dialog.
        if (subscription != null) {
            PlanUtils.logDebug("job unsubscribe");
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reread on every resume, so a sign-in finished while the dialog was paused is picked up.
        account = GoogleSignInHelper.getSignedInAccount(getActivity());
        if (account == null) {
            updateState(DriveState.DISCONNECTED, null);
        }
        else if (driveService == null) {
            driveService = DriveHelper.createDriveService(getContext(), account);
        }
    }
}
