/*
 * Edits the diary entries of one plan day. onCreate loads that day's DatedEntry rows sorted by
 * order, shows one TextImageFragment per row under a fixed tag, and records each row in
 * diaryEntries by that tag. onResume adds an empty fragment after each one that already holds an
 * image, so a new slot opens once the previous slot gets a picture. On save, saveDiaries walks
 * every tag: it creates entries for newly filled slots, updates or deletes existing ones, copies
 * and compresses changed images into the plan's storage folder, and then saves the city. The
 * delete button blanks the main entry and removes the rest along with their image files.
 */
package com.wellatra.mytravelnote.ui.planning.diary;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.wellatra.mytravelnote.R;

import app.base.CountryEditActivity;
import app.data.AppConfig;
import app.diary.image.TextImageFragment;
import app.model.DatedEntry;
import app.model.PlanData;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;

import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AddDiaryActivity extends CountryEditActivity {
    /**
     * Each tag is both a fragment tag and a diaryEntries key, and a fragment's entry id indexes
     * this array, so there are at most 15 slots; index 0 is the main entry.
     */
    private String[] itemTags = {"item_main", "item_sub1", "item_sub2", "item_sub3",
            "item_sub4", "item_sub5", "item_sub6", "item_sub7", "item_sub8"
            ,"item_sub9" ,"item_sub10","item_sub11","item_sub12","item_sub13","item_sub14"};
    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * diaryDay and diaryDate come from the day's first entry and are stamped onto every entry
     * created on save.
     */
    private int diaryDay;
    private Date diaryDate;
    private long diaryId;
    private Map<String, DatedEntry> diaryEntries = new HashMap<>();

    /**
     * Adds the fragment for slot id only when no fragment with that tag exists, so repeated calls
     * from onResume or after recreation never stack duplicates. With a null entry the slot starts
     * blank, has no header and stays out of diaryEntries until saveDiaries creates an entry for
     * it.
     */
    private void addDiaryFragment(int id, DatedEntry dm) {
        final String tag = itemTags[id];
        if (fragmentManager.findFragmentByTag(tag) == null) {
            String imageFile = null;
            String entryText = null;
            String headerText = null;
            boolean currentDiary = false;

            if (dm != null) {
                headerText = PlanUtils.getDateFormat(this,true).format(dm.getDate()) + " " + getString(R.string.diary);
                if (!TextUtils.isEmpty(dm.getTag())) {
                    // Image path is storage dir / planId / tag. saveDiaries sets planId on new
                    // entries, so their images sit in the plan's folder.
                    imageFile = AppConfig.getInstance().getStorageDir() + "/"
                            + dm.getPlanId() + "/" + dm.getTag();
                }
                entryText = dm.getTitle();
                diaryEntries.put(tag, dm);
                // The entry whose createdAt equals the diaryId extra is flagged to its fragment as
                // the current diary.
                if (dm.getCreatedAt()==diaryId) {
                    currentDiary = true;
                }
            }

            fragmentManager.beginTransaction()
                    .add(R.id.add_container, TextImageFragment.newInstance(id,entryText,headerText, imageFile,currentDiary), tag)
                    .commit();
        }
    }

    /**
     * These bounds go to compressImage as height 600, width 800, quality 65; note that the call
     * passes height before width.
     */
    private final int maxImageWidth = 800;
    private final int maxImageHeight = 600;
    private final int imageQuality = 65;
    /**
     * Keeps displayName when no file of that name is in the plan folder. Otherwise it prefixes the
     * folder's file count, for example "photo.jpg" with 3 files present becomes "3_dry_photo.jpg".
     */
    private String resolveImageName(String displayName, long id) {
        File file = new File(AppConfig.getInstance().getStorageDir() + "/" + id + "/", displayName);
        if (!file.exists()) {
            return displayName;
        }
        final File parent = file.getParentFile();
        int count = parent.list().length;
        return (count + "_dry_") + displayName;
    }

    /**
     * Each slot is handled in its own Realm transactions, so slots processed before a failure stay
     * saved.
     */
    private void  saveDiaries() {
        for (String tag : itemTags) {
            TextImageFragment textImageFragment =
                    (TextImageFragment) fragmentManager.findFragmentByTag(tag);
            if (textImageFragment != null) {
                DatedEntry dm = diaryEntries.get(tag);
                // A slot without an entry gets one only when it has text or an image, so an
                // untouched blank slot writes nothing. The new entry is committed at once and
                // stored under the tag of the fragment's entry id.
                if (dm == null &&
                        (!TextUtils.isEmpty(textImageFragment.getText()) || textImageFragment.getImageUri() != null)) {
                    realm.beginTransaction();
                    long id = TripShareUtils.nextId(realm, DatedEntry.class, "id");
                    dm = realm.createObject(DatedEntry.class, id);
                    dm.setPlanIdValue(planId);
                    dm.setSequenceValue(diaryDay);
                    dm.setDate(diaryDate);
                    realm.commitTransaction();
                    diaryEntries.put(itemTags[textImageFragment.getEntryId()], dm);
                }

                if (dm != null) {
                    realm.beginTransaction();
                    // Clearing both text and image deletes the entry and its image file. Slot 0 is
                    // exempt and is saved with empty text instead, so the day keeps its main
                    // entry.
                    if (TextUtils.isEmpty(textImageFragment.getText()) &&
                            textImageFragment.getImageUri() == null &&
                            textImageFragment.getEntryId()!=0) {
                        // remove image file and related dm entry
                        TripShareUtils.deleteFile(planId, dm.getTag());
                        dm.deleteFromRealm();
                    } else {
                        dm.setTitleValue(textImageFragment.getText());
                        dm.setOrderValue(textImageFragment.getEntryId());
                        dm.setCodeValue(selectedCode);
                        dm.setNameValue(cityEdit.getText().toString());

                        // On an image change, the old file is deleted and the tag cleared first,
                        // so removing a picture leaves none. A new picture is copied under the
                        // resolved name, then compressed, and the compressed file's name becomes
                        // the tag. The uncompressed copy is deleted in finally whether or not
                        // compression worked, and if copying or compression fails the tag stays
                        // null.
                        if (textImageFragment.isImageChanged()) {
                            Uri imageUri = textImageFragment.getImageUri();
                            TripShareUtils.deleteFile(planId, dm.getTag());
                            dm.setTagValue(null);
                            if (imageUri != null) {
                                String displayName = resolveImageName(
                                        TripShareUtils.getDisplayName(textImageFragment.getImageUri(), this),
                                        planId);
                                String path =  TripShareUtils.getTripFilePath(planId, displayName);
                                boolean success = TripShareUtils.copyUriToFile(getApplicationContext(), imageUri, path,planId);
                                if (success) {
                                    File file = new File(path);
                                    try {
                                        File resized = TripShareUtils.compressImage(this, file, maxImageHeight, maxImageWidth, imageQuality);
                                        dm.setTagValue(resized.getName());
                                    } catch (Exception e) {
                                        PlanUtils.logExceptionAndReport("compress", e, " exp image fail", true);
                                    } finally {
                                        file.delete();
                                    }

                                }
                            }
                        }
                        // One analytics event is sent per saved slot, plus a second one when the
                        // entry ends up with an image.
                        PlanUtils.sendEventWithLabel("Diary","save",tag);

                        if (!TextUtils.isEmpty(dm.getTag()))
                        {
                            PlanUtils.sendEventWithLabel("Diary", "save", "hasImg");
                        }

                    }
                    realm.commitTransaction();

                }
            }
        }
        // Runs after all slots, saving the selected country code with the typed city name.
        saveCity(selectedCode, cityEdit.getText().toString(),"");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_diary);

        // The extras default to 0. Sorting by order puts the main entry first. The day must
        // already have at least one entry, because the first result supplies the day number, the
        // date and the code.
        final int day = getIntent().getIntExtra("day", 0);
        planId = getIntent().getLongExtra("planId", 0);
        diaryId = getIntent().getLongExtra("diaryId", 0);
        RealmResults<DatedEntry> results =  realm.where(DatedEntry.class)
                .equalTo("planId", planId)
                .equalTo("day", day)
                .findAll().sort("order", Sort.ASCENDING);

        diaryDay = results.get(0).getSequence();
        diaryDate = results.get(0).getDate();
        setTitleText(String.format(getString(R.string.write_diary), "Day " + results.get(0).getSequence()));
        PlanData pd = loadPlan(planId);
        // An empty code on the main entry means no diary was written yet. The country then comes
        // from the "current_plan_country" preference, or else the plan's first tag, and delete is
        // hidden.
        if (TextUtils.isEmpty(results.get(0).getCode())) {
            SharedPreferences sp = PlanUtils.getPlanPrefs(this);
            selectedCode= sp.getString("current_plan_country", pd.getTags().get(0));
            deleteButton.hide();
        } else {
            selectedCode = results.get(0).getCode();
            UiUtils.setTextWithCursor(cityEdit, results.get(0).getName());
            deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiUtils.showDeleteDialog(AddDiaryActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Everything is removed in one transaction. The order-0 entry
                                    // is blanked rather than deleted so the day still has a row,
                                    // the others are deleted, and every entry's image file is
                                    // removed.
                                    realm.beginTransaction();
                                    for (DatedEntry dm : diaryEntries.values()) {
                                        TripShareUtils.deleteFile(planId, dm.getTag());
                                        if (dm.getOrder() == 0) {
                                            dm.setTitleValue("");
                                            dm.setNameValue(null);
                                            dm.setCodeValue(null);
                                            dm.setNoteValue("");
                                            dm.setTagValue(null);
                                        } else {
                                            dm.deleteFromRealm();
                                        }
                                    }
                                    realm.commitTransaction();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }
                    }
            );
            deleteButton.show();
        }
        // Results beyond the 15 tags get no slot. The put also records entries whose fragment
        // already existed after recreation, since addDiaryFragment skips those.
        for (int i=0; i<results.size(); i++) {
            if (i< itemTags.length) {
                addDiaryFragment(i,  results.get(i));
                diaryEntries.put(itemTags[i], results.get(i));
            }
        }
        loadFlags(pd, selectedCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loop stops one short of the last tag so that i+1 stays inside itemTags.
        for (int i=0; i<itemTags.length-1; i++) {
            String tag = itemTags[i];
            TextImageFragment textImageFragment =
                    (TextImageFragment) fragmentManager.findFragmentByTag(tag);
            if (textImageFragment != null && textImageFragment.hasImage()) {
                addDiaryFragment(i+1,  null);
            }
        }
    }

    @Override
    protected void onDiscard() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onSave() {
        // The result is set before saving, and finish runs after saveDiaries returns.
        setResult(RESULT_OK);
        saveDiaries();
        finish();
    }
}
