/*
 * Names and locates backup files and runs backup and restore off the main thread.
 * backupToFileObservable zips the storage dir into defaultBackupDir through
 * BackupFileUtil.makeBackupFile. restoreFromUri copies a picked archive to a temp file and hands
 * it to BackupFileUtil.restoreData. Both do their work on the io scheduler and deliver the result
 * on the main thread.
 */
package app.backup2;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;

import app.data.AppConfig;

import app.util.PlanUtils;
import app.util.TripShareUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BackupHelper {
    /**
     * Evaluated once when the class loads; backupToFileObservable always writes here, whatever
     * getBackupPath returns.
     */
    public static String defaultBackupDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

    public static String createBackupFileName() {
        // yyMMdd_HHmm gives a two-digit year, month and day, an underscore, then hour and minute,
        // so backups made within the same minute share a name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmm");
        return "SaveTrip" + sdf.format(PlanUtils.now()) + ".data";
    }

    public static String getBackupPath(Context context) {
        String backupPath;
        // From API 30 (R) on, the path is a folder inside the app-specific external pictures dir;
        // older versions use the public downloads dir.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            backupPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) +"/SaveTrip";
        } else {
            backupPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }
        PlanUtils.logDebugTagged("file backup path", backupPath);
        return backupPath;
    }

    public static Observable<Boolean> restoreFromUri(final String backupPath, final Uri uri, final Context context) {
        return Observable.just(uri).subscribeOn(Schedulers.io()).map((Func1<Uri, Boolean>) aUri -> {
            boolean res = false;
            String tmp = null;
            try {
                File dir = AppConfig.getInstance().getStorageDir();
                // The temp copy sits in the storage dir's parent, outside the folder that
                // makeBackupFile zips.
                tmp = dir.getParent() + "/svtrp_tmp.data";
                PlanUtils.logErrorEvent("get backup file path fail");

                TripShareUtils.copyUriToFile(context, aUri, tmp, 0L);
                // backupPath is the restore target: restoreData deletes and rewrites that file
                // with the store extracted from tmp, falling back to the recovery copy.
                res = BackupFileUtil.restoreData(backupPath, tmp, "savetrip.db", true, true);
            } catch (Exception e) {
                PlanUtils.logToDatabase("backup_error", "FileBackUp.makeFileLoadObservableUri", e.toString());
                // Rethrowing makes the subscriber's onError fire on the main thread, while the
                // finally block still removes the temp file.
                throw new RuntimeException(e);
            } finally {
                if (tmp != null) {
                    new File(tmp).delete();
                }
            }
            return res;
        }).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<String> backupToFileObservable(final String fileName) {
        return Observable.just(fileName)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String name) {
                        try {
                            // makeBackupFile catches its own failures and returns null, so a
                            // failed backup usually arrives as a null name rather than as an
                            // error.
                            return BackupFileUtil.makeBackupFile(defaultBackupDir, name);
                        } catch (Exception e) {
                            PlanUtils.logToDatabase("backup_error", "FileBackUp.makeFileWriteObservable", e.toString());
                            throw new RuntimeException(e);
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }
}
