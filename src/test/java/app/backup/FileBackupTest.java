/*
 * Drives the Data manager screen through Robolectric to check file backups end to end: trips and
 * an attachment are created, backed up to a zip in the default backup folder, wiped, and restored
 * through a simulated document picker. The shared restore helper taps the restore entry, confirms,
 * presses the dialog's first button and answers the GET_CONTENT intent with the chosen file. It
 * then waits until the dialog shows either success (the button reads the finish label) or the
 * failure status, and returns the status text. The tests rely on DataScreen helpers for clicks,
 * confirmation prompts and polling, and on the storage directory from AppConfig.
 */
package app.backup;

import static app.backup.DataScreen.await;
import static app.backup.DataScreen.click;
import static app.backup.DataScreen.confirm;
import static app.backup.DataScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;
import com.wellatra.mytravelnote.ui.setting.DataManagerActivity;

import net.lingala.zip4j.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import app.backup2.BackupHelper;
import app.data.AppConfig;

/** Back up to a file, restore from it, and recover from the automatic copy, all from the Data manager screen. */
@RunWith(RobolectricTestRunner.class)
public class FileBackupTest {

    /**
     * Returns whatever status the dialog ends on, so one helper serves both a successful restore
     * and a refused file; the wait accepts either outcome.
     */
    private static String restore(DataManagerActivity activity, File picked) throws Exception {
        click(activity, R.id.sett_restore_file);
        // Accepts the prompt raised by the restore entry before the dialog is looked up by its
        // fragment tag.
        confirm();
        BackupRestoreDialog dialog = DataScreen.dialog(activity, "file_backup");
        click(dialog, R.id.button1);
        Intent picker = DataScreen.started(activity, Intent.ACTION_GET_CONTENT);
        // Answers the picker as the system would, with RESULT_OK and a file URI for the chosen
        // file, which hands control back to the dialog's result handling.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await(() -> text(dialog, R.id.button1).equals(activity.getString(R.string.app_finish))
                || text(dialog, R.id.status).equals(activity.getString(R.string.restore_file_fail)));
        return text(dialog, R.id.status);
    }

    @Test
    public void aBackupRestoredGivesBackTheSameTripsAndAttachments() throws Exception {
        // The first trip's id names the attachment folder, so the photo lands at the storage dir
        // plus planId/photo.jpg and must reappear there after the restore.
        long planId = DataScreen.trip("Osaka");
        DataScreen.trip("Sapporo");
        File photo = new File(AppConfig.getInstance().getStorageDir(), planId + "/photo.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The default backup folder is created up front so the backup has somewhere to write.
        new File(BackupHelper.defaultBackupDir).mkdirs();
        DataManagerActivity activity = DataScreen.open(0);

        click(activity, R.id.sett_backup_file);
        BackupRestoreDialog backup = DataScreen.dialog(activity, "file_backup");
        // The status text contains the proposed file name; the regex keeps only the part shaped
        // like SaveTrip, six digits, an underscore, four digits and .data, e.g. a status
        // mentioning SaveTrip123456_7890.data yields just that name.
        String name = text(backup, R.id.status).replaceAll(".*(SaveTrip\\d{6}_\\d{4}\\.data).*", "$1");
        click(backup, R.id.button1);
        File zip = new File(BackupHelper.defaultBackupDir, name);
        // Success is judged by the exact completion message built from the file name and the zip's
        // full path.
        await(() -> text(backup, R.id.status).equals(activity.getString(R.string.save_backup_file_complete, name, zip.getPath())));
        ZipFile archive = new ZipFile(zip);
        // The archive must hold the database and the attachment under the SaveTrip/ prefix,
        // mirroring the storage layout.
        assertTrue(archive.getFileHeader("SaveTrip/savetrip.db") != null);
        assertTrue(archive.getFileHeader("SaveTrip/" + planId + "/photo.jpg") != null);
        click(backup, R.id.button1);

        // Trips and the photo are removed so that only the restore can bring them back.
        DataScreen.deleteAllTrips();
        photo.delete();
        assertEquals(activity.getString(R.string.restore_completed), restore(activity, zip));
        assertEquals(Arrays.asList("Osaka", "Sapporo"), DataScreen.titles());
        assertTrue(photo.exists());
    }

    @Test
    public void aFileThatIsNotABackupIsRefused() throws Exception {
        // One trip exists beforehand so the test can show that a refused file leaves the data
        // untouched.
        DataScreen.trip("Osaka");
        File text = new File(AppConfig.getInstance().getStorageDir(), "notes.txt");
        Files.write(text.toPath(), "not a backup".getBytes());
        DataManagerActivity activity = DataScreen.open(0);

        assertEquals(activity.getString(R.string.restore_file_fail), restore(activity, text));
        assertEquals(Collections.singletonList("Osaka"), DataScreen.titles());
    }

    @Test
    public void recoveryBringsBackTheAutomaticCopy() throws Exception {
        long planId = DataScreen.trip("Nara");
        // leaving the planning screen keeps the automatic copy
        Robolectric.buildActivity(PlanningActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlanningActivity.class)
                .putExtra("id", planId)).setup().destroy();
        // The trips are wiped only after the planning screen was destroyed, so recovery is the
        // only way the trip can come back.
        DataScreen.deleteAllTrips();
        DataManagerActivity activity = DataScreen.open(0);

        // Recovery asks twice and both prompts are accepted; success is reported as a toast and
        // the Data manager screen closes itself.
        click(activity, R.id.sett_recovery);
        confirm();
        confirm();
        assertEquals(activity.getString(R.string.restore_completed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Collections.singletonList("Nara"), DataScreen.titles());
    }
}
