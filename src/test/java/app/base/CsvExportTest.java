/*
 * Checks the premium CSV export from the Data manager screen end to end: a premium purchase is
 * recorded, one trip with a photo attachment is created, and the export dialog runs with
 * attachments added. The four result rows are then checked by file name and content. The first
 * row's e-mail button must start a chooser wrapping an ACTION_SEND whose stream is a content URI
 * of the app's FileProvider. The After method refunds the purchase, so later tests start without
 * premium.
 */
package app.base;

import static app.backup.DataScreen.await;
import static app.backup.DataScreen.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.setting.DataManagerActivity;

import net.lingala.zip4j.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.backup.DataScreen;
import app.data.AppConfig;

/** Export of one trip from the Data manager screen: CSV files and the attachments' zip, then sending one. */
@RunWith(RobolectricTestRunner.class)
public class CsvExportTest {

    @After
    public void refund() {
        DataScreen.refund("GPA.csv-export");
    }

    @Test
    public void premiumExportWritesTheFilesAndSendsOneThroughTheFileProvider() throws Exception {
        DataScreen.premium("GPA.csv-export");
        // as on a device, the public Documents folder lies in the external storage the FileProvider shares
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getParentFile().toPath());
        long planId = DataScreen.trip("Kobe");
        File photo = new File(AppConfig.getInstance().getStorageDir(), planId + "/photo.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The screen opens on this trip, so the export covers it.
        DataManagerActivity activity = DataScreen.open(planId);

        click(activity, R.id.sett_export);
        ExportDialog dialog = DataScreen.dialog(activity, "export");
        // day plans, expenses and diary are ticked already
        click(dialog, R.id.attach_check);
        click(dialog, R.id.button1);
        LinearLayout results = dialog.getView().findViewById(R.id.result_container);
        // Four rows means three CSV files plus the attachment zip.
        await(() -> results.getChildCount() == 4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            names.add(((TextView) results.getChildAt(i).findViewById(R.id.filename_text)).getText().toString());
        }
        // Sorting puts the attachment zip first, since attachment sorts before diary, expense and
        // plan.
        Collections.sort(names);
        // Takes the shared suffix from the first name: the last underscore-led run without dots or
        // underscores before an extension, e.g. savetrip_attachment_X1.zip gives _X1, which every
        // other file name must carry too.
        String date = names.get(0).replaceAll(".*(_[^_.]+)\\..*", "$1");
        assertEquals("savetrip_attachment" + date + ".zip, savetrip_diary" + date + ".csv, savetrip_expense" + date + ".csv, savetrip_plan"
                + date + ".csv", String.join(", ", names));
        // exportedFiles maps the shown name to the written file; the zip must keep the attachment
        // under planId/photo.jpg.
        assertTrue(new ZipFile(dialog.exportedFiles.get(names.get(0))).getFileHeader(planId + "/photo.jpg") != null);
        assertTrue(DataScreen.visible(dialog, R.id.button1));

        // The row for the zip, first after sorting, is sent by e-mail.
        results.getChildAt(0).findViewById(R.id.email_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the actual send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI under the app's provider authority, rather than a file URI, is what a
        // receiving app can open.
        assertEquals("content", stream.getScheme());
        assertEquals("com.wellatra.mytravelnote.provider", stream.getAuthority());
    }
}
