/*
 * Checks that the diary list's PDF header button writes a PDF into the public Documents folder and
 * reports its name and folder in the progress dialog. The test grants the pdf-export purchase and
 * stores the trip, country and diary fragment in preferences before PlanningActivity is built. It
 * then taps the button, confirms and waits for the dialog's positive button to become enabled. The
 * written file is checked for the PDF signature, and the After method refunds the purchase.
 */
package app.base;

import static app.backup.DataScreen.await;
import static app.backup.DataScreen.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import app.backup.DataScreen;
import app.util.PlanUtils;

/** PDF export of a list: the diary's header button writes the list as a PDF and says where. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class PdfExportTest {

    @After
    public void refund() {
        DataScreen.refund("GPA.pdf-export");
    }

    @Test
    public void theDiaryPdfButtonWritesThePdfAndSaysWhere() throws Exception {
        // The Documents folder's parent is made the external storage root, so the public Documents
        // directory lies inside it.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getParentFile().toPath());
        DataScreen.premium("GPA.pdf-export");
        Context context = RuntimeEnvironment.getApplication();
        long planId = DataScreen.trip("Hakone");
        // commit writes the preferences synchronously, before the activity reads them during
        // setup.
        PlanUtils.getPrefsEditor(context).putLong("current_plan_id", planId).putString("current_plan_country", "JP")
                .putString("current_fragment", "diary").commit();
        ActivityController<PlanningActivity> screen = Robolectric.buildActivity(PlanningActivity.class,
                new Intent(context, PlanningActivity.class).putExtra("id", planId)).setup();
        PlanningActivity activity = screen.get();
        // Runs pending main-thread work so the diary fragment is in place before its button is
        // used.
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.headerpdf).performClick();
        confirm();
        // The diary fragment is found by its tag and holds the name of the file it wrote.
        PdfExportFragment diary = (PdfExportFragment) activity.getSupportFragmentManager().findFragmentByTag("diary");
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = progress.findViewById(android.R.id.message);
        // Polls until the dialog's positive button is enabled, which the test takes as the end of
        // writing.
        await(() -> progress.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // The message must name both the file and the Documents folder.
        assertEquals(activity.getString(R.string.pdf_is_saved, diary.pdfFileName, Environment.DIRECTORY_DOCUMENTS), message.getText().toString());
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), diary.pdfFileName);
        assertTrue(diary.pdfFileName.startsWith("savetrip_diary_"));
        // Reads the file back and checks the %PDF signature every PDF begins with.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
        // leaves the event bus (it is static) as the screen does when the user leaves it
        screen.pause().stop().destroy();
    }
}
