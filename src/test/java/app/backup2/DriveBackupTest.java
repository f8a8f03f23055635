/*
 * Runs Drive backup and restore against a local DriveServer started for each test in the app's
 * cache folder; its address reaches the app as the remote_drive_server Firebase Remote Config
 * default, so the app's Drive calls go there. The server keeps each account's files in a subfolder
 * named after the URL-encoded address, which the first test reads to age a backup. backUp and
 * openRestore wrap the Data manager taps, and both tests sign in through GoogleAccountTest before
 * using them. One test checks that a backup is seen and restored only by its own account; the
 * other, that recreating the screen while the backup is sought raises no uncaught exception.
 */
package app.backup2;

import static app.backup.DataScreen.await;
import static app.backup.DataScreen.click;
import static app.backup.DataScreen.confirm;
import static app.backup.DataScreen.text;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.setting.DataManagerActivity;
import com.wellatra.mytravelnote.ui.setting.GoogleAccountTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.backup.DataScreen;
import app.backup.DriveRestoreDialog;
import app.util.PlanUtils;
import driveserver.DriveServer;

/** Back up to Google Drive and restore from it, through the local Drive replacement. */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {
    /**
     * Root folder of the server's files, e.g. the subfolder ana%40example.com holds one account's
     * backup.
     */
    private File folder;
    private DriveServer server;

    @Before
    public void startDrive() throws Exception {
        folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "drive");
        // The address handed to Remote Config comes from the running server, so the port chosen at
        // start need not be known in advance.
        server = DriveServer.start(0, folder);
        // The cast to Object is needed because setDefaultsAsync takes a Map of String to Object,
        // while singletonMap would otherwise infer String values.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("remote_drive_server", (Object) server.url()));
    }

    @After
    public void stopDrive() {
        // Stops the server after every test, so the next test's start gets a fresh one.
        server.stop();
    }

    /**
     * Starts a backup, waits for the completion message, then presses the same button a second
     * time once the status reads backup completed.
     */
    private static void backUp(DataManagerActivity activity) throws Exception {
        click(activity, R.id.sett_backup_gdrive);
        Fragment backup = DataScreen.dialog(activity, "gdrive_backup");
        click(backup, R.id.backup_button);
        await(() -> text(backup, R.id.status).equals(activity.getString(R.string.backup_completed)));
        click(backup, R.id.backup_button);
    }

    /**
     * Accepts the restore prompt and returns the restore dialog, which is found under the same
     * gdrive_backup tag as the backup dialog.
     */
    private static Fragment openRestore(DataManagerActivity activity) {
        click(activity, R.id.sett_restore_gdrive);
        confirm();
        return DataScreen.dialog(activity, "gdrive_backup");
    }

    /** Ana backs up, Ben sees none and backs up his own; Ana back sees her backup's date and restores her trips. */
    @Test
    public void aDriveBackupRestoredGivesBackTheSameTripsToItsAccountOnly() throws Exception {
        DataScreen.trip("Porto");
        DataScreen.trip("Lisbon");
        DataManagerActivity ana = GoogleAccountTest.signIn(0, "ana@example.com");
        backUp(ana);
        // her backup is a day old when she comes back
        long anaTime = (System.currentTimeMillis() / 1000 - 86400) * 1000;
        // Every file in the first account's folder is aged, not only the backup itself.
        for (File file : new File(folder, "ana%40example.com").listFiles()) {
            file.setLastModified(anaTime);
        }
        click(ana, R.id.sett_account_button);

        DataManagerActivity ben = GoogleAccountTest.signIn(0, "ben@example.com");
        Fragment restore = openRestore(ben);
        // The second account must not see the first account's backup.
        await(() -> text(restore, R.id.status).equals(ben.getString(R.string.can_not_find_backup_data)));
        ((DialogFragment) restore).dismiss();
        // Dismissing the dialog and idling the looper lets it go before the local trips are
        // replaced.
        ShadowLooper.idleMainLooper();
        DataScreen.deleteAllTrips();
        // A different trip is backed up under the second account, so restoring the first account
        // later shows which backup was fetched.
        DataScreen.trip("Osaka");
        backUp(ben);
        click(ben, R.id.sett_account_button);

        DataManagerActivity back = GoogleAccountTest.signIn(0, "ana@example.com");
        // The expected date is formatted with the same PlanUtils format as the screen, from the
        // aged time.
        String date = PlanUtils.getDateTimeFormat(back, 0).format(new Date(anaTime));
        await(() -> ((TextView) back.findViewById(R.id.sett_backup_date_text)).getText().toString().equals(date));
        Fragment hers = openRestore(back);
        // Only the warning text before its first % placeholder is compared, since the rest is
        // filled in with values.
        await(() -> text(hers, R.id.status).startsWith(back.getString(R.string.warning_all_data_will_be_replaced).split("%")[0]));
        click(hers, R.id.backup_button);
        await(() -> text(hers, R.id.status).equals(back.getString(R.string.restore_completed)));
        // Restored titles match the first account's trips and not the Osaka trip backed up in
        // between.
        assertEquals(Arrays.asList("Lisbon", "Porto"), DataScreen.titles());
    }

    @Test
    public void turningTheScreenWhileTheBackupIsSoughtDoesNotCrash() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // Uncaught exceptions from any thread are collected instead of ending the run, so a crash
        // on a background thread shows up in the assertion below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        DataScreen.trip("Porto");
        DataManagerActivity activity = GoogleAccountTest.signIn(0, "ana@example.com");
        backUp(activity);
        DriveRestoreDialog restore;
        // the Drive stand-in answers one request at a time, so the search waits until the screen has turned
        synchronized (server) {
            restore = (DriveRestoreDialog) openRestore(activity);
            activity.recreate();
            ShadowLooper.idleMainLooper();
        }
        // Waits on the dialog instance opened before recreation until it reports the file found or
        // a crash is recorded, whichever comes first.
        await(() -> restore.fileFound || !crashes.isEmpty());
        assertEquals(Collections.emptyList(), crashes);
    }
}
