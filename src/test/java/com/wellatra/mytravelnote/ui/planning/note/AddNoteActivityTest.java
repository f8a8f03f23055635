/*
 * Robolectric tests for adding and editing notes through AddNoteActivity. Intents are either
 * captured from PlanningActivity and its FlaotingIconActivity chooser, or built by hand with a
 * plan id, a ContentType as "sourcetype", and a file Uri, a share action or a target_info bundle.
 * Notes are saved by clicking the done button and then read back from Realm as the newest
 * Reminder. Files live in the plan's folder under AppConfig's storage directory. Background work
 * such as thumbnail rendering or page fetching is awaited by sleeping and idling the main looper
 * in a bounded loop.
 */
package com.wellatra.mytravelnote.ui.planning.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.data.AppConfig;
import app.data.ContentType;
import app.model.Reminder;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import io.realm.Realm;
import note.TestTrip;

/** Adding and editing notes: from the notes FAB's chooser, from a file, a camera photo, and shared from other apps. */
@RunWith(RobolectricTestRunner.class)
public class AddNoteActivityTest {

    /**
     * Asks TripShareUtils.nextId for the id the next note would get and steps back one, so it
     * finds the most recently stored note, provided ids are handed out in order.
     */
    private static Reminder lastNote() {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(Reminder.class).equalTo("id", TripShareUtils.nextId(realm, Reminder.class, "id") - 1).findFirst();
    }

