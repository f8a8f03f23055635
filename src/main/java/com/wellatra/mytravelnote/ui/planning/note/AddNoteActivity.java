/*
 * Creates or edits a travel note stored as a Reminder in Realm. onCreate fills the form from one
 * of three launch paths: a send or view share intent using the current plan from preferences, an
 * existing note id to edit, or an in-app add request carrying a source type and plan id. The share
 * and attach paths set sourceType, dataUri, cameraFile and sharedData, which saveNewNote later
 * reads to copy files into the plan's storage folder and write the record. Background RxJava work
 * fetches a page's image meta tag or renders a PDF's first page, and puts the result in sharedData
 * for the thumbnail; onDestroy unsubscribes both.
 */
package com.wellatra.mytravelnote.ui.planning.note;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.wellatra.mytravelnote.R;

import app.base.CountryEditActivity;
import app.data.AppConfig;
import app.data.ContentType;
import app.model.PlanData;
import app.model.Reminder;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;

import com.bumptech.glide.signature.StringSignature;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

import image.request.ImageLoader;

import rx.android.schedulers.AndroidSchedulers;

import rx.exceptions.Exceptions;

import rx.functions.Action1;
import rx.functions.Func1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.schedulers.Schedulers;

/**
 * Uses the inherited realm, planId, selectedCode, cityEdit, saveCity and loadFlags; onSave and
 * onDiscard are the superclass hooks that end the screen.
 */
public class AddNoteActivity extends CountryEditActivity {

    private EditText titleEdit;
    private EditText contentEdit;
    private ImageView attachmentPreview;

    /**
     * Uri of the attached content, set on the image share and attach paths and handed to
     * saveNewNote on save.
     */
    private Uri dataUri;
    /**
     * Kind of content being added; its ordinal is stored as the note's priority. It stays null if
     * no path recognizes the content, and saveNewNote then falls back to TEXT_INPUT.
     */
    private ContentType sourceType;

    /**
     * Photo from the camera path; saveNewNote compresses and deletes it, and onDestroy deletes it
     * too, so the raw photo does not stay behind whether the note is saved or discarded.
     */
    private File cameraFile;

    /**
     * Trip the note belongs to; its record id names the storage folder for copied files and
     * thumbnails.
     */
    private PlanData plan;

    /**
     * Size and quality limits passed to compressImage for attached and camera images, height
     * before width in that call.
     */
    private final int imageMaxWidth = 600;
    private final int imageMaxHeight = 400;
    private final int imageQuality = 60;

    /**
     * Thumbnail source: a Bitmap (page screenshot or rendered PDF page), a Uri (screenshot stream)
     * or a String (image URL from a page's meta tag). saveThumbnail writes the first two, and the
     * map path stores the String as the category.
     */
    private Object sharedData;

    /**
     * -1 when adding; otherwise the id of the Reminder being edited, which makes onSave call
     * updateNote instead of saveNewNote.
     */
    private long noteId;

    /**
     * Returns fileName unchanged if no file of that name is in the plan's folder. Otherwise it
     * prefixes the count of entries in that folder, e.g. "a.pdf" in a folder of 5 files becomes
     * "5_a.pdf", counting on while that name is taken too.
     */
    private String uniqueFileName(String fileName) {
        // Same folder layout as saveThumbnail: storage dir, then the plan's record id.
        File f = new File(AppConfig.getInstance().getStorageDir() + "/" + plan.getRecordId() + "/", fileName);
        if (f.exists()) {
            int count = f.getParentFile().list().length;
            while (new File(f.getParentFile(), count + "_" + fileName).exists()) {
                count++;
            }
            return count + "_" + fileName;
        } else {
            return fileName;
        }
    }

