/*
 * Static helpers for the trip-planning screens: debug-gated logging, remote log upload and
 * analytics events, plan date and day-count math, currency and date formatting, preferences in the
 * "PlanData" file, and screen capture to storage. Plan-related helpers read PlanData and run Realm
 * queries over DateRecord and DatedEntry. getDefaultTitle is built on getPlanEntryNames, and
 * isPlanActive combines daysBetweenMillis with getPlanDayCount. captureViewToFile gets its target
 * from getScreenshotFile, which tries public folders one by one through createFileIn, and then
 * hands the written file to UiUtils.scanMediaFile. saveCurrentPlanCountry and setPlanningMode
 * write through getPrefsEditor and apply asynchronously.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.Manifest;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.instacart.library.truetime.TrueTime;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.server.vo.CommonResponse;
import com.wellatra.mytravelnote.ui.home.MainActivity;
import com.wellatra.mytravelnote.ui.planning.note.AddNoteActivity;

import io.realm.RealmResults;
import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import app.api.AdApi;
import retrofit2.converter.gson.GsonConverterFactory;
import app.data.AppConfig;
import app.model.DateRecord;
import app.model.DatedEntry;
import app.model.PlanData;
import app.model.WeightedRecord;
import notification.helper.NotificationHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PlanUtils {

    public static final String[] HASHES = {"F11DE35838E7BD0149B83144237F5BF7"};

    /**
     * 24-hour pattern used by formatMinutes; for example, 570 minutes formats as 09:30.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public static void logException(@Nullable String tag, @NonNull Exception e) {

        if (isDebug()) {
            // Writes only when isDebug is true; a null tag is shown with the "[exp]" prefix
            // instead of a bracketed tag.
            Log.w("applog", (tag == null ? "[exp] " : ("[" + tag + "] ")) + (e != null ? e.toString() : ""));
        }
    }

    public static void logExceptionAndReport(@Nullable String tag, @NonNull Exception e, String additionalMsg, boolean isReport) {

        // String concatenation turns a null tag into "null(...)", so logException always receives
        // a non-null tag here.
        PlanUtils.logException(tag + "(" + additionalMsg + ")", e);

        // The analytics report goes out only in non-debug builds, and only when the caller asks
        // for it; the local log is still gated by isDebug.
        if (!isDebug() && isReport) {
            PlanUtils.logErrorEvent("[" + additionalMsg + "]" + e.toString());
        }
    }

    public static void logThrowable(@Nullable String tag, @NonNull Throwable t) {
        if (isDebug()) {
            Log.w("applog", (tag == null ? "[exp] " : ("[" + tag + "] ")) + (t != null ? t.toString() : ""));
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        // From API 30 on the app keeps its files in its own folder (AppConfig.init), which needs no storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return true;
        }
        // Any permission other than write-storage on API 30 and up is checked against the runtime
        // grant state.
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static void showDebugToast(Context context, @NonNull String toastMsg) {
        if (isDebug()) {
            Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
        }

        // Runs even when the toast is not shown, but logDebug is itself gated by isDebug.
        PlanUtils.logDebug(toastMsg);
    }

    public static void logToDatabase(String type, String tag, String contents) {


        try {
            FirebaseRemoteConfig firebaseConfig = FirebaseRemoteConfig.getInstance();
            // The base URL comes from Remote Config. An empty or malformed value makes
            // Retrofit.Builder.baseUrl throw, which lands in the catch below, so nothing is sent.
            String stServer = firebaseConfig.getString("remote_stserver");

            // A new Retrofit instance is built on every call; nothing is cached between log
            // uploads.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(stServer)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            AdApi service = retrofit.create(AdApi.class);

            // enqueue sends the request asynchronously and returns at once. The result comes back
            // only through the callbacks below, which only log.
            service.postLog(AppConfig.getInstance().getTag(), System.currentTimeMillis(), type, tag, contents, "1.70.201", "Android_" + Build.VERSION.SDK_INT).enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {


                    // Retrofit also routes non-2xx HTTP responses here, so this message does not
                    // mean the server accepted the log.
                    PlanUtils.logDebug("logToDB ok");
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    PlanUtils.logDebugTagged("logToDB fail", t.toString());
                }
            });
        } catch (Exception e) {
            PlanUtils.logDebug("fail logToDB log" + e.toString());
        }
    }


    public static boolean isDebug() {
        // Returns a fixed false; every isDebug-gated branch in these files keys off this value.
        return false;
    }

    public static boolean isDevMode() {
        return false;
    }

    public static String getDefaultTitle(Realm realm, PlanData plan) {

        StringBuilder builder = new StringBuilder();
        // Builds one segment per plan tag, joined by ", ". A tag whose entries have names
        // contributes those names; otherwise it contributes its country name. For example, one tag
        // with entries "A" and "B" followed by a tag with none gives "A, B, <that country's
        // name>".
        for (String tag : plan.getTags()) {
            String planEntryNames = getPlanEntryNames(realm, plan.getRecordId(), tag);

            String countryName = AppConfig.getInstance().getCountry(tag).name;
            if (TextUtils.isEmpty(planEntryNames)) {
                if (builder.length() == 0) {
                    builder.append(countryName);
                } else {
                    builder.append(", ");
                    builder.append(countryName);
                }
            } else {
                if (builder.length() == 0) {
                    builder.append(planEntryNames);
                } else {
                    builder.append(", ");
                    builder.append(planEntryNames);
                }
            }
        }

        return builder.toString();
    }

    public static String getDdayText(Context context, long dDay, long planDayCount) {

        StringBuilder builder = new StringBuilder();

        // dDay counts days until the trip starts: 1 is singular, 0 is today, larger values are
        // plural. Negative values mean the trip has started.
        if (dDay == 1) {
            builder.append(dDay);
            builder.append(" ");
            builder.append(context.getResources().getString(R.string.day));
            builder.append(" ");
            builder.append(context.getResources().getString(R.string.left));
        } else if (dDay == 0) {
            builder.append(context.getResources().getString(R.string.today));
        } else if (dDay > 1) {
            builder.append(dDay);
            builder.append(" ");
            builder.append(context.getResources().getString(R.string.days));
            builder.append(" ");
            builder.append(context.getResources().getString(R.string.left));
        } else {
            // Once started, the trip day is |dDay|+1. With planDayCount 5, dDay -2 gives day 3,
            // while dDay -5 gives 6 > 5 and shows "finished".
            if (Math.abs(dDay) + 1 > planDayCount) {
                builder.append(context.getResources().getString(R.string.finished));

            } else {
                builder.append(String.format(context.getString(R.string.OnaTrip_Day), Math.abs(dDay) + 1));
            }
        }

        return builder.toString();
    }

    public static String formatDateRange(Context context, long dateMilliFrom, long dateMilliTo) {
        // Renders a locale-aware range with abbreviated weekday and month and the year.
        return DateUtils.formatDateRange(context, dateMilliFrom, dateMilliTo,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_WEEKDAY
                        | DateUtils.FORMAT_ABBREV_MONTH);
    }

    public static String formatPlanDateRange(Context context, PlanData plan) {
        return formatDateRange(context, plan.getStartDate().getTime(), plan.getEndDate().getTime());
    }

    /**
     * The time is taken as minutes since midnight, so 570 sets 9:30. The hours and minutes are
     * written into the Date object returned by getDate().
     */
    public static String formatScheduleTime(WeightedRecord schedule) {
        Date atDate = schedule.getDate();
        // getTime() holds minutes since midnight, so integer division gives the hour and the
        // remainder gives the minute.
        atDate.setHours(schedule.getTime() / 60);
        atDate.setMinutes(schedule.getTime() % 60);

        return SimpleDateFormat.getTimeInstance(DateFormat.SHORT).format(atDate);
    }

    public static SharedPreferences.Editor putDouble(SharedPreferences.Editor edit, final String key, final double value) {
        // Stores the double's raw bit pattern as a long; getDouble reverses it with
        // longBitsToDouble.
        return edit.putLong(key, Double.doubleToRawLongBits(value));
    }

    public static void saveCurrentPlanCountry(Context applicationContext, String destCountry) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor(applicationContext);
        prefsEditor.putString("current_plan_country", destCountry);
        prefsEditor.apply();
    }

    public static void setPlanningMode(Context applicationContext, boolean isPlanningMode) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor(applicationContext);
        prefsEditor.putBoolean("is_planning_mode", isPlanningMode);
        prefsEditor.apply();

        // Changing the mode always cancels the current notification through NotificationHelper,
        // after the flag is queued for saving.
        NotificationHelper.cancelNotification(applicationContext);
    }

    public static void shareImage(Context context, File file) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        Uri uri = TripShareUtils.getFileUri(context, file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The receiving app needs a read grant to open the URI returned by
        // TripShareUtils.getFileUri.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/jpg");
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.image_share)));
    }

    public static String formatCurrency(double value, String currencyCode) {

        NumberFormat format = NumberFormat.getInstance();
        // Currency.getInstance throws IllegalArgumentException for an unknown code. The fraction
        // digits follow the currency, so in a US English locale 1234.56 prints "1,234.56" for USD
        // and "1,235" for JPY.
        Currency currency = Currency.getInstance(currencyCode);
        format.setMaximumFractionDigits(currency.getDefaultFractionDigits());

        return format.format(value);
    }

    public static File captureViewToFile(Context context, View view, String fileName, boolean isDetail) {

        File file = null;
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        // ARGB_8888 keeps full color and alpha for detailed captures; RGB_565 takes half the
        // memory. The view must already be measured, or the zero size makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), isDetail ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        view.draw(c);

        file = getScreenshotFile(context, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // JPEG quality is 98 for detailed captures and 95 otherwise.
            b.compress(Bitmap.CompressFormat.JPEG, isDetail ? 98 : 95, fos);
            fos.close();

            Toast.makeText(context, "capture image saved at \n" + file.getPath(), Toast.LENGTH_LONG).show();

            // Asks the media scanner to index the new file so gallery apps can see it.
            UiUtils.scanMediaFile(context, file);

        } catch (Exception e) {
            // Failures are logged and reported, but the method still returns the file, which may
            // be empty or incomplete.
            PlanUtils.logExceptionAndReport(null, e, "image save fail:" + file.getAbsolutePath(), true);
        } finally {
            view.setDrawingCacheEnabled(false);
        }

        if (b != null) {
            // The bitmap is freed here, so only the file outlives this call.
            b.recycle();
        }

        return file;
    }


    public static File getScreenshotFile(Context context, String fileName) {

        File file = null;

        // Tries folders in order: DCIM/Screenshots, Pictures, DCIM/Camera, and the storage root.
        // The first folder that exists and accepts the file wins.
        file = createFileIn(context, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Screenshots"), fileName);
        if (file == null) {
            file = createFileIn(context, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        }
        if (file == null) {
            file = createFileIn(context, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Camera"), fileName);
        }
        if (file == null) {
            file = createFileIn(context, Environment.getExternalStorageDirectory(), fileName);
        }
        if (file == null) {
            // Last fallback is the app's own external Pictures folder. The file is not created
            // here; FileOutputStream in captureViewToFile creates it on write.
            file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        }

        return file;
    }

    // Returns the file inside dir (created if missing), or null when dir is absent or creation fails
    public static File createFileIn(Context context, File dir, String fileName) {
        // The directory is never created, so a missing folder yields null and the caller tries the
        // next candidate. An existing file is reused and later overwritten.
        if (dir.exists()) {
            File file = new File(dir, fileName);
            try {
                if (!file.exists() && !file.createNewFile()) {
                    return null;
                }
                return file;
            } catch (Exception e) {
                PlanUtils.logExceptionAndReport(null, e, "make file fail:", true);
            }
        }
        return null;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        // Compares the calendar day in the default time zone, so two instants a few hours apart
        // can fall on different days.
        boolean sameDay = cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        return sameDay;
    }

    public static String getLocalCurrencyCode(Context context) {
        String currency = "USD";
        try {
            // Currency.getInstance throws when the locale has no country or the country has no
            // currency; the code then keeps "USD".
            currency = Currency.getInstance(context.getResources().getConfiguration().locale).getCurrencyCode();
        } catch (Exception e) {
            logException(null, e);
        }

        return currency;
    }


    public static String formatMinutes(int minutes) {
        // Year, month and day are irrelevant here; only the hour and minute fields matter for
        // timeFormat.
        Date date = new Date(0, 0, 0, minutes / 60, minutes % 60);

        return timeFormat.format(date);


    }

    public static int getPlanDayCount(PlanData plan) {

        // Counts inclusive days, so a start and end two days apart give 3, and the same day gives
        // 1.
        return PlanUtils.daysBetween(LocalDate.fromDateFields(plan.getStartDate()), LocalDate.fromDateFields(plan.getEndDate())) + 1;
    }

    public static int daysBetween(LocalDate start, LocalDate end) {
        PlanUtils.logDebug(Days.daysBetween(start, end).toString());
        // Absolute value, so the order of start and end does not matter.
        return Math.abs(Days.daysBetween(start, end).getDays());
    }

    public static long daysBetweenMillis(long start, long end) {
        long diff = end - start;
        // Rounds up for positive spans: 1.5 days gives 2. For negative spans the remainder is
        // negative, so division truncates toward zero: -1.5 days gives -1.
        return diff % DateUtils.DAY_IN_MILLIS > 0 ? diff / DateUtils.DAY_IN_MILLIS + 1 : diff / DateUtils.DAY_IN_MILLIS;
    }

    public static Date minutesToDate(int minutes) {
        // For a negative input the minute part is forced to 0 and the hour truncates toward zero,
        // so -30 becomes midnight.
        Date date = new Date(0, 0, 0, minutes / 60, minutes > 0 ? minutes % 60 : 0);
        return date;
    }

    public static SimpleDateFormat getDateFormat(Context context, boolean isShort) {
        SimpleDateFormat sdf;
        Locale locale = context.getResources().getConfiguration().locale;

        if (isShort) {
            // The ISO3 country code of the configuration locale picks a Korean pattern; every
            // other country gets US English month names.
            if ("KOR".equalsIgnoreCase(locale.getISO3Country())) {
                sdf = new SimpleDateFormat("MMM d일", Locale.KOREA);
            } else {
                sdf = new SimpleDateFormat("d MMM", Locale.US);
            }
        } else {
            if ("KOR".equalsIgnoreCase(locale.getISO3Country())) {
                sdf = new SimpleDateFormat("MMM d일 (EEE) yyyy", Locale.KOREA);
            } else {
                sdf = new SimpleDateFormat("EEE d MMMM yyyy", Locale.US);
            }
        }

        return sdf;
    }

    public static SimpleDateFormat getDateTimeFormat(Context context, int format) {
        SimpleDateFormat sdf;
        Locale locale = context.getResources().getConfiguration().locale;

        // Same country test as getDateFormat; the format argument does not affect the result.
        if ("KOR".equalsIgnoreCase(locale.getISO3Country())) {
            sdf = new SimpleDateFormat("MMM d일 HH:mm, yyyy", Locale.KOREA);
        } else {
            sdf = new SimpleDateFormat("HH:mm d MMM, yyyy", Locale.US);
        }

        return sdf;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static Date getCurrentTime() {
        // Uses the network-synced TrueTime clock once it is initialized, and the device clock
        // before that.
        if (TrueTime.isInitialized()) {
            return TrueTime.now();
        } else {
            return new Date();
        }
    }

    public static double getDouble(final SharedPreferences prefs, final String key, final double defaultValue) {
        // The default is encoded the same way it would have been stored, so a missing key returns
        // defaultValue unchanged.
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    public static Currency getCurrencyForCountry(String tag) {
        String regionCode = AppConfig.getInstance().getCountry(tag).code;

        // Falls back to the tag itself when the configured code is not a two-letter region code.
        // Currency.getInstance throws if that region has no currency.
        if (2 != (regionCode).length()) {
            regionCode = tag;
        }
        return Currency.getInstance(new Locale("", regionCode));
    }

    public static String getCurrentPlanCurrency(Context context, Realm realm) {
        String currency = "";
        try {
            // An id of 0 means no current plan is saved, so the locale fallback in finally is
            // used.
            long currentPlanId = getPlanPrefs(context).getLong("current_plan_id", 0);
            if (currentPlanId != 0) {
                PlanData plan = TripShareUtils.findTrip(realm, currentPlanId);
                currency = plan.getNotes();
            }
        } catch (Exception e) {
            PlanUtils.logException("setting", e);
        } finally {
            if (TextUtils.isEmpty(currency)) {
                // This runs in finally, so it also covers failures in the lookup. It is outside
                // the try, so an exception thrown here reaches the caller.
                currency = Currency.getInstance(context.getResources().getConfiguration().locale).getCurrencyCode();
            }
        }

        return currency;
    }

    public static SharedPreferences getPlanPrefs(Context context) {
        return context.getSharedPreferences("PlanData", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getPrefsEditor(Context context) {
        return getPlanPrefs(context).edit();
    }

    public static String getPlanEntryNames(Realm realm, long planId, String tag) {
        // Both queries filter on the same plan id and country tag, so names come from two entity
        // types for one country of one plan.
        RealmResults<DateRecord> plans = realm.where(DateRecord.class).equalTo("planId", planId).equalTo("countryCode", tag).findAll();
        RealmResults<DatedEntry> dated = realm.where(DatedEntry.class).equalTo("planId", planId).equalTo("countryCode", tag).findAll();

        // A set removes duplicate names across both result lists, but its iteration order is not
        // defined, so the joined order can vary.
        HashSet<String> eventSet = new HashSet<String>();
        for (DateRecord planEntry : plans) {
            if (!TextUtils.isEmpty(planEntry.getName())) {
                eventSet.add(planEntry.getName());
            }
        }

        for (DatedEntry planEntry : dated) {
            if (!TextUtils.isEmpty(planEntry.getName())) {
                eventSet.add(planEntry.getName());
            }
        }

        if (!eventSet.isEmpty()) {
            String message = "";
            for (String name : eventSet) {
                message = message + (TextUtils.isEmpty(message) ? "" : ", ") + name;
            }
            return message;
        }

        // null, not an empty string, signals that no entry has a name; getDefaultTitle treats both
        // as empty.
        return null;
    }

    public static void logDebug(@NonNull String tag) {
        if (PlanUtils.isDebug()) {
            Log.d("applog", tag != null ? tag : "");
        }
    }

    public static void logDebugTagged(String tag, String message) {
        if (PlanUtils.isDebug()) {
            Log.d("applog", "[" + tag + "] " + message);
        }
    }

    public static void logError(@NonNull String tag) {
        // Unlike logDebug, this always logs, with no isDebug gate.
        Log.e("applog", tag != null ? tag : "");
    }

    public static boolean isPlanActive(PlanData plan) {
        if (plan == null) {
            return false;
        }
        // The value is positive while the trip is still ahead. For a 5-day plan that started about
        // 2 days ago it is -2, and 2 < 5 makes the plan active.
        long daysBefore = daysBetweenMillis(PlanUtils.now(), plan.getStartDate().getTime());

        return daysBefore <= 0 && Math.abs(daysBefore) < PlanUtils.getPlanDayCount(plan);
    }

    public static boolean isSamsung() {
        return Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }

    public static void setAddNoteEnabled(Context context, boolean enable) {
        PackageManager packageManager= context.getPackageManager();
        ComponentName componentName = new ComponentName(context, AddNoteActivity.class);
        // Enables or disables the AddNoteActivity component in the package manager. DONT_KILL_APP
        // keeps the running process alive while the change is applied.
        packageManager.setComponentEnabledSetting(componentName, enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static void sendEvent(String category, String action, int value) {
        // Events are dropped in debug builds and whenever AppConfig has no tracker.
        if (PlanUtils.isDebug() || AppConfig.getInstance().getTracker() == null) {
            return;
        }

        AppConfig.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setValue(value).build());
    }

    public static void sendEventWithValue(String category, String action, long value) {
        if (PlanUtils.isDebug() || AppConfig.getInstance().getTracker() == null) {
            return;
        }

        AppConfig.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setValue(value).build());

        // Only this variant echoes the event to the debug log.
        PlanUtils.logDebugTagged(category, action + " value: " + value);
    }

    public static void sendEventWithLabel(String category, String action, String label) {
        if (PlanUtils.isDebug() || AppConfig.getInstance().getTracker() == null) {
            return;
        }

        AppConfig.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label).build());
    }

    public static void logErrorEvent(String msg) {
        if (PlanUtils.isDebug() || AppConfig.getInstance().getTracker() == null) {
            return;
        }

        // The error message is sent as the event action, with an empty label.
        sendEventWithLabel("error", msg, "");
    }

    public static void logErrorTagged(String tag, String message) {
        Log.e("applog", "[" + tag + "] " + message);
    }

    public static String stackTraceToString(Exception e) {
        if (e == null) {
            return ("");
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        // Prints into an in-memory buffer so the whole trace becomes one string; a null exception
        // gives "".
        e.printStackTrace(ps);
        ps.close();

        return baos.toString();
    }

    public static String getAppLabel(Context context, String packageName) {

        String label = null;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);

            // Returns null when the package is not installed, because the exception is swallowed.
            label = (String)pm.getApplicationLabel(ai);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return label;

    }

    public static void goToMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP finishes every activity above an existing MainActivity in the task; the
        // current activity is then finished as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void openPlayStore(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // NO_HISTORY keeps the store out of the back stack. NEW_DOCUMENT, available from
            // Lollipop, together with MULTIPLE_TASK opens it as a separate task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // No market app installed: fall back to the web store page
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
}
