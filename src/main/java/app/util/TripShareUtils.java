/*
 * Exports travel plans as marked text for the clipboard, stores trip files under a per-plan
 * directory, and reads and updates trip data in Realm. The text opens with a day header and closes
 * with an end marker, with one line per item whose fields are joined by a fixed separator.
 * readClipboardText, splitLines and splitPlanFields take that text apart again. File paths follow
 * storage dir/planId/name, and the directory is created on demand. Trip tags are kept as a
 * semicolon string with a separate count, which findTrip expands into a list and addCountry and
 * removeCountry write back inside a transaction.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.wellatra.mytravelnote.R;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import app.data.AppConfig;
import app.data.ExpenseCategory;
import app.data.Traveler;
import app.format2.MapMarkers;
import app.image.ImageCompressor;
import app.model.DateRecord;
import app.model.PlanData;
import app.model.TrackedItem;
import app.model.WeightedRecord;

public class TripShareUtils {

    /**
     * Items whose dailyPlanid equals planID are sorted by order, so the lines follow the stored
     * order. Day 2 with two items, for example, gives the header, two item lines, the end marker
     * and then a localized notice chosen by addCopyNotice.
     */
    public static String buildTripText(Context context, Realm realm, long planID, int day, boolean addCopyNotice ) {
        String tripText = "[SaveTrip Day"+day+"]\n";
        RealmResults<TrackedItem> archivedPlans = realm.where(TrackedItem.class).equalTo( "dailyPlanid", planID).findAll().sort( "order", Sort.ASCENDING);
        for (TrackedItem plan: archivedPlans) {
            tripText = appendPlanItem(plan,tripText);
        }

        tripText += "[SaveTrip End]\n" +
                (addCopyNotice ? context.getString(R.string.copy_this_and_paste_to_SaveTrip_plans): context.getString(R.string.paste_to_SaveTrip_plans));
        PlanUtils.logDebug( tripText );

        return tripText;

    }

    /**
     * Wraps one item in the same header and end marker as buildTripText, always ending with the
     * paste notice.
     */
    public static String buildSinglePlanText(Context context, TrackedItem plan, int day ) {
        String tripText = appendPlanItem(plan, "[SaveTrip Day"+day+"]\n");
        tripText += "[SaveTrip End]\n" +
                context.getString(R.string.paste_to_SaveTrip_plans);
        return tripText;
    }

    /**
     * Fields are joined with the same "  ˑ  " separator that splitPlanFields and hasPlanSeparator
     * look for, so it has to change in all three together. Newlines are flattened so that each
     * item stays on one line for splitLines. For example, order 2 and title "Museum" with no other
     * fields gives "3  ˑ  Museum\n" after the prefix.
     */
    private static String appendPlanItem( TrackedItem plan, String prefix ) {
        String dPlan = prefix + (plan.getOrder()+1);
        dPlan += "  ˑ  ";
        dPlan += plan.getTitle().replace("\n", " ");
        // Subtitle, priority and map link are each optional, so a line holds 2 to 5 fields and
        // only order and title sit at fixed positions.
        if( !TextUtils.isEmpty(plan.getSubtitle()) ) {
            dPlan += "  ˑ  ";
            dPlan += plan.getSubtitle().replace( "\n", " " );
        }
        if( plan.getPriority() > 0 ) {
            dPlan += "  ˑ  ";
            dPlan += PlanUtils.formatMinutes(plan.getPriority());
        }
        if( plan.getLatitude() != null && plan.getLongitude() != null ) {
            dPlan += "  ˑ  ";
            dPlan += MapMarkers.buildItineraryUrl( plan );
        }
        dPlan += "\n";
        return dPlan;
    }

    /**
     * A planId of 0 is skipped. A failure to create the directory is only logged, so callers still
     * go on to use the path.
     */
    public static void ensureTripDir(long planId) {
        if( planId != 0 ) {
            File targetDir = new File(AppConfig.getInstance().getStorageDir()+"/"+planId);
            if( !targetDir.exists() ) {
                PlanUtils.logErrorEvent( "not exist target dir new"+targetDir.getAbsolutePath() );
                if( !targetDir.mkdirs() ) PlanUtils.logErrorEvent( "make target dir error" );
            }
        }
    }

    /**
     * The read grant lets the opened app read a content URI from the FileProvider. When no app
     * handles the type, startActivity throws and a toast is shown instead.
     */
    public static void openFileWithApp(Context context, Uri imageUri, String forceType) {
        Intent intent = new Intent( Intent.ACTION_VIEW );
        intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );

        intent.setDataAndType ( imageUri, forceType);
        try {
            context.startActivity(intent);
        }
        catch(Exception e) {
            Toast. makeText( context, context.getString( R.string.warning_message_can_not_find_app_to_open_this_file), Toast. LENGTH_LONG ).show();
            PlanUtils.logException(null, e);
        }
    }


    public static void openFile(Context context, File file, String mimeType) {
        openFileWithApp(context, getFileUri(context, file), mimeType);
    }


    /**
     * String.split drops trailing empty strings; an item line gives the order number first, then
     * the title.
     */
    public static String[] splitPlanFields( String plan ) {
        return plan.split("  ˑ  ");
    }


    /**
     * Tags are stored as a semicolon string in the currencyCode field, with their count in
     * position, and both are updated together. Only the first matching entry is removed, and the
     * count only drops when one was.
     */
    public static void removeCountry( Realm realm, PlanData targetTrip, String removeValue) {
        // The whole change is one transaction. If the value is not found, the string is still
        // rewritten but the count stays.
        realm.beginTransaction();
        List<String> currList = targetTrip.getTags();
        if (currList.remove(removeValue)) {
            targetTrip.changePosition( targetTrip.getPosition()-1 );
        }
        targetTrip.changeCurrencyCode(joinSemicolonList(currList));
        realm.commitTransaction();
    }

    /**
     * Nothing checks for duplicates, so the same tag can be stored and counted twice.
     */
    public static void addCountry( Realm realm, PlanData targetTrip, String addedValue){
        realm.beginTransaction();
        List<String> currList = targetTrip.getTags();
        currList.add(addedValue);
        targetTrip.changeCurrencyCode(joinSemicolonList(currList));
        targetTrip.changePosition( targetTrip.getPosition()+1 );
        realm.commitTransaction();
    }

    /**
     * Writes a JPEG named "cp" plus the source name into the source's own directory, fitted within
     * targetWidth by targetHeight; the height parameter comes before the width.
     */
    public static File compressImage(Context context, File source, int targetHeight, int targetWidth, int quality ) throws IOException {
        return new ImageCompressor(context)
                .setMaxWidth(targetWidth)
                .setMaxHeight(targetHeight)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setDestinationDirectoryPath(source.getParent())
                .setQuality(quality)
                .compressToFile(source,"cp"+source.getName());
    }

    public static boolean copyUriToFile(Context mContext, Uri source, String targetFilePath, long planId) {
        // Creates the plan directory first, so a target path built by getTripDirPath exists before
        // it is opened.
        ensureTripDir(planId);
        ContentResolver cr = mContext.getContentResolver();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = cr.openInputStream(source);
            if( inputStream != null ) {
                outputStream = new FileOutputStream(targetFilePath);
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
                return true;
            }
        }
        catch (IOException e) {
            PlanUtils.logException(null,e);
            PlanUtils.logErrorEvent( "file copy fail:"+e.getMessage() +"\n" +PlanUtils.stackTraceToString(e) );
            return false;
        }
        finally {
            try {
                inputStream.close();
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            try {
                outputStream.close();
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        // A missing input stream copies nothing, so it fails too.
        return false;
    }

    /**
     * Any failure, such as a missing clipboard service, gives false instead of throwing.
     */
    public static boolean copyToClipboard(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("SaveTrip", text);
            clipboard.setPrimaryClip(clip);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Null or empty names are ignored. A missing file or a failed delete is only logged.
     */
    public static void deleteFile(long planId, String imageFileName) {
        if( !TextUtils.isEmpty(imageFileName) ) {
            File imageFile = new File( AppConfig.getInstance().getStorageDir()+"/"+planId+"/",
                    imageFileName );
            if( imageFile.exists() ) {
                if( !imageFile.delete() ) {
                    PlanUtils.logError(" fail to delete :"+imageFile.getAbsolutePath() );
                }
            }
            else {
                PlanUtils.logError(" cannot find file :"+imageFile.getAbsolutePath() );
            }
        }
    }

    public static Uri getFileUri(Context context, File file) {
        Uri uri;
        // From Android N on, file URIs cannot be handed to other apps, so a FileProvider content
        // URI is used; its authority must match the provider declared in the manifest.
        if ( Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context,  "com.wellatra.mytravelnote.provider", file);
        }
        else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }


    /**
     * The path ends with a slash so callers can append a bare file name, and the directory is
     * created when planId is not 0.
     */
    public static String getTripDirPath(long planId) {
        ensureTripDir(planId);
        return AppConfig.getInstance().getStorageDir()+"/"+planId+"/";
    }


    public static String createImageFileName(String countryCodeIso2) {
        // With English month names, a country named Japan at 3 Mar 14:05:09 gives
        // Japan_Mar3140509.jpg.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMdHHmmss", Locale.ENGLISH);
        return AppConfig.getInstance().getCountry(countryCodeIso2).name + "_"
                + dateFormat.format(PlanUtils.getCurrentTime()) + ".jpg";
    }


    /**
     * Only calendar dates are compared, so times of day are ignored. The start and end dates count
     * as inside the trip, because only isBefore and isAfter exclude dates.
     */
    public static int dayNumberOf(Date dep, PlanData targetTrip) {
        LocalDate roomDate = LocalDate.fromDateFields(dep);
        LocalDate startDate = LocalDate.fromDateFields( targetTrip.getStartDate());
        LocalDate endDate = LocalDate.fromDateFields( targetTrip.getEndDate());
        int roomDay = PlanUtils.daysBetween(roomDate, startDate);

        // Marker values for dates before or after the trip; otherwise the 1-based trip day.
        if (roomDate.isBefore(startDate)) roomDay = -1353;
        else if (roomDate.isAfter(endDate)) roomDay = -2141;
        else roomDay += 1;

        return roomDay;
    }

    /**
     * Asks the content resolver for DISPLAY_NAME first and falls back to the last path segment, so
     * /docs/b.png gives b.png. A SecurityException gives an empty string, and the cursor is closed
     * in finally.
     */
    public static String getDisplayName(Uri iconUri, Context context) {
        Cursor cursor = null;
        String fileName = null;

        try {
            cursor = context.getContentResolver().query(iconUri, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                fileName = cursor.getString(nameIndex);
            }

            if (fileName == null) {
                fileName = iconUri.getPath();
                int cutt = fileName.lastIndexOf('/');
                if (cutt > 0) {
                    fileName = fileName.substring(cutt + 1, fileName.length());
                }
            }

            return fileName;
        } catch (SecurityException e) {
            PlanUtils.logException(null, e);
            PlanUtils.logErrorEvent( "get uri file name fail:"+e.getMessage() );
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return "";
    }

    /**
     * Returns the current maximum of primaryKey plus one, or 0 for an empty table. Two calls
     * before an insert return the same id.
     */
    public static long nextId( Realm realm, Class mClass, String primaryKey) {
        Number num = realm.where(mClass).max(primaryKey);
        return num != null ? num.longValue()+1 : 0;
    }

    /**
     * labels holds person indexes into the trip's person list. An unnamed person falls back to the
     * Traveler resource name followed by a space and the index. Any failure, such as an index out
     * of range, gives an empty string.
     */
    public static String getPersonName(int index, WeightedRecord v, PlanData targetTrip, Context mContext) {
        String name = "";
        try {
            int personIndex = v.getLabels().get(index);
            String personName = targetTrip.getPersonList().get(personIndex);
            if (TextUtils.isEmpty(personName)) {
                name = mContext.getString(Traveler.values()[personIndex].nameRes) + " " + personIndex;
            } else {
                name = personName;
            }
        } catch (Exception e) {
            PlanUtils.logExceptionAndReport( "PersonCvtr", e,  "", true);
        }
        return name;
    }


    public static PlanData findTrip(Realm realm, long id) {
        // Tags are rebuilt from the stored string here, so the trip must come from this method
        // before addCountry or removeCountry is called.
        PlanData targetTrip = realm.where(PlanData.class).equalTo("id", id).findFirst();
        // A missing id returns null, so callers must check before using the trip.
        if(targetTrip == null) return null;

        targetTrip.setTags( splitSemicolonList(targetTrip.getCurrencyCode(), targetTrip.getPosition() ) );
        return targetTrip;
    }

    /**
     * Returns text only when the first clip item is plain text containing the marker word. Other
     * text is logged and dropped, and any error gives null.
     */
    public static String readClipboardText(Context context) {
        String copiedTripData = null;
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                ClipDescription description = clipboard.getPrimaryClipDescription();
                if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    copiedTripData = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                    if( !isSaveTripText(copiedTripData) ) {
                        PlanUtils.logDebug(copiedTripData);
                        copiedTripData = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return copiedTripData;
    }

    /**
     * Splits on \n only, so \r\n input keeps a trailing \r on each line, and trailing empty lines
     * are dropped by String.split.
     */
    public static List<String> splitLines(String s) {
        List<String> lineList = new ArrayList<>();
        for (String line : s.split("\n")) {
            lineList.add(line);
        }
        return lineList;
    }

    /**
     * Records are sorted by day and picked by position, so dayIdx is 0-based and counts records,
     * not day values. An index out of range returns an empty string.
     */
    public static String getDayCountryCode( Realm realm, PlanData planData, int dayIdx ) {
        RealmResults<DateRecord> tripDateRecords = realm.where(DateRecord.class).equalTo("planId", planData.getRecordId()).findAll().sort("day");
        try {
            DateRecord dataRecord = tripDateRecords.get(dayIdx);
            return dataRecord.getCode();
        }
        catch( Exception e) {
            return "";
        }
    }

    /**
     * Builds the path without creating the directory, unlike getTripDirPath.
     */
    public static String getTripFilePath( long planId, String imageFileName ) {
        return AppConfig.getInstance().getStorageDir()+ "/" +planId+"/"
                +imageFileName;
    }

    /**
     * Parses an ISO time such as "09:30" into minutes since midnight, here 9 × 60 + 30 = 570. Text
     * that cannot be parsed gives -1.
     */
    public static int parseTimeMinutes( String timeStr) {
        LocalTime time;
        int minuteFrom = -1;

        try {
            time = LocalTime.parse(timeStr);
            if( time != null) {
                minuteFrom = time.getHourOfDay() * 60 + time.getMinuteOfHour();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return minuteFrom;
    }


    /**
     * True only when the trip has one custom category per ExpenseCategory value. A null list or
     * any error gives false.
     */
    public static boolean isCategoryListComplete(PlanData targetTrip) {
        try {
            return targetTrip.getCustomCategoryList().size() == ExpenseCategory.values().length;
        }
        catch( Exception e) {
            // Nothing to do.s
        }
        return false;
    }

    /**
     * Read-only media counts as available here, unlike isExternalStorageWritable.
     */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageWritable() {
        //외부 저장소를 쓸 수 있는지 확인하는 메소드
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }


    /**
     * Uses the same rule as isCategoryListComplete, but compares the person list with the Traveler
     * values.
     */
    public static boolean isPersonListComplete(PlanData targetTrip) {
        try {
            return targetTrip.getPersonList().size() == Traveler.values().length;
        }
        catch( Exception e) {
            // Nothing to do.s
        }
        return false;
    }


    /**
     * Both checks are plain substring tests, so any text holding the marker word or the separator
     * passes.
     */
    public static boolean isSaveTripText( String text ) { return text.contains("SaveTrip"); }
    public static boolean hasPlanSeparator( String planText ) { return planText.contains("  ˑ  "); }


    /**
     * Change the text of currency to List of Strings
     */
    public static ArrayList<String> splitSemicolonList(String sepCurrencyCodes, int n) {
        // n is only the initial capacity. "USD;EUR;" gives [USD, EUR] because trailing empties are
        // dropped, and "" gives an empty list.
        ArrayList<String> codeList = new ArrayList<>(n);
        for (String code : sepCurrencyCodes.split(";")) {
            if (!code.isEmpty()) {
                codeList.add(code);
            }
        }
        return codeList;
    }

    /**
     * Every entry gets a trailing semicolon, so [USD, EUR] gives "USD;EUR;" and an empty list
     * gives "". splitSemicolonList reads this back to the same list as long as no entry is empty
     * or holds a semicolon.
     */
    public static String joinSemicolonList(List<String> currCodes) {
        String result = "";
        for(String id : currCodes) {
            result += id+ ";";
        }
        return result;
    }

}