    /**
     * Keeps only the part after the last '/' and then after the last '\\', e.g. 'a/b\\c.pdf'
     * becomes 'c.pdf'. An empty name, '.' or '..' turns into '_', '__' or '___'; null passes
     * through as null.
     */
    private static String baseFileName(String displayName) {
        if (displayName == null) {
            return null;
        }
        String name = displayName.substring(displayName.lastIndexOf('/') + 1);
        name = name.substring(name.lastIndexOf('\\') + 1);
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            name = "_" + name.replace('.', '_');
        }
        return name;
    }

    /**
     * Both SEND and VIEW count as shares; onCreate checks the action for null first, since equals
     * is called on it.
     */
    private static boolean isShareIntent(Intent intent) {
        return intent.getAction().equals(Intent.ACTION_SEND) || intent.getAction().equals(Intent.ACTION_VIEW);
    }

    /**
     * Field mapping used throughout: note is the title box, title is the city, subtitle is the
     * country code, location is the content text or stored file name, planId is the plan's
     * record id, category is the thumbnail file or image URL, priority is the ContentType ordinal.
     */
    private void updateNote(long id) {
        Reminder r = realm.where(Reminder.class).equalTo("id", id).findFirst();

        realm.beginTransaction();
        r.setNoteValue(titleEdit.getText().toString());
        r.setTitleValue(cityEdit.getText().toString());
        r.setSubtitleValue(selectedCode);

        // Only typed-text notes get their content rewritten; for attachments the location holds
        // the stored file name, which the read-only content box leaves unchanged.
        if (r.getPriority() == ContentType.TEXT_INPUT.ordinal()) {
            r.setLocationValue(contentEdit.getText().toString());
        }

        realm.commitTransaction();

        // Records the country code and city through the inherited saveCity once the Realm
        // transaction is committed.
        saveCity(selectedCode, cityEdit.getText().toString(), "");
    }

    // saves a new note, copying an attached file into the plan's folder
    private void saveNewNote(final Uri uri) {
        realm.beginTransaction();
        // next free id for the new reminder
        long id = TripShareUtils.nextId(realm, Reminder.class, "id");
        Reminder r = realm.createObject(Reminder.class, id);
        r.setNoteValue(titleEdit.getText().toString());
        // Content text is written first; the attachment branches below replace it with the stored
        // file name.
        r.setLocationValue(contentEdit.getText().toString());
        r.setTitleValue(cityEdit.getText().toString());
        r.setPlanIdValue(plan.getRecordId());
        r.setSubtitleValue(selectedCode);

        // Every attachment kind copies the picked file into the plan folder under a name taken
        // from its display name and made unique.
        if (sourceType == ContentType.ATTACH_UNKNOWN || sourceType == ContentType.ATTACH_PDF || sourceType == ContentType.ATTACH_XLS || sourceType == ContentType.ATTACH_DOC || sourceType == ContentType.ATTACH_HWP ||
                sourceType == ContentType.ATTACH_IMG) {

            // E.g. a display name 'docs/trip.pdf' gives 'trip.pdf', or '3_trip.pdf' if 'trip.pdf'
            // already exists in a folder of 3 entries.
            String fileName = uniqueFileName(baseFileName(TripShareUtils.getDisplayName(uri, this)));
            r.setLocationValue(fileName);

            String destFile = TripShareUtils.getTripFilePath(plan.getRecordId(), fileName);

            TripShareUtils.copyUriToFile(getApplicationContext(), uri, destFile, planId);

            if (sourceType == ContentType.ATTACH_IMG) {
                File resizeTarget = new File(destFile);

                // The compressed output's name replaces the copied file's name, and the full-size
                // copy at destFile is removed. If compression fails, the note keeps the copy.
                try {
                    File resized = TripShareUtils.compressImage(this, resizeTarget, imageMaxHeight, imageMaxWidth, imageQuality);
                    r.setLocationValue(resized.getName());
                    resizeTarget.delete();
                } catch (Exception e) {
                    PlanUtils.logExceptionAndReport("compress", e, " exp image fail", true);
                }
            }
            // shared pdf keeps the rendered first page as its thumbnail
            if (sourceType == ContentType.ATTACH_PDF) {
                String fn = saveThumbnail();
                if (fn != null) {
                    r.setCategoryValue(fn);
                }
            }

        } else if (sourceType == ContentType.SHARED_URL) {
            String fn = saveThumbnail();
            if (fn != null) {
                r.setCategoryValue(fn);
                sourceType = ContentType.SHARED_URL_THUMB;
            }

        } else if (sourceType == ContentType.SHARED_MAP) {
            // sharedData here is the image URL String from loadOgImage, or null if none arrived;
            // onCreate's edit path loads this category as a URL.
            r.setCategoryValue((String)sharedData);

        } else if (sourceType == ContentType.TAKECAMERA) {
            // The resized copy's name is stored, and the original photo is deleted whether or not
            // compression worked. After a failure the location stays as the content text, which
            // setCameraAttachment set to the file name.
            if (cameraFile != null) {
                try {
                    File resized = TripShareUtils.compressImage(this, cameraFile, imageMaxHeight, imageMaxWidth, imageQuality);

                    r.setLocationValue(resized.getName());
                } catch (Exception e) {
                    PlanUtils.logExceptionAndReport("compress", e, " exp image fail", true);
                } finally {
                    cameraFile.delete();
                }
            }
        }

        // Null when the share or attach paths recognized nothing, e.g. a mime type other than
        // image, pdf, spreadsheet or document; the fallback lets the ordinal below be taken.
        if (sourceType == null) {
            PlanUtils.logErrorEvent("note source type null : " + uri);
            sourceType = ContentType.TEXT_INPUT; // forced to input text mode
        }
        // onCreate's edit path turns this ordinal back into a ContentType via values(), so the
        // enum's order ties stored notes to their types.
        r.setPriorityValue(sourceType.ordinal());
        realm.commitTransaction();

        saveCity(selectedCode, cityEdit.getText().toString(), "");
    }

    // saves the shared bitmap, or copies the shared uri, as the note's thumbnail jpg
    private String saveThumbnail() {

        if (sharedData == null) {
            return null;
        }

        // Called from saveNewNote inside its transaction, after createObject; the name uses the
        // next free id minus one, e.g. 43 gives 'thumbnail_42.jpg'.
        long id = TripShareUtils.nextId(realm, Reminder.class, "id") - 1;

        String fileName = "thumbnail_" + id + ".jpg";
        String pathName = AppConfig.getInstance().getStorageDir() + "/" + plan.getRecordId() + "/";

        File f =  new File(pathName, fileName);

        if (sharedData instanceof Bitmap) {

            Bitmap bitmap = (Bitmap) sharedData;

            try (FileOutputStream fos = new FileOutputStream(f)) {

                // JPEG at quality 80; the file name is returned only if compress and flush do not
                // throw.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);

                fos.flush();

                return fileName;

            } catch (Exception e) {
                PlanUtils.logException(null, e);
            }
        } else if (sharedData instanceof Uri) {
            // A screenshot stream is copied byte for byte under the .jpg name, whatever its actual
            // format.
            Uri uri = (Uri) sharedData;

            TripShareUtils.copyUriToFile(getApplicationContext(), uri, f.toString(), planId);
            return fileName;
        }

        // Any other type, such as a String URL, gives no thumbnail.
        return null;
    }

    // fills title and content from the file name and sets the source type from the mime type
    private void setAttachmentFromUri(final Uri uri) {
        String displayName = TripShareUtils.getDisplayName(uri, this);
        // pos > 0 keeps a leading-dot name like '.hwp' whole as the title with no extension;
        // 'plan.v2.pdf' gives title 'plan.v2' and extension 'pdf'.
        int pos = displayName.lastIndexOf(".");
        String ext = null;
        if (pos > 0) {
            titleEdit.setText(displayName.substring(0, pos));
            ext = displayName.substring(pos + 1);
        } else {
            titleEdit.setText(displayName);
        }

        contentEdit.setText(displayName);
        contentEdit.setClickable(false);
        contentEdit.setFocusable(false);

        ContentResolver cr = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // The type comes from the provider's mime type mapped to an extension. The name's own
        // extension is used only when the mime type maps to none, and then only to detect hwp.
        final String mimeType = cr.getType(uri);
        final String mimeExtension = mime.getExtensionFromMimeType(mimeType);

        Log.d("jdoe", "mime extension:" + mimeExtension + " mime:" + mimeType);

        // Unmatched extensions leave sourceType as the launching intent set it, e.g.
        // ATTACH_UNKNOWN.
        if (mimeExtension != null) {
            if (mimeExtension.equals("jpg") || mimeExtension.equals("png") || mimeExtension.equals("jpeg")) {
                ImageLoader.withActivity(this).loadUri(uri).transform().into(attachmentPreview);
                sourceType = ContentType.ATTACH_IMG;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    UiUtils.setCardElevation(getApplicationContext(), attachmentPreview, R.dimen.elevation_1dp, true);
                }
            } else if (mimeExtension.equals("pdf")) {
                sourceType = ContentType.ATTACH_PDF;

                // PdfRenderer needs API 21, so older devices keep the PDF type with no preview,
                // and sharedData stays null so no thumbnail is saved.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    renderPdfThumbnail(uri, attachmentPreview);
                    UiUtils.setCardElevation(getApplicationContext(), attachmentPreview, R.dimen.elevation_1dp, true);
                }
            } else if (mimeExtension.equals("xlsx") || mimeExtension.equals("xls")) {
                sourceType = ContentType.ATTACH_XLS;
            } else if (mimeExtension.equals("docx") || mimeExtension.equals("doc")) {
                sourceType = ContentType.ATTACH_DOC;
            }
        } else {
            if (ext != null && ext.equalsIgnoreCase("hwp")) {
                sourceType = ContentType.ATTACH_HWP;
            }
        }
    }

    /**
     * Fills the form from a share or view intent as a geo point, plain text, map link or route,
     * web link with an optional screenshot, or image, setting sourceType, dataUri and sharedData
     * for saveNewNote. An unknown mime type finishes the activity.
     */
    private void handleShareIntent(@NonNull Intent intent) {

        String referrer = null;

        // getReferrer needs API 22; any failure leaves referrer null, which only affects the geo
        // title and the log text.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                Uri refererUri = getReferrer();

                referrer = refererUri.getHost();
            }
            catch (Exception e) {
            }
        }

        String type = intent.getType();
        // Intents without a mime type are handled only when their data is a geo URI; anything else
        // falls through with sourceType null.
        if (type == null) {
            Uri geoUri = intent.getData();
            if (geoUri != null && "geo".equals(geoUri.getScheme())) {
                String coordinate = geoUri.toString();

                sourceType = ContentType.SHARED_GEO;

                contentEdit.setClickable(false);
                contentEdit.setFocusable(false);
                contentEdit.setText(coordinate);
                attachmentPreview.setImageResource(R.drawable.ic_place_white_48dp);

                // The title becomes the sending app's label, looked up from the referrer host.
                if (!TextUtils.isEmpty(referrer)) {
                    String label = PlanUtils.getAppLabel(getApplicationContext(), referrer);
                    if (!TextUtils.isEmpty(label)) {
                        titleEdit.setText(label);
                    }
                }
            }
        } else if (type.startsWith("text")) {
            Bundle extras = intent.getExtras();
            String intentSubjectName = extras.getString(Intent.EXTRA_SUBJECT);

            titleEdit.setText(intentSubjectName);

            // parse TEXT field; the link starts at the first "http"
            String text = extras.getString(Intent.EXTRA_TEXT);

            String uriString = null;

            if (text != null) {
                int httpIndex;
                // Everything from the first 'http' to the end is the link: text 'Lunch spot '
                // followed by a link gives title 'Lunch spot ' when no subject is present, and the
                // link alone as content.
                httpIndex = text.indexOf("http");
                // Text without a link becomes editable plain text.
                if (httpIndex == -1) {
                    sourceType = ContentType.SHARED_TXT;

                    contentEdit.setText(text);

                    expandContentInput();

                    return;
                }

                if (httpIndex > 0 && intentSubjectName == null) {
                    titleEdit.setText(text.substring(0, httpIndex));
                }
                uriString = text.substring(httpIndex, text.length());
            }

            // Map shares are recognized by an isRoute extra or a Google Maps short link; a route
            // keeps the whole text as editable content and skips the image fetch.
            if (extras.containsKey("isRoute") || (!TextUtils.isEmpty(uriString) && uriString.startsWith("https://goo.gl/maps/"))) {
                attachmentPreview.setImageResource(R.drawable.ic_place_white_48dp);
                if (extras.getBoolean("isRoute")) {
                    sourceType = ContentType.SHARED_MAP_ROUTE;
                    contentEdit.setText(text);
                    expandContentInput();
                    return;
                }  else {
                    sourceType = ContentType.SHARED_MAP;
                }
                // Fetches the page image in the background; until it arrives sharedData stays
                // null.
                loadOgImage(uriString);

                contentEdit.setText(uriString);
                contentEdit.setClickable(false);
                contentEdit.setFocusable(false);
            } else {
                sourceType = ContentType.SHARED_URL;
                contentEdit.setClickable(false);
                contentEdit.setFocusable(false);

                contentEdit.setText(uriString);
                attachmentPreview.setImageResource(R.drawable.ic_http_white_48dp);

                // A screenshot bitmap is preferred over a screenshot stream; either becomes
                // sharedData for saveThumbnail, and with neither the link is saved without a
                // thumbnail.
                Bitmap bitmap = extras.getParcelable("share_screenshot");
                Uri screengrab = extras.getParcelable("share_screenshot_as_stream");
                if (bitmap !=null) {
                    attachmentPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    attachmentPreview.setImageBitmap(bitmap);
                    sharedData = bitmap;

                } else if (screengrab != null) {
                    ImageLoader.withActivity(this).load(screengrab).transform().into(attachmentPreview);
                    sharedData = screengrab;
                }
            }

        } else if (type.startsWith("image")) {

            try {
                // Only the first clip item is used; any exception in this branch is logged and
                // closes the screen.
                Uri uri = intent.getClipData().getItemAt(0).getUri();
                if (uri == null) {
                    finish();
                }

                String displayName = TripShareUtils.getDisplayName(uri, this);
                if (displayName == null) {
                    finish();
                }

                int pos = displayName.lastIndexOf(".");

                if (pos > 0) {
                    titleEdit.setText(displayName.substring(0, pos));
                } else {
                    titleEdit.setText(displayName);
                }

                contentEdit.setText(displayName);
                contentEdit.setClickable(false);
                contentEdit.setFocusable(false);

                // dataUri is what saveNewNote copies into the plan folder.
                dataUri = uri;

                ImageLoader.withActivity(this).load(uri).transform().into(attachmentPreview);

                sourceType = ContentType.ATTACH_IMG;
            } catch (Exception e) {
                PlanUtils.logErrorEvent("share via image fail " + e.getMessage());
                finish(); // give up
            }
        } else {
            PlanUtils.logErrorEvent("share via fail nothing to do :" + intent.toString() + " " + referrer);
            finish();
        }

        // Reached with sourceType null when nothing matched, e.g. an intent with no type whose
        // data is not a geo URI.
        if (sourceType == null) {
            PlanUtils.logErrorEvent("share via failed no sourceType :" + intent.toString() + " " + referrer);
        }
    }

    /**
     * Fills the form from the photo saved at dirName/fileName and keeps it as cameraFile so
     * saveNewNote can compress it.
     */
    private void setCameraAttachment(String fileName, String dirName) {

        int pos = fileName.lastIndexOf(".");
        if (pos > 0) {
            titleEdit.setText(fileName.substring(0, pos));
        } else {
            titleEdit.setText(fileName);
        }

        contentEdit.setText(fileName);
        contentEdit.setClickable(false);
        contentEdit.setFocusable(false);

        cameraFile = new File(dirName, fileName);

        // The file length serves as the cache signature, so a file rewritten under the same name
        // with a different size is loaded anew rather than from cache.
        ImageLoader.withActivity(this).loadFile(cameraFile).signature(new StringSignature(String.valueOf(cameraFile.length()))).transform().into(attachmentPreview);
        UiUtils.setCardElevation(getApplicationContext(), attachmentPreview, R.dimen.elevation_1dp, true);
    }

    /**
     * Switches to free-text mode: content becomes editable, multi-line and top-aligned, both input
     * layouts lose their margins, and the preview is hidden.
     */
    private void expandContentInput() {
        contentEdit.setClickable(true);
        contentEdit.setFocusable(true);
        contentEdit.setGravity(Gravity.TOP);
        contentEdit.setMinLines(3);

        TextInputLayout titInputLayout = (TextInputLayout)findViewById(R.id.input_layout_title);
        TextInputLayout contInputLayout = (TextInputLayout)findViewById(R.id.input_layout_content);

        // The casts need both input layouts to sit in a PercentRelativeLayout.
        RelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) titInputLayout.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        titInputLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (PercentRelativeLayout.LayoutParams) contInputLayout.getLayoutParams();
        params2.setMargins(0, 0, 0, 0);
        contInputLayout.setLayoutParams(params2);

        if (attachmentPreview != null) {
            attachmentPreview.setVisibility(View.GONE);
        }
    }


    /**
     * Kept so onDestroy can unsubscribe and stop results reaching a destroyed activity's views.
     */
    private Subscription htmlSubscription;
    private Subscription pdfSubscription;
    /**
     * Downloads the page on an io thread with a desktop browser user agent and takes the first
     * meta tag with itemprop=image. On the main thread its content URL goes into sharedData and
     * the preview. A missing tag or a network failure ends in onError, which only logs.
     */
    private void loadOgImage(String url) {

        if (url == null) {
            return;
        }

        htmlSubscription = Observable.just(url)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String url) {
                        try {
                            PlanUtils.logDebug(url);
                            Document doc = Jsoup.connect(url)
                                    .userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36").get();
                            Elements metaTags = doc.select("meta[itemprop=image]");

                            Element meta = metaTags.first();
                            return meta.attr("content");
                        } catch (IOException e) {
                            // propagate wraps the checked IOException so it reaches onError.
                            throw Exceptions.propagate(e);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        PlanUtils.logThrowable(null, e);
                    }

                    @Override
                    public void onNext(String imageUri) {
                        // This URL String is later stored as the map note's category.
                        sharedData = imageUri;
                        attachmentPreview.setScaleType(ImageView.ScaleType.FIT_XY);
                        ImageLoader.withContext(getApplicationContext()).loadUrl(imageUri).into(attachmentPreview);
                    }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void renderPdfThumbnail(final Uri pdfUri, final ImageView imageAttachment) {
        pdfSubscription = Observable.just(pdfUri)
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<Uri, Bitmap>() {
                    @Override
                    public Bitmap call(Uri pdfUri) {
                        try {
                            ParcelFileDescriptor mFileDescriptor = getContentResolver().openFileDescriptor(pdfUri, "r");
                            if (mFileDescriptor != null) {
                                PdfRenderer pdfRenderer = new PdfRenderer(mFileDescriptor);
                                PdfRenderer.Page rendererPage = pdfRenderer.openPage(0);
                                int rendererPageWidth = rendererPage.getWidth() / 2;
                                int rendererPageHeight = rendererPage.getHeight() / 2;
                                // Half size in ARGB_4444, e.g. a 612 by 792 page gives a 306 by
                                // 396 bitmap at two bytes a pixel.
                                Bitmap bitmap = Bitmap.createBitmap(rendererPageWidth, rendererPageHeight, Bitmap.Config.ARGB_4444);
                                rendererPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                                // Closing the renderer closes the file descriptor too.
                                rendererPage.close();
                                pdfRenderer.close();

                                return bitmap;
                            } else {
                                return null;
                            }
                        } catch (IOException | RuntimeException e) {
                            // An unreadable or password-protected PDF leaves the preview empty.
                            PlanUtils.logException(null, e);
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap firstPageBitmap) {
                        // A null bitmap from a failed render clears the preview and sets
                        // sharedData to null, so no thumbnail is saved.
                        try {
                            imageAttachment.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageAttachment.setBackgroundColor(Color.WHITE);
                            imageAttachment.setImageBitmap(firstPageBitmap);
                            sharedData = firstPageBitmap;
                        } catch (NullPointerException e) {
                            PlanUtils.logException(null, e);
                        }

                    }
                });
    }

    /**
     * A share intent uses the current plan from preferences, a noteid extra loads that note for
     * editing, and otherwise the sourcetype and id extras start a new note. The share and add
     * paths close the screen when no plan id is found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_note);
        attachmentPreview = (ImageView)findViewById(R.id.attachment_preview);

        titleEdit = (EditText) findViewById(R.id.edit_title);
        contentEdit = (EditText) findViewById(R.id.edit_content);

        setTitleText(getString(R.string.write_note));

        Intent intent = getIntent();

        String action = intent.getAction();

        // -1 means no note to edit.
        noteId = intent.getLongExtra("noteid", -1);
        if (action != null && isShareIntent(intent)) {
            // Shares come from outside the app, so the target plan is the one stored as current in
            // preferences.
            planId = PlanUtils.getPlanPrefs(this).getLong("current_plan_id", 0);
            if (planId == 0) {
                PlanUtils.logErrorEvent("share note fail plan id 0" + intent.toString());
                finish();
                return;
            }
            plan = TripShareUtils.findTrip(realm, planId);
            handleShareIntent(intent);
            // Falls back to the plan's first tag when no current country is stored.
            selectedCode = PlanUtils.getPlanPrefs(this).getString("current_plan_country", plan.getTags().get(0));

        } else if (noteId != -1) {

            setTitleText(getString(R.string.edit_note));

            TextInputLayout contentInputLayout = ((TextInputLayout) findViewById(R.id.input_layout_content));
            TextInputLayout titleInputLayout = ((TextInputLayout) findViewById(R.id.input_layout_title));

            Reminder reminderEdit = realm.where(Reminder.class).equalTo("id", noteId).findFirst();
            planId = reminderEdit.getPlanId();

            // Hint animation is enabled only for fields that start empty.
            titleInputLayout.setHintAnimationEnabled(TextUtils.isEmpty(reminderEdit.getNote()));
            contentInputLayout.setHintAnimationEnabled(TextUtils.isEmpty(reminderEdit.getLocation()));

            UiUtils.setTextWithCursor(titleEdit, reminderEdit.getNote());
            UiUtils.setTextWithCursor(contentEdit, reminderEdit.getLocation());
            UiUtils.setTextWithCursor(cityEdit, reminderEdit.getTitle());

            // The stored priority is the ContentType ordinal written by saveNewNote.
            ContentType contentsType = ContentType.values()[reminderEdit.getPriority()];
            File thumbnailFile = null;
            String mimeType = contentsType.mimeType;

            // Text types get the editable multi-line box. Other types keep content read-only and
            // show a preview from a map image URL, a stored thumbnail file, or for images the
            // stored file itself.
            if (mimeType != null && mimeType.startsWith("text")) {
                expandContentInput();
            } else {
                contentEdit.setClickable(false);
                contentEdit.setFocusable(false);

                if (reminderEdit.getPriority() == ContentType.SHARED_MAP.ordinal() && !TextUtils.isEmpty(reminderEdit.getCategory())) {
                    ImageLoader.withContext(getApplicationContext()).loadUrl(reminderEdit.getCategory()).transform().into(attachmentPreview);
                    UiUtils.setCardElevation(getApplicationContext(), attachmentPreview, R.dimen.elevation_1dp, true);
                } else if (!TextUtils.isEmpty(reminderEdit.getCategory())) {
                    thumbnailFile = new File(AppConfig.getInstance().getStorageDir() + "/" + reminderEdit.getPlanId() + "/", reminderEdit.getCategory());
                } else if (mimeType != null && mimeType.startsWith("image")) {
                    thumbnailFile = new File(AppConfig.getInstance().getStorageDir() + "/" + reminderEdit.getPlanId() + "/", reminderEdit.getLocation());
                }
                if (thumbnailFile != null && thumbnailFile.exists()) {
                    ImageLoader.withContext(getApplicationContext()).loadFile(thumbnailFile).transform().into(attachmentPreview);
                    UiUtils.setCardElevation(getApplicationContext(), attachmentPreview, R.dimen.elevation_1dp, true);
                }
            }

            plan = TripShareUtils.findTrip(realm, planId);

            selectedCode = reminderEdit.getSubtitle();

        } else {

            // A missing id falls back to the current plan from preferences; finding none closes
            // the screen.
            sourceType = (ContentType)intent.getSerializableExtra("sourcetype");

            planId = intent.getLongExtra("id", 0);
            if (planId == 0) {
                PlanUtils.logErrorEvent("add note plan id null : " + intent.getAction());
                planId = PlanUtils.getPlanPrefs(this).getLong("current_plan_id", 0);
                if (planId == 0) {
                    PlanUtils.logErrorEvent("add note plan id null finish");
                    finish();
                    return;
                }
            }

            plan = TripShareUtils.findTrip(realm, planId);

            // Only image and unknown attachments and camera photos carry content; every other type
            // opens the free-text form.
            if (sourceType == ContentType.ATTACH_UNKNOWN || sourceType == ContentType.ATTACH_IMG) {
                dataUri = intent.getData();
                setAttachmentFromUri(dataUri);
            } else if (sourceType == ContentType.TAKECAMERA) {
                Bundle info = intent.getBundleExtra("target_info");
                String fileName = info.getString("target_filename");
                String dirName = info.getString("target_dir");
                setCameraAttachment(fileName, dirName);
            } else {
                expandContentInput();
            }
            selectedCode = PlanUtils.getPlanPrefs(this).getString("current_plan_country", plan.getTags().get(0));
        }

        // Runs once the chosen path has set plan and selectedCode; paths that finish early return
        // before this.
        loadFlags(plan, selectedCode);
    }

    @Override
    protected void onDestroy() {
        // Stops background results from reaching this activity's views after it is gone.
        if (pdfSubscription != null) {
            pdfSubscription.unsubscribe();
        }

        if (htmlSubscription != null) {
            htmlSubscription.unsubscribe();
        }

        // Removes the camera photo when the note was discarded; after a save, saveNewNote has
        // already deleted it.
        if (cameraFile != null) {
            cameraFile.delete();
        }

        super.onDestroy();
    }

    @Override
    protected void onDiscard() {
        // Only a new note reports back, returning its sourceType so the caller learns which kind
        // of add was cancelled.
        if (noteId == -1) {
            Intent intent = new Intent();
            intent.putExtra("sourcetype", sourceType);
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    protected void onSave() {
        // noteId chooses between rewriting the edited note and creating a new one from the form
        // and attachment state.
        if (noteId != -1) {
            updateNote(noteId);
        } else {
            saveNewNote(dataUri);
        }
        setResult(Activity.RESULT_OK);
        finish();
    }
}
