package app.backup2;

import static app.backup.DataScreen.await;
import static app.backup.DataScreen.click;
import static app.backup.DataScreen.confirm;
import static app.backup.DataScreen.text;
import static org.junit.Assert.assertEquals;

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

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import app.backup.DataScreen;
import driveserver.DriveServer;

/** Back up to Google Drive and restore from it, through the local Drive replacement. */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {
    private DriveServer server;

    @Before
    public void startDrive() throws Exception {
        server = DriveServer.start(0, new File(RuntimeEnvironment.getApplication().getCacheDir(), "drive"));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("remote_drive_server", (Object) server.url()));
    }

    @After
    public void stopDrive() {
        server.stop();
    }

    @Test
    public void aDriveBackupRestoredGivesBackTheSameTrips() throws Exception {
        DataScreen.trip("Porto");
        DataScreen.trip("Lisbon");
        DataManagerActivity activity = GoogleAccountTest.signIn(0);

        click(activity, R.id.sett_backup_gdrive);
        Fragment backup = DataScreen.dialog(activity, "gdrive_backup");
        click(backup, R.id.backup_button);
        await(() -> text(backup, R.id.status).equals(activity.getString(R.string.backup_completed)));
        click(backup, R.id.backup_button);

        DataScreen.deleteAllTrips();
        click(activity, R.id.sett_restore_gdrive);
        confirm();
        Fragment restore = DataScreen.dialog(activity, "gdrive_backup");
        await(() -> text(restore, R.id.status).startsWith(activity.getString(R.string.warning_all_data_will_be_replaced).split("%")[0]));
        click(restore, R.id.backup_button);
        await(() -> text(restore, R.id.status).equals(activity.getString(R.string.restore_completed)));
        assertEquals(Arrays.asList("Lisbon", "Porto"), DataScreen.titles());
    }
}
