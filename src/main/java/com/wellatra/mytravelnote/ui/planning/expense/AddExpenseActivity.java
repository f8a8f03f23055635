/*
 * Lets the user create or edit one expense of a travel plan and writes it to Realm as a
 * WeightedRecord. onCreate reads the intent to pick add or edit mode and loads the plan and, when
 * editing, the record and its day. It then runs one setup method per input, and each keeps its
 * current value in a field or in its view's tag. Gallery, camera, crop and map results come back
 * through onActivityResult, which updates photoUri, imageChanged and location. onSave calls
 * saveExpense, which stores the image and maps the inputs onto the record's generic fields in one
 * transaction: weight holds the signed amount, name the currency code, code the title, count the
 * category, score the payment method, tag the image file name, labels the person indices and time
 * the minutes of the day.
 */
package com.wellatra.mytravelnote.ui.planning.expense;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentManager;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;
import com.philliphsu.bottomsheetpickers.time.numberpad.NumberPadTimePickerDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.map.GoogleMapActivity;

import app.base.CountryEditActivity;
import image.request.ImageLoader;
import billing.BillingManager;
import app.data.AppConfig;
import app.data.ExpenseCategory;
import app.data.PaymentMethod;
import app.dialog.CurrencySettingDialog;
import app.format2.MarkerData;
import app.model.DateRecord;
import app.model.PlanData;
import app.model.Venue;
import app.model.WeightedRecord;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class AddExpenseActivity extends CountryEditActivity {
    /**
     * Set in onCreate from the "imagecrop" preference, default true. When true, a gallery pick
     * goes through the cropper first and becomes photoUri only when the crop result arrives.
     */
    public boolean imageCrop = false;
    /**
     * Size limits for compressImage when saving. saveExpense passes them as maxHeight first, then
     * maxWidth.
     */
    private final int maxWidth = 800, maxHeight = 600;
    /**
     * Compression quality passed to compressImage together with the size limits.
     */
    private final int quality = 65;
    private EditText currencyEdit;
    private EditText contentEdit;
    private EditText amountEdit;
    /**
     * Each view's tag holds the selected Date. saveExpense reads the tags, not the displayed text.
     */
    private EditText dateEdit, timeEdit;
    /**
     * The tag holds the ordinal of the chosen PaymentMethod, which is stored as the record's
     * score.
     */
    private EditText methodEdit;
    private PopupMenu methodMenu;
    private EditText memoEdit;
    private ImageView imageView;
    private ImageButton addImageButton;
    private PopupMenu currencyMenu;
    /**
     * A non-null value means an image is attached. It decides which image menu items are offered
     * and whether saveExpense keeps, replaces or deletes the stored file.
     */
    private Uri photoUri;
    private EditText mapEdit;
    /**
     * Null means no location. saveExpense then stores null for both latitude and longitude.
     */
    private LatLng location;
    /**
     * Taken once when the activity is created. It supplies the default date and time for a new
     * expense.
     */
    private Calendar calendar = GregorianCalendar.getInstance();
    /**
     * Null in add mode. In edit mode it is the Realm record loaded by the "expenseId" extra, and
     * saveExpense updates it in place.
     */
    private WeightedRecord expense = null;
    /**
     * The day record matching the edited expense's sequence. When found, its code becomes
     * selectedCode.
     */
    private DateRecord planDay = null;
    /**
     * File the camera app writes into. It is deleted after compression in saveExpense, on Delete
     * when it exists, and in onDestroy.
     */
    private File cameraFile;
    /**
     * From the "qc" extra. It only changes the analytics label sent on save.
     */
    private boolean quickCapture = false;
    private PlanData plan;
    /**
     * Set only when a new image arrives through onActivityResult. saveExpense copies and
     * compresses photoUri only when this is true.
     */
    private boolean imageChanged;
    /**
     * Ordinal of the chosen ExpenseCategory. The chips are built in the same order, so a chip
     * index equals an ordinal.
     */
    private int category = 0;
    /**
     * Holds chip positions, not person indices. saveExpense turns them into person indices through
     * personIds.
     */
    private Set<Integer> selectedPersons = new HashSet<>();
    /**
     * Chip position restored from the "last_select_person" preference, default 1.
     */
    private int lastPerson = 0;
    /**
     * Maps a chip position to a person index, with position 0 holding 100 for the "all" chip. It
     * is null when the person list is not complete.
     */
    private List<Integer> personIds;
    /**
     * Sends an analytics event with category "expense", action "save" and the given label.
     */
    private void logSaveEvent(String param) {
        PlanUtils.sendEventWithLabel("expense", "save", param);
    }

    /**
     * In edit mode the stored count wins over defaultValue. Each label is looked up for the
     * current plan, so the chip order matches ExpenseCategory.values().
     */
    private void setupCategoryChips(int defaultValue) {
        category = (expense != null) ? expense.getCount() : defaultValue;
        ChipCloud chip = (ChipCloud) findViewById(R.id.chip_category);
        List<String> categories = new ArrayList<>();

        for (ExpenseCategory val : ExpenseCategory.values()) {
            categories.add(val.getLabelForTrip(this, plan));
        }

        chip.addChips(categories.toArray(new String[0]));
        chip.setSelectedChip(category);
        chip.setChipListener(new ChipListener() {
            @Override
            public void chipSelected(int index) {
                category = index;

                // Choosing INCOME_ETC only shows a hint toast. The selection still stands and is
                // saved.
                if (category == ExpenseCategory.INCOME_ETC.ordinal())
                    UiUtils.showToast(getApplicationContext(), getString(R.string.please_use_budget_setting), false);
            }

            @Override
            public void chipDeselected(int i) {}
        });
    }

    /**
     * A new expense defaults to the currency of selectedCode's country, while an edited one shows
     * its stored code.
     */
    private void setupCurrencyPicker() {
        String code;

        if (expense == null)
            code = PlanUtils.getCurrencyForCountry(selectedCode).getCurrencyCode();
        else
            code = expense.getName();

        currencyEdit.setText(code);

        currencyMenu = new PopupMenu(this, currencyEdit);
        currencyMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                currencyEdit.setText(item.getTitle());
                return false;
            }
        });

        currencyEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is rebuilt on every click so that rates added meanwhile appear.
                // Dismissing it first keeps a second tap from stacking popups.
                currencyMenu.dismiss();
                currencyMenu.getMenu().clear();
                // The plan currency comes first, followed by the code held in each exchange-rate
                // entry's city field. The converter reads the same fields.
                currencyMenu.getMenu().add(plan.getNotes());

                for (Venue venue : plan.getExchangeRateList())
                    currencyMenu.getMenu().add(venue.getCity());

                currencyMenu.show();
            }
        });
    }

    /**
     * The date extra wins if given. Otherwise a new expense uses the current time and an edited
     * one uses its stored date.
     */
    private void setupDatePicker(Date exist) {
        final Date date = (exist != null) ?
                exist : ((expense == null) ? calendar.getTime() : expense.getDate());
        dateEdit.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG).format(date));
        dateEdit.setTag(date);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The deprecated Date constructor takes the year minus 1900 and a zero-based
                // month, as the picker delivers it. The result is midnight local time on the
                // chosen day.
                final Date selected = new Date(year - 1900, monthOfYear, dayOfMonth);
                dateEdit.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG).format(selected));
                dateEdit.setTag(selected);
            }
        }, date.getYear() + 1900, date.getMonth(), date.getDate());

        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This keeps a second tap from showing the same dialog twice.
                if (!datePickerDialog.isShowing())
                    datePickerDialog.show();
            }
        });
    }

    /**
     * Only reachable in edit mode, because the delete button gets its listener only when an
     * expenseId was passed. It always returns true.
     */
    private boolean deleteExpense() {
        realm.beginTransaction();
        // The attached image file is removed from the plan folder named by planId before the
        // record itself is deleted, all within one transaction.
        TripShareUtils.deleteFile(expense.getPlanId(), expense.getTag());
        expense.deleteFromRealm();
        realm.commitTransaction();

        return true;
    }

    private static String imageFileName(String displayName) {
        if (displayName == null)
            return null;

        // Keeps only the last path segment, so a display name "a/b.jpg" becomes "b.jpg".
        String name = new File(displayName).getName();

        // An empty name, "." or ".." falls back to a generated name of the form exp_<now>.jpg.
        if (TextUtils.isEmpty(name) || name.equals(".") || name.equals(".."))
            name = "exp_" + PlanUtils.now() + ".jpg";

        return name;
    }

    /**
     * Resolves the name against the plan's folder under the storage directory.
     */
    private String uniqueImageName(String name) {
        File file = new File(AppConfig.getInstance().getStorageDir() + "/" + plan.getRecordId() + "/", name);

        // On a clash the name is prefixed with the folder's entry count. For example, "r.jpg" in a
        // folder with 5 entries becomes "5_exp_r.jpg".
        if (file.exists()) {
            String list[] = file.getParentFile().list();
            name = list.length + "_exp_" + name;
        }

        return name;
    }

    private void setupImagePicker() {
        // In edit mode with a stored image that has not been replaced yet, the file is shown and
        // photoUri is set, so the menu offers View and Delete.
        if (expense == null)
            addImageButton.setImageResource(R.drawable.ic_add_a_photo_white_36dp);
        else if (!TextUtils.isEmpty(expense.getTag()) && !imageChanged) {
            File file = new File(AppConfig.getInstance().getStorageDir() + "/" + expense.getPlanId() + "/", expense.getTag());
            ImageLoader.with(getApplicationContext()).load(file).centerCrop().into(imageView);
            photoUri = TripShareUtils.getFileUri(this, file);
            addImageButton.setImageDrawable(null);
        }

        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every image action needs storage write permission. Without it only a warning
                // toast is shown.
                if (!PlanUtils.hasPermission(AddExpenseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    UiUtils.showToast(AddExpenseActivity.this, getString(R.string.warning_no_permission_msg), true);
                    return;
                }

                PopupMenu pop = new PopupMenu(AddExpenseActivity.this, addImageButton);
                // With no image the menu offers Attach and Camera; with one it offers View and
                // Delete.
                if (photoUri == null) {
                    pop.getMenu().add(0, ImageAction.ATTACH_IMAGE.ordinal(), 0, ImageAction.ATTACH_IMAGE.label);
                    pop.getMenu().add(0, ImageAction.CAMERA.ordinal(), 1, ImageAction.CAMERA.label);
                } else {
                    pop.getMenu().add(0, ImageAction.VIEW_IMAGE.ordinal(), 0, ImageAction.VIEW_IMAGE.label);
                    pop.getMenu().add(0, ImageAction.DELETE.ordinal(), 1, ImageAction.DELETE.label);
                }

                pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == ImageAction.ATTACH_IMAGE.ordinal()) {
                            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            pickIntent.setType("image/*");
                            startActivityForResult(pickIntent, 2002);
                        } else if (menuItem.getItemId() == ImageAction.DELETE.ordinal()) {
                            // Only the view and photoUri are cleared here. The stored file of an
                            // edited expense is removed by saveExpense, which sees photoUri as
                            // null.
                            imageView.setImageDrawable(null);
                            addImageButton.setImageResource(R.drawable.ic_add_a_photo_white_36dp);

                            if (cameraFile != null && cameraFile.exists() && cameraFile.delete()) {
                                PlanUtils.showDebugToast(AddExpenseActivity.this, "camera file delete");
                                cameraFile = null;
                            }

                            photoUri = null;

                        } else if (menuItem.getItemId() == ImageAction.VIEW_IMAGE.ordinal()) {
                            TripShareUtils.openFileWithApp(AddExpenseActivity.this, photoUri, "image/*");
                        } else if (menuItem.getItemId() == ImageAction.CAMERA.ordinal()) {

                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The capture is written straight into the trip folder of planId. The
                            // output URI gets a write grant, and request code 3001 is handled in
                            // onActivityResult.
                            String path = TripShareUtils.getTripDirPath(planId);
                            String fileName = "exp_" + PlanUtils.now() + ".jpg";
                            PlanUtils.showDebugToast(AddExpenseActivity.this, "file name:" + fileName);
                            cameraFile = new File(path, fileName);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, TripShareUtils.getFileUri(AddExpenseActivity.this, cameraFile));
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(intent, 3001);
                        } else
                            return false;
                        return true;
                    }
                });

                pop.show();
            }
        });
    }

    /**
     * The rate map is filled once here. A debounced stream gets each amount text, so conversion
     * runs only on the last value after 600 ms without typing.
     */
    private void setupAmountConverter() {
        buildRateMap();
        final PublishSubject<String> subject = PublishSubject.create();

        // shows the amount in the plan currency once typing pauses
        subject.debounce(600, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String value) {
                        try {
                            if (TextUtils.isEmpty(value))
                                return;
                            // An unparsable value such as "." throws, and the catch below logs it.
                            double amount = Double.parseDouble(value);
                            String planCurrency = plan.getNotes();
                            String selectedCurrency = currencyEdit.getText().toString();

                            // Case-insensitive, so "usd" and "USD" count as the plan currency and
                            // nothing is shown.
                            if (!planCurrency.equalsIgnoreCase(selectedCurrency)) {
                                // Rates are looked up by the currency code held in a rate entry's
                                // city field. A currency with no entry throws, and the catch below
                                // logs it instead of showing a toast. The map is read again
                                // here, so rates set in the dialog this screen shows count too.
                                buildRateMap();
                                // For example, an amount of 10 with a rate score of 0.9 gives 9,
                                // formatted in the plan currency and followed by its symbol.
                                double result = amount * rateMap.get(selectedCurrency).getScore();
                                String output = String.format("%s %s", PlanUtils.formatCurrency(result, planCurrency), Currency.getInstance(planCurrency).getSymbol());

                                // The toast appears only for premium users with the
                                // "expense_converter_onoff" preference on, which defaults to true.
                                if (BillingManager.getInstance().hasPremiumPurchase() &&
                                        PlanUtils.getPlanPrefs(AddExpenseActivity.this).getBoolean("expense_converter_onoff", true))
                                    UiUtils.showToast(AddExpenseActivity.this, output, false);
                            }
                        } catch (Exception e) {
                            PlanUtils.logException("converter", e);
                        }
                    }
                });

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Any amount edit marks the screen as changed before the value is sent for
                // conversion.
                hasChanges = true;
                subject.onNext(s.toString());
            }
        });
    }

    /**
     * Cleared first so removed rates vanish. Entries sharing a city key overwrite earlier ones.
     */
    private void buildRateMap() {
        rateMap.clear();
        for (Venue element : plan.getExchangeRateList())
            rateMap.put(element.getCity(), element);
    }

    /**
     * A location passed in the intent is applied after the stored one, so it wins.
     */
    private void setupLocation(LatLng existLocation) {
        if (expense != null && expense.getLatitude() != null && expense.getLongitude() != null) {
            location = new LatLng(expense.getLatitude(), expense.getLongitude());
            mapEdit.setText(R.string.saved);
        }

        if (existLocation != null) {
            location = existLocation;
            mapEdit.setText(R.string.saved);
        }

        mapEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current location, if any, goes to the map as a marker of type 200, titled
                // with the expense title.
                MarkerData data = new MarkerData();

                if (location != null) {
                    data.positions.add(location);
                    data.types.add(200);
                    data.titles.add(contentEdit.getText().toString());
                }

                // Request code 100 is handled in onActivityResult, where a result of -100 clears
                // the location.
                Intent intent = GoogleMapActivity.createIntent(getApplicationContext(), location, "", selectedCode, data, -2);
                startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Keyed by the currency code held in each exchange-rate entry's city field. It is refilled by
     * buildRateMap.
     */
    private HashMap<String, Venue> rateMap = new HashMap<>();

    private void setupPaymentMethod() {
        PaymentMethod method;

        // A new expense starts with the last method picked, from the "last_select_pay_method"
        // preference; an edited one uses its stored score.
        if (expense == null) {
            int lastMethodIndex = PlanUtils.getPlanPrefs(getApplicationContext()).getInt("last_select_pay_method", 0);
            method = PaymentMethod.values()[lastMethodIndex];
        } else {
            method = PaymentMethod.values()[expense.getScore()];
        }

        methodEdit.setText(method.labelRes);
        methodEdit.setTag(method.ordinal());

        methodMenu = new PopupMenu(this, methodEdit);

        // Each item's id is the method's ordinal, so the click listener maps it back with
        // values()[itemId].
        for (final PaymentMethod m : PaymentMethod.values())
            methodMenu.getMenu().add(0, m.ordinal(), m.ordinal(), m.labelRes);

        methodMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                PaymentMethod method = PaymentMethod.values()[item.getItemId()];
                methodEdit.setText(method.labelRes);
                methodEdit.setTag(method.ordinal());
                SharedPreferences.Editor editor = PlanUtils.getPrefsEditor(getApplicationContext());
                // The choice is remembered at once, even if the expense is never saved.
                editor.putInt("last_select_pay_method", method.ordinal()).apply();
                return false;
            }
        });

        methodEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before showing keeps repeated taps from stacking popups.
                methodMenu.dismiss();
                methodMenu.show();
            }
        });
    }

    /**
     * The result comes back under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCrop(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * Person chips appear only when the plan's person list is complete. Otherwise the method
     * returns null and personIds stays null.
     */
    private List<Integer> setupPersonChips() {
        if (TripShareUtils.isPersonListComplete(plan)) {
            findViewById(R.id.person_container).setVisibility(View.VISIBLE);
        } else
            return null;

        ChipCloud chip = (ChipCloud) findViewById(R.id.chip_person);
        lastPerson = PlanUtils.getPlanPrefs(getApplicationContext()).getInt("last_select_person", 1);
        List<Integer> personIds = new ArrayList<>();
        int idx = 0;
        // the first chip stands for everyone
        personIds.add(0, 100);
        chip.addChip(getString(R.string.all));

        // Empty names get no chip, but every chip keeps the person's original index. For example,
        // persons ["A", "", "C"] give personIds [100, 0, 2].
        for (int i = 0; i < plan.getPersonList().size(); i++) {
            String person = plan.getPersonList().get(i);

            if (TextUtils.isEmpty(person))
                continue;

            personIds.add(i);
            chip.addChip(person);
        }

        chip.setChipListener(new ChipListener() {
            @Override
            public void chipSelected(int index) {
                selectedPersons.add(index);

                // Only the "all" chip or the first person chip is remembered as the default.
                if (index <= 1)
                    PlanUtils.getPrefsEditor(getApplicationContext()).putInt("last_select_person", index).apply();
            }

            @Override
            public void chipDeselected(int index) {
                selectedPersons.remove(index);
            }
        });

        // For an edited expense, each stored person index is mapped back to its chip position.
        // With no stored labels, the remembered chip is selected.
        if (expense == null)
            chip.setSelectedChip(lastPerson);
        else {
            if (expense.getLabels().size() > 0) {
                for (int personId : expense.getLabels()) {
                    PlanUtils.logDebug("person :" + personId);
                    // Indices with no chip, for example a name that is now empty, are skipped.
                    if ((idx = personIds.indexOf(personId)) != -1)
                        chip.setSelectedChip(idx);
                }
            } else
                chip.setSelectedChip(lastPerson);
        }

        return personIds;
    }

    /**
     * Returns false for an empty or non-numeric amount before any transaction is opened. onSave
     * then shows a warning.
     */
    private boolean saveExpense() {
        String amountString = amountEdit.getText().toString();

        if (TextUtils.isEmpty(amountString))
            return false;

        double amount = 0.0;

        try {
            amount = Double.parseDouble(amountString);
            PlanUtils.logDebug("save amount:" + amount);
        } catch (Exception e) {
            return false;
        }

        // The day number is worked out from the chosen date before the write starts.
        int recordDay = TripShareUtils.dayNumberOf((Date) dateEdit.getTag(), plan);
        realm.beginTransaction();
        // Null in add mode, so a new record with the next free id is created inside the
        // transaction.
        WeightedRecord record = expense;
        long id;

        if (record == null) {
            id = TripShareUtils.nextId(realm, WeightedRecord.class, "id");
            record = realm.createObject(WeightedRecord.class, id);
            // The image folder is later rebuilt from the plan id, as in
            // setupImagePicker and deleteExpense.
            record.setPlanIdValue(planId);
        } else {
            // In edit mode the old image file is deleted when the user removed the image or picked
            // a new one.
            if (!TextUtils.isEmpty(record.getTag()) && (photoUri == null || imageChanged)) {
                TripShareUtils.deleteFile(record.getPlanId(), record.getTag());
                record.setTagValue(null);
            }
        }

        if (imageChanged && photoUri != null) {
            // A gallery or cropped image has no cameraFile. It is copied into the plan folder
            // under a unique name, then compressed.
            if (cameraFile == null) {
                String fileName = imageFileName(TripShareUtils.getDisplayName(photoUri, this));
                fileName = uniqueImageName(fileName);
                String path = TripShareUtils.getTripFilePath(plan.getRecordId(), fileName);

                if (TripShareUtils.copyUriToFile(getApplicationContext(), photoUri, path, plan.getRecordId())) {
                    File temp = new File(path);

                    try {
                        record.setTagValue(TripShareUtils.compressImage(this, temp, maxHeight, maxWidth, quality).getName());
                    } catch (Exception e) {
                        PlanUtils.logExceptionAndReport("compress", e, " exp image fail", true);
                    } finally {
                        // The uncompressed copy is always removed; the record keeps only the
                        // compressed file's name.
                        temp.delete();
                    }
                } else
                    record.setTagValue(null);
            } else {
                try {
                    // A camera shot is already in the trip folder. It is compressed, and the
                    // original capture is deleted afterwards.
                    File compressedFile = TripShareUtils.compressImage(this, cameraFile, maxHeight, maxWidth, quality);
                    record.setTagValue(compressedFile.getName());
                    PlanUtils.logDebug("compress" + compressedFile.getAbsolutePath());
                } catch (Exception e) {
                    PlanUtils.logExceptionAndReport("compress", e, " exp camera fail", true);
                } finally {
                    cameraFile.delete();
                }
            }
        }

        PlanUtils.logDebug("saved day exp:" + recordDay);
        // Income categories are stored as negative amounts, so 50 becomes -50. onCreate shows the
        // absolute value.
        record.setWeightValue(ExpenseCategory.values()[category].isIncome ? -amount : amount);
        record.setCodeValue(contentEdit.getText().toString());
        record.setNameValue(currencyEdit.getText().toString());
        record.setDate((Date) dateEdit.getTag());
        record.setSequenceValue(recordDay);
        Date date = (Date) timeEdit.getTag();
        // Time is stored as minutes since midnight, so 14:30 becomes 870. setupTimePicker splits
        // it back with /60 and %60.
        record.setTimeValue(date.getHours() * 60 + date.getMinutes());
        record.setCountValue(category);
        record.setScoreValue((Integer)methodEdit.getTag());
        record.setNoteValue(memoEdit.getText().toString());

        // Labels are rebuilt from scratch on each save.
        record.getLabels().clear();

        // Chip 0 is "all", so every listed person index is stored. remove(0) removes by position
        // and drops the 100 entry from the personIds field itself.
        if (selectedPersons.contains(0)) {
            personIds.remove(0);

            for (Integer value : personIds) {
                PlanUtils.logDebug("All mode:" + value);
                record.getLabels().add(value);
            }
        } else {
            // Each chip position is turned into a person index. With personIds [100, 0, 2], chip 2
            // stores 2.
            for (Integer mode : selectedPersons) {
                int val = personIds.get(mode);
                PlanUtils.logDebug("save mode:" + val);
                record.getLabels().add(val);
            }
        }

        // Latitude and longitude are both null when no location is set. setupLocation reads them
        // back only when both are present.
        record.setLatitudeValue((location == null) ? null : location.latitude);
        record.setLongitudeValue((location == null) ? null : location.longitude);
        logSaveEvent("basic");

        if (!TextUtils.isEmpty(record.getTag()))
            logSaveEvent("photo");

        if (!TextUtils.isEmpty(record.getNote()))
            logSaveEvent("memo");

        if (!TextUtils.isEmpty(record.getCode()))
            logSaveEvent("title");

        if (location != null)
            logSaveEvent("map");

        // The quick-capture or normal label is sent only when the date falls on a positive day
        // number.
        if (recordDay > 0)
            logSaveEvent(quickCapture ? "qc" : "normal");

        PlanUtils.logDebug("person selected " + selectedPersons.toString());
        realm.commitTransaction();

        return true;
    }

    /**
     * For a new expense an intent time above 0 replaces the current hour and minute. An edited
     * expense gets its stored minutes applied to its stored date.
     */
    private void setupTimePicker(int existTime) {
        Date date;
        if (expense == null) {
            date = calendar.getTime();

            if (existTime > 0) {
                date.setHours(existTime / 60);
                date.setMinutes(existTime%60);
            }
        }
        else {
            date = expense.getDate();
            date.setHours(expense.getTime() / 60);
            date.setMinutes(expense.getTime() % 60);
        }

        timeEdit.setText(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(date));
        timeEdit.setTag(date);

        final NumberPadTimePickerDialog timePicker = NumberPadTimePickerDialog.newInstance(new BottomSheetTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(ViewGroup group, int hour, int minute) {
                // Only the hour and minute of this Date are read later, when saveExpense stores
                // minutes of the day.
                Date select = new Date(0, 0, 0, hour, minute);
                timeEdit.setText(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(select));
                timeEdit.setTag(select);
            }
        }, true);

        timeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isAdded check keeps a second tap from adding the fragment again. The current
                // time is shown as a 24-hour hint.
                if (!timePicker.isAdded()) {
                    Date value = (Date) timeEdit.getTag();

                    if (value != null) {
                        final SimpleDateFormat eventFormat = new SimpleDateFormat("HH:mm", Locale.US);
                        timePicker.setHint(eventFormat.format(value));
                    }

                    timePicker.show(getSupportFragmentManager(), "TIME_PICKER");
                }
            }
        });
    }

    /**
     * Handles results for gallery (2002), camera (3001), crop and map (100). The map branch runs
     * on its own after the others.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The content MIME type is mapped to an extension. Only jpg, jpeg and png are
            // accepted, and any other type clears photoUri.
            if (requestCode == 2002 && data.getData() != null) {
                ContentResolver cR = getContentResolver();
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = cR.getType(data.getData());
                String extension = mime.getExtensionFromMimeType(type);
                Log.d("jdoe", "mime extension:" + extension + " mime:" + type);

                if (extension != null && (extension.equals("jpg") || extension.equals("png") || extension.equals("jpeg"))) {
                    // With cropping on, photoUri is set only in the crop branch, once the crop
                    // result arrives.
                    if (imageCrop) {
                        startCrop(data.getData());
                    } else {
                        photoUri = data.getData();
                        ImageLoader.withActivity(this).load(photoUri).centerCrop().into(imageView);
                        addImageButton.setImageDrawable(null);
                        imageChanged = true;
                    }
                } else {
                    photoUri = null;
                }
            } else if (requestCode == 3001) {
                PlanUtils.showDebugToast(this, "camera ok");

                if (cameraFile == null) {
                    PlanUtils.logErrorEvent("take camera file null");
                    return;
                }

                // The camera app has already written cameraFile, so only the URI and preview are
                // set. imageChanged lets saveExpense compress it.
                photoUri = TripShareUtils.getFileUri(this, cameraFile);
                ImageLoader.withActivity(this).load(photoUri).centerCrop().into(imageView);
                addImageButton.setImageDrawable(null);
                imageChanged = true;
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // The cropper's output path is wrapped into a URI through getFileUri, the same way
                // camera files are.
                Uri cropUri = TripShareUtils.getFileUri(this, new File(result.getUri().getPath()));
                ImageLoader.withActivity(this).load(cropUri).centerCrop().into(imageView);
                addImageButton.setImageDrawable(null);
                imageChanged = true;
                photoUri = cropUri;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled capture drops the file reference.
            if (requestCode == 3001) {
                PlanUtils.showDebugToast(this, "camera cancel");
                cameraFile = null;
            }
        }

        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                double lat = data.getDoubleExtra("lat", 0.0);
                double lng = data.getDoubleExtra("lng", 0.0);
                location = new LatLng(lat, lng);
                mapEdit.setText(R.string.saved);

                String name = data.getStringExtra("place_name");

                // The map's place name fills the title only when the title is still empty.
                if (TextUtils.isEmpty(contentEdit.getText().toString()) && !TextUtils.isEmpty(name))
                    contentEdit.setText(name);
            } else if (resultCode == -100) {
                // The map screen's -100 result clears the location.
                location = null;
                mapEdit.setText(R.string.none);
            }
        }
    }

    /**
     * The order matters: the expense must be loaded before the plan and selectedCode are settled,
     * and both must be ready before the setup methods run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expense);

        imageCrop = PlanUtils.getPlanPrefs(this).getBoolean("imagecrop", true);

        currencyEdit = (EditText) findViewById(R.id.edit_currency);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        amountEdit = (EditText) findViewById(R.id.edit_amount);
        dateEdit = (EditText) findViewById(R.id.edit_date);
        timeEdit = (EditText) findViewById(R.id.edit_time);
        methodEdit = (EditText) findViewById(R.id.edit_method);
        memoEdit = (EditText) findViewById(R.id.edit_memo);
        imageView = (ImageView) findViewById(R.id.image);
        addImageButton = (ImageButton) findViewById(R.id.add_image);
        mapEdit = (EditText) findViewById(R.id.edit_map);

        planId = getIntent().getLongExtra("id", 0);

        // An id of -1 means add mode, with the delete button hidden.
        final long expenseId = getIntent().getLongExtra("expenseId", -1);
        quickCapture = getIntent().getBooleanExtra("qc", false);

        if (expenseId == -1) {
            setTitleText(getString(R.string.add_expense));
            deleteButton.hide();
        } else {
            setTitleText(getString(R.string.modify_expense));
            expense = realm.where(WeightedRecord.class)
                    .equalTo("id", expenseId).findFirst();
            // The day is found by plan and by the expense's stored day number.
            planDay = realm.where(DateRecord.class)
                    .equalTo("planId", planId)
                    .equalTo("day", expense.getSequence()).findFirst();
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.showDeleteDialog(AddExpenseActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (deleteExpense()) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                    });
                }
            });
            deleteButton.show();
        }

        // Without an "id" extra the current plan id from preferences is used.
        if (planId == 0) {
            planId = PlanUtils.getPlanPrefs(this).getLong("current_plan_id", 0);
        }

        plan = loadPlan(planId);

        if (planDay == null) {
            // Without a day record, the country comes from preferences or the plan's first tag.
            // Intent content and detail may prefill the title and memo.
            selectedCode = PlanUtils.getPlanPrefs(this).getString("current_plan_country", plan.getTags().get(0));
            String title = getIntent().getStringExtra("content");
            String detail = getIntent().getStringExtra("detail");

            if (!TextUtils.isEmpty(title))
                contentEdit.setText(title);

            if (!TextUtils.isEmpty(detail))
                memoEdit.setText(detail);
        } else
            selectedCode = planDay.getCode();

        if (expense != null) {
            TextInputLayout amountLayout = (TextInputLayout) findViewById(R.id.input_layout_amount);
            TextInputLayout contentLayout = (TextInputLayout) findViewById(R.id.input_layout_content);
            TextInputLayout memoLayout = (TextInputLayout) findViewById(R.id.input_layout_memo);
            // The absolute value is shown because income is stored negative.
            String amountString = String.valueOf(Math.abs(expense.getWeight()));

            // Hint animation is turned off for fields that will already hold text.
            amountLayout.setHintAnimationEnabled(TextUtils.isEmpty(amountString));
            contentLayout.setHintAnimationEnabled(TextUtils.isEmpty(expense.getCode()));
            memoLayout.setHintAnimationEnabled(TextUtils.isEmpty(expense.getNote()));
            UiUtils.setTextWithCursor(amountEdit, amountString);
            contentEdit.setText(expense.getCode());
            memoEdit.setText(expense.getNote());
        }

        // A date extra of 0 means none was given.
        long date = getIntent().getLongExtra("date", 0);
        setupDatePicker((date == 0) ? null : new Date(date));
        setupCurrencyPicker();
        setupTimePicker(getIntent().getIntExtra("time", 0));
        setupPaymentMethod();
        double lat = getIntent().getDoubleExtra("lat", 0.0);
        double lng = getIntent().getDoubleExtra("lng", 0.0);

        // If either coordinate is 0.0, the intent location is ignored.
        if (lat == 0.0 || lng == 0.0)
            setupLocation(null);
        else
            setupLocation(new LatLng(lat, lng));

        setupImagePicker();
        setupAmountConverter();
        // The category extra defaults to 0. setupCategoryChips replaces it with the stored count
        // in edit mode.
        category = getIntent().getIntExtra("category", 0);
        setupCategoryChips(category);
        personIds = setupPersonChips();


        // A plan with no exchange-rate fetch date opens the currency setting dialog. The tag check
        // keeps a recreated activity from adding it twice.
        if (plan.getCurrencyGetDate() == null) {
            final FragmentManager fm = getSupportFragmentManager();
            final String TAG_CURRENCY = "currency_setting";

            if (fm.findFragmentByTag(TAG_CURRENCY) == null) {
                CurrencySettingDialog.newInstance(planId).show(fm, TAG_CURRENCY);
                UiUtils.showToast(getApplicationContext(), getString(R.string.warning_message_exchange_rate_setting_first), true);
                logSaveEvent("Exchange Setting from quick control");
            }
        }

        contentEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Removes a capture that was never saved. After a save cameraFile is already deleted, and
     * delete on a missing file just returns false.
     */
    @Override
    protected void onDestroy() {
        if (cameraFile != null)
            cameraFile.delete();
        super.onDestroy();
    }

    /**
     * Each action's ordinal serves as its popup menu item id. label is a string resource id.
     */
    enum ImageAction {
        ATTACH_IMAGE(R.string.attach_image), CAMERA(R.string.camera), VIEW_IMAGE(R.string.view_image),
        DELETE(R.string.delete);

        ImageAction(int label) {
            this.label = label;
        }

        public int label;
    }

    /**
     * Leaves without writing anything and reports a cancelled result.
     */
    @Override
    protected void onDiscard() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * On success the caller gets RESULT_OK. Otherwise the amount was empty or not a number, and a
     * warning is shown.
     */
    @Override
    protected void onSave() {
        if (saveExpense()) {
            setResult(Activity.RESULT_OK);
            finish();
        } else
            UiUtils.showSnackbarWarning(currencyEdit, getString(R.string.warning_message_put_number_amount), null);
    }
}