    /**
     * Clicking done must finish the screen; this assertion catches a refused save before the note
     * is read back.
     */
    private static Reminder save(AddNoteActivity activity) {
        activity.findViewById(R.id.fab_done).performClick();
        assertTrue(activity.isFinishing());
        return lastNote();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Writes a real 900 by 900 JPEG into the plan's folder so decoding and compression have actual
     * image data; every test file, whatever its extension, holds these same JPEG bytes.
     */
    private static File file(long planId, String name) throws Exception {
        File file = new File(AppConfig.getInstance().getStorageDir() + "/" + planId + "/", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void notesFabChooserOpensATextNoteThatGetsCountryAndCity() {
        long planId = TestTrip.create(0, "JP", "FR");
        // The planning screen opens on its notes page, whose FAB starts the chooser.
        PlanUtils.getPrefsEditor(RuntimeEnvironment.getApplication()).putString("current_fragment", "note").commit();
        PlanningActivity planning = Robolectric.buildActivity(PlanningActivity.class).setup().get();
        planning.findViewById(R.id.fab).performClick();
        // Runs the posted work so the chooser's start is recorded before it is read.
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(planning).getNextStartedActivityForResult().intent;
        assertEquals(FlaotingIconActivity.class.getName(), chooser.getComponent().getClassName());

        FlaotingIconActivity icons = Robolectric.buildActivity(FlaotingIconActivity.class, chooser).setup().get();
        icons.findViewById(R.id.fab_hand_write).performClick();
        ShadowLooper.idleMainLooper();
        // Returning the chooser's result makes the planning screen start AddNoteActivity for a
        // handwritten text note.
        shadowOf(planning).receiveResult(chooser, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
        Intent add = shadowOf(planning).getNextStartedActivityForResult().intent;
        assertEquals(ContentType.TEXT_INPUT, add.getSerializableExtra("sourcetype"));

        AddNoteActivity activity = Robolectric.buildActivity(AddNoteActivity.class, add).setup().get();
        type(activity, R.id.edit_title, "Ramen");
        type(activity, R.id.edit_content, "Miso ramen in Sapporo");
        ((android.widget.LinearLayout) activity.findViewById(R.id.flag_linear)).findViewWithTag("FR").performClick();
        // The fields land in the note as follows: title in getNote, content in getLocation, city
        // in getTitle, the tapped flag's country code in getSubtitle, and the ContentType ordinal
        // in getPriority.
        type(activity, R.id.edit_city, "Paris");
        Reminder note = save(activity);
        assertEquals(planId, note.getPlanId());
        assertEquals("Ramen", note.getNote());
        assertEquals("Miso ramen in Sapporo", note.getLocation());
        assertEquals("Paris", note.getTitle());
        assertEquals("FR", note.getSubtitle());
        assertEquals(ContentType.TEXT_INPUT.ordinal(), note.getPriority());
    }

    /**
     * Attaches one file as an unknown type, saves it, checks that the note's stored file exists in
     * the plan folder, and maps the saved priority back to a ContentType through its ordinal.
     */
    private static ContentType attach(long planId, String name) throws Exception {
        Uri uri = TripShareUtils.getFileUri(RuntimeEnvironment.getApplication(), file(planId, name));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNoteActivity.class)
                .putExtra("id", planId).putExtra("sourcetype", ContentType.ATTACH_UNKNOWN).setData(uri);
        Reminder note = save(Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get());
        assertTrue(new File(AppConfig.getInstance().getStorageDir() + "/" + planId + "/", note.getLocation()).exists());
        return ContentType.values()[note.getPriority()];
    }

    @Test
    public void attachedFileTakesItsTypeFromItsMime() throws Exception {
        // Every file holds the same JPEG data, so each type here can only follow from the file
        // name: xls and xlsx give XLS, doc gives DOC, jpg gives IMG, and the unmatched bin stays
        // UNKNOWN.
        long planId = TestTrip.create(0, "JP");
        assertEquals(ContentType.ATTACH_XLS, attach(planId, "budget.xls"));
        assertEquals(ContentType.ATTACH_XLS, attach(planId, "budget2.xlsx"));
        assertEquals(ContentType.ATTACH_DOC, attach(planId, "letter.doc"));
        assertEquals(ContentType.ATTACH_UNKNOWN, attach(planId, "data.bin"));
        assertEquals(ContentType.ATTACH_IMG, attach(planId, "photo.jpg"));
    }

    @Test
    public void attachmentWithATakenNameNeverOverwritesAnotherNotesFile() throws Exception {
        long planId = TestTrip.create(0, "JP");
        // A file named 2_data.bin already sits in the folder, so the new copy of data.bin must be
        // stored as 3_data.bin instead of replacing it.
        file(planId, "2_data.bin");
        attach(planId, "data.bin");
        assertEquals("3_data.bin", lastNote().getLocation());
    }

    @Test
    public void attachedPdfGetsItsFirstPageAsThumbnail() throws Exception {
        long planId = TestTrip.create(0, "JP");
        File pdf = new File(AppConfig.getInstance().getStorageDir() + "/" + planId + "/", "ticket.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // Smallest PDF with one 400 by 600 page, enough for the renderer to draw a first page.
            out.write("%PDF-1.4\n1 0 obj\n<< /Type /Page /MediaBox [0 0 400 600] >>\nendobj\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNoteActivity.class).putExtra("id", planId)
                .putExtra("sourcetype", ContentType.ATTACH_UNKNOWN).setData(TripShareUtils.getFileUri(RuntimeEnvironment.getApplication(), pdf));
        AddNoteActivity activity = Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get();
        ImageView preview = activity.findViewById(R.id.attachment_preview);
        // The thumbnail is made off the main thread; this polls every 10 ms for up to 300 tries,
        // about three seconds, until the preview holds a bitmap.
        for (int i = 0; i < 300 && !(preview.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The first page is drawn 200 pixels wide.
        assertEquals(200, ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        assertEquals(ContentType.ATTACH_PDF.ordinal(), save(activity).getPriority());

        try (FileOutputStream out = new FileOutputStream(pdf)) { // a PDF without pages can't be rendered
            out.write("%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        }
        java.util.List<Throwable> crashes = new java.util.ArrayList<>();
        // Any exception escaping on this thread during the second render is collected so the check
        // below lists it; the handler is removed again afterwards so later tests are not affected.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        activity = Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get();
        // Gives the background render time to finish before the main looper runs what it posted.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals(java.util.List.of(), crashes);
        // A page that cannot be drawn still leaves the attachment savable as a PDF.
        assertEquals(ContentType.ATTACH_PDF.ordinal(), save(activity).getPriority());
    }

    @Test
    public void cameraResultAfterThePlanningScreenIsRecreatedUsesTheFileTheCameraWrote() throws Exception {
        TestTrip.create(0, "JP");
        PlanUtils.getPrefsEditor(RuntimeEnvironment.getApplication()).putString("current_fragment", "note").commit();
        // The controller is kept so that the same screen can be recreated later.
        org.robolectric.android.controller.ActivityController<PlanningActivity> controller = Robolectric.buildActivity(PlanningActivity.class).setup();
        controller.get().findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // Fakes the chooser picking the camera, which makes the planning screen start the camera
        // with an output Uri.
        shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(FlaotingIconActivity.EXTRA_KEY, R.id.fab_take_camera));
        Uri output = shadowOf(controller.get()).getNextStartedActivityForResult().intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);

        Thread.sleep(1100); // a new file name would differ by its seconds
        // Recreating drops the screen's in-memory state, so the file name has to survive through
        // saved state.
        PlanningActivity planning = controller.recreate().get();
        // Delivers the camera's reply with request code 3001 and no data intent.
        shadowOf(planning).callOnActivityResult(3001, Activity.RESULT_OK, null);
        Intent add = shadowOf(planning).getNextStartedActivityForResult().intent;
        // The note screen must get the name the camera was told to write, not a new name made
        // after recreation.
        assertEquals(output.getLastPathSegment(), add.getBundleExtra("target_info").getString("target_filename"));
    }

    @Test
    public void cameraPhotoIsStoredCompressedWithinTheNoteLimits() throws Exception {
        long planId = TestTrip.create(0, "JP");
        // The 900 by 900 photo the camera would have written; its name and folder go in
        // target_info as the planning screen passes them.
        File photo = file(planId, "JP_1.jpg");
        android.os.Bundle target = new android.os.Bundle();
        target.putString("target_filename", photo.getName());
        target.putString("target_dir", photo.getParent());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNoteActivity.class)
                .putExtra("id", planId).putExtra("sourcetype", ContentType.TAKECAMERA).putExtra("target_info", target);

        Reminder note = save(Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get());
        assertEquals(ContentType.TAKECAMERA.ordinal(), note.getPriority());
        // The camera's original file is removed once the note is saved.
        assertFalse(photo.exists());
        File stored = new File(photo.getParent(), note.getLocation());
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        // Reads only the image size, without decoding the pixels.
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(stored.getPath(), size);
        // A 900 by 900 source must come out within 600 by 400, and the non-zero height shows that
        // the stored file decodes.
        assertTrue(size.outWidth <= 600 && size.outHeight <= 400 && size.outHeight > 0);
    }

    @Test
    public void editChangesTitleCityAndCountryAndTextOnlyForTextNotes() {
        long planId = TestTrip.create(0, "JP", "FR");
        Reminder file = TestTrip.note(planId, "Ticket", "Tokyo", "JP", "ticket.pdf", null, ContentType.ATTACH_PDF.ordinal());
        // The note is opened by noteid; TestTrip.note gives it an id equal to its getCreatedAt
        // value, which the query below also relies on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNoteActivity.class).putExtra("noteid", file.getCreatedAt());
        AddNoteActivity activity = Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get();
        assertEquals("Ticket", ((EditText) activity.findViewById(R.id.edit_title)).getText().toString());
        type(activity, R.id.edit_title, "Train ticket");
        // The content is changed too, but for a PDF note the stored file name must stay.
        type(activity, R.id.edit_content, "other.pdf");
        ((android.widget.LinearLayout) activity.findViewById(R.id.flag_linear)).findViewWithTag("FR").performClick();
        type(activity, R.id.edit_city, "Lyon");
        activity.findViewById(R.id.fab_done).performClick();

        Reminder edited = Realm.getDefaultInstance().where(Reminder.class).equalTo("id", file.getCreatedAt()).findFirst();
        assertEquals("Train ticket", edited.getNote());
        assertEquals("Lyon", edited.getTitle());
        assertEquals("FR", edited.getSubtitle());
        assertEquals("ticket.pdf", edited.getLocation());
    }

    private static AddNoteActivity share(Intent intent) {
        return Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get();
    }

    private static Intent sendText(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void sharedTextLinksRoutesAndPlacesAreParsedByKind() {
        // With no trip yet, shared text has nowhere to go and the screen finishes straight away.
        assertTrue(share(sendText("Before any trip")).isFinishing());
        TestTrip.create(0, "JP");
        Reminder note = save(share(sendText("Pack the passport")));
        assertEquals(ContentType.SHARED_TXT.ordinal(), note.getPriority());
        assertEquals("Pack the passport", note.getLocation());

        note = save(share(sendText("Great hotel https://example.com/h")));
        assertEquals(ContentType.SHARED_URL.ordinal(), note.getPriority());
        // Text containing a link is split: the words before the link, trailing space included,
        // become the note, and the link becomes the location.
        assertEquals("Great hotel ", note.getNote());
        assertEquals("https://example.com/h", note.getLocation());

        // The isRoute extra turns the same kind of link text into a map route note.
        note = save(share(sendText("Route https://example.com/r").putExtra("isRoute", true)));
        assertEquals(ContentType.SHARED_MAP_ROUTE.ordinal(), note.getPriority());

        // A geo: Uri opened with ACTION_VIEW is kept whole as the location.
        note = save(share(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:35.68,139.76"))));
        assertEquals(ContentType.SHARED_GEO.ordinal(), note.getPriority());
        assertEquals("geo:35.68,139.76", note.getLocation());
    }

    @Test
    public void sharedImageIsCopiedIntoThePlan() throws Exception {
        long planId = TestTrip.create(0, "JP");
        Uri uri = TripShareUtils.getFileUri(RuntimeEnvironment.getApplication(), file(planId, "view.jpg"));
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        // The image arrives only as ClipData, so the screen has to read it from there.
        intent.setClipData(ClipData.newRawUri("", uri));

        Reminder note = save(share(intent));
        assertEquals(ContentType.ATTACH_IMG.ordinal(), note.getPriority());
        // The note's text is the shared file's name without its extension, and the file itself is
        // copied into the plan folder.
        assertEquals("view", note.getNote());
        assertTrue(new File(AppConfig.getInstance().getStorageDir() + "/" + planId + "/", note.getLocation()).exists());
    }

    @Test
    public void sharedMapLinkKeepsThePagesImage() throws Exception {
        TestTrip.create(0, "JP");
        // Port 0 lets the system pick a free port; the server answers every path with a page whose
        // image meta tag points back to itself.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        byte[] page = ("<html><head><meta itemprop=\"image\" content=\"" + base + "/map.png\"></head></html>").getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            // isRoute false makes the link a plain map note.
            AddNoteActivity activity = share(sendText("Tower " + base + "/maps/tower").putExtra("isRoute", false));
            ImageView preview = activity.findViewById(R.id.attachment_preview);
            // Polls every 50 ms, up to 100 tries, about five seconds, for the preview to switch to
            // FIT_XY, which happens once the page's image is shown.
            for (int i = 0; i < 100 && preview.getScaleType() != ImageView.ScaleType.FIT_XY; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            Reminder note = save(activity);
            assertEquals(ContentType.SHARED_MAP.ordinal(), note.getPriority());
            // The image address found in the page is kept as the note's category.
            assertEquals(base + "/map.png", note.getCategory());
        } finally {
            // Stopped even when an assertion fails, so the server's thread does not outlive the
            // test.
            server.stop(0);
        }
    }
}
