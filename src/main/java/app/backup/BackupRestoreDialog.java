/*
 * Runs a local file backup or restore in one dialog, chosen by the mode argument. In backup mode
 * it shows a generated file name and asks for confirmation. It then subscribes to BackupHelper's
 * write observable and shows the saved location or a failure. In restore mode it confirms, opens
 * the system file picker, and passes the picked URI and the realm's file path to BackupHelper's
 * restore observable. Both flows share two buttons, a status line and a progress bar, and block
 * canceling while work runs.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.wellatra.mytravelnote.R;

import rx.Subscriber;

import java.io.File;

import app.backup2.BackupFileUtil;
import app.backup2.BackupHelper;
import app.ui.BaseDialogFragment;
import app.util.PlanUtils;

public class BackupRestoreDialog extends BaseDialogFragment<Void> {

    // dialog modes; modeRestore is also the request code of the file picker
    public static int modeBackup = 1;
    public static int modeRestore = 2;

    private ProgressBar progressBar;
    private Button positiveButton;
    private Button negativeButton;
    private TextView titleView;
    private TextView statusView;

    /**
     * Holds modeBackup or modeRestore from the arguments; any other value takes the restore branch
     * in onCreateView.
     */
    private int mode;

    public BackupRestoreDialog() {
    }

    /**
     * Stores the mode under the "mode" key so it survives fragment recreation.
     */
    public static BackupRestoreDialog newInstance(int mode) {
        BackupRestoreDialog frag = new BackupRestoreDialog();
        Bundle args = new Bundle();
        args.putInt("mode", mode);;
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getInt("mode");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base result is not used; the dialog inflates its own file backup layout into the
        // container.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_dialog_file_backup, container);
        positiveButton = (Button)view.findViewById(R.id.button1);
        negativeButton = (Button)view.findViewById(R.id.button2);
        progressBar = (ProgressBar)view.findViewById(R.id.progress);
        titleView = (TextView)view.findViewById(R.id.title);
        statusView = (TextView)view.findViewById(R.id.status);

        // Neither mode does any work yet: backup shows its confirmation at once, and restore shows
        // its own before the picker.
        if (mode == modeBackup) {
            setTitleText(getString(R.string.backup_data_to_file));
            startBackup();
        } else {
            setTitleText(getString(R.string.restore_data_from_file));
            showRestoreConfirm();
        }

        return view;
    }

    /**
     * Shows the generated file name and waits for Yes; only that click writes anything. Returns
     * true in every case.
     */
    private boolean startBackup() {
        String backupFileName = BackupHelper.createBackupFileName();
        setStatus(String.format(getString(R.string.save_backup_file), backupFileName));
        progressBar.setVisibility(View.INVISIBLE);

        setButton(1, getString(R.string.yes), true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                // Once writing starts the dialog cannot be canceled, and neither backup outcome
                // turns canceling back on, so the positive button's dismiss closes it.
                setCancelable(false);
                setStatus(getString(R.string.data_is_being_saving));
                // Relabeled and disabled with no new listener, so the old Yes listener stays
                // attached but cannot fire while the button is disabled.
                setButton(1, getString(R.string.discard), false, null);
                negativeButton.setVisibility(View.GONE);

                // Gets a file from BackupFileUtil for the realm under the name savetrip.db;
                // showSuccess deletes it after a successful write.
                final File backupFile = BackupFileUtil.createBackupFile(realm, "savetrip.db");
                // The observable emits the saved location as a string; an empty string, null or an
                // error signal all end in showFailure.
                BackupHelper.backupToFileObservable(backupFileName).subscribe(new Subscriber<String>() {
                    // The application context is taken when the subscriber is built, so the toasts
                    // in the callbacks do not depend on the activity later.
                    Context context = getActivity().getApplicationContext();

                    @Override
                    public void onNext(String backupFile) {
                        PlanUtils.showDebugToast(context, "write backup success:" + backupFile);
                        if (TextUtils.isEmpty(backupFile)) {
                            showFailure(null);
                        } else {
                            showSuccess(backupFile);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showFailure(e);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    private void showFailure(Throwable e) {
                        progressBar.setVisibility(View.INVISIBLE);

                        if (e != null) {
                            PlanUtils.logErrorEvent("backup write fail" + e.getMessage());
                            PlanUtils.showDebugToast(context, "write backup fail:" + e.getMessage());
                        }
                        setStatus(getString(R.string.backup_file_fail));
                        // Null text keeps the current label; the button is re-enabled with a
                        // listener that only closes the dialog.
                        setButton(1, null, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismiss();
                            }
                        });
                    }

                    private void showSuccess(String savedFile) {
                        progressBar.setVisibility(View.INVISIBLE);
                        backupFile.delete();

                        // The format takes two arguments: the generated file name first, then the
                        // location reported by the observable.
                        String message = String.format(getString(R.string.save_backup_file_complete), backupFileName, savedFile);
                        setStatus(message);
                        setButton(1, null, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismiss();
                            }
                        });
                    }
                });
            }
        });
        setButton(2, getString(R.string.no), true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return true;
    }

    /**
     * Accepts any openable file of any type; the result comes back to onActivityResult with
     * modeRestore as the request code.
     */
    private void openFilePicker() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);

        i.setType("*/*"); //all files

        startActivityForResult(i, modeRestore);
    }

    /**
     * Only Yes leads on to the picker, and nothing is restored until a file is picked. Returns
     * true in every case.
     */
    private boolean showRestoreConfirm() {
        setStatus(getString(R.string.load_backup_file));
        progressBar.setVisibility(View.INVISIBLE);

        setButton(1, getString(R.string.yes), true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilePicker();
            }
        });
        setButton(2, getString(R.string.no), true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return true;
    }

    /**
     * A buttonId of 1 picks the positive button and any other value the negative one. Empty or
     * null text keeps the label and a null listener keeps the old one, while every call sets the
     * enabled state and the accent or grey text color.
     */
    public void setButton(int buttonId, String text, boolean enabled, View.OnClickListener listener) {
        Button button = buttonId == 1 ? positiveButton : negativeButton;
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        if (listener != null) {
            button.setOnClickListener(listener);
        }
        button.setEnabled(enabled);
        button.setTextColor(getResources().getColor(enabled ? R.color.colorAccent : R.color.darkgrey));
    }

    public void setStatus(String status) {
        statusView.setText(status);
    }
    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // A canceled picker or another request code does nothing, leaving the confirm screen as it
        // was.
        if (requestCode == modeRestore && resultCode == Activity.RESULT_OK) {
            setCancelable(false);

            setStatus(getString(R.string.data_is_being_loading));
            progressBar.setVisibility(View.VISIBLE);
            setButton(1, getString(R.string.discard), false, null);
            // Uses INVISIBLE, unlike GONE in the backup flow, so the negative button keeps its
            // space in the layout.
            negativeButton.setVisibility(View.INVISIBLE);

            // Planning mode is turned off before the result is known, so it stays off even when
            // the restore fails.
            PlanUtils.setPlanningMode(getContext(), false);

            Subscriber<Boolean> subscriber = new Subscriber<Boolean>() {

                @Override
                public void onNext(Boolean aBoolean) {
                    // True means the restore completed; false and errors both end in the failure
                    // screen, which allows canceling again.
                    if (aBoolean) {
                        showCompletion();
                    } else {
                        showFailure(null);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    showFailure(e);
                }

                @Override
                public void onCompleted() {
                }

                private void showFailure(Throwable e) {
                    progressBar.setVisibility(View.INVISIBLE);

                    setStatus(getString(R.string.restore_file_fail));
                    setButton(1, null, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    });

                    setCancelable(true);
                }

                private void showCompletion() {
                    progressBar.setVisibility(View.INVISIBLE);

                    setStatus(getString(R.string.restore_completed));
                    setButton(1, getString(R.string.app_finish), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // After a restore the button closes every activity of the task through
                            // finishAffinity, not just the dialog.
                            getActivity().finishAffinity();
                        }
                    });

                    setCancelable(true);
                }
            };

            // The restore target is the open realm's file path, with the picked document's URI as
            // the source.
            String realmPath = realm.getPath();
            BackupHelper.restoreFromUri(realmPath, resultData.getData(), getContext())
                    .subscribe(subscriber);
        }
    }
}
