/*
 * Backs up the app's store to one remote file and restores it. backupToDrive copies the realm with
 * BackupFileUtil, zips the copy, then creates or updates the single file named BACKUP_NAME.
 * restoreFromDrive looks that file up, downloads it to the cache and hands it to
 * BackupFileUtil.restoreData. The private find, which lists the appDataFolder space newest first,
 * serves all three public operations, so they always agree on which remote file counts as the
 * backup.
 */
package app.backup2;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import app.callback.Callback;
import io.realm.Realm;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Google Drive backup: the zip a file backup makes, kept as one file in the app's Drive folder.
 * The Drive address is the Remote Config value "remote_drive_server". Backup and restore call back
 * on the main thread; findFile on a worker thread.
 */
public class DriveHelper {
    /**
     * The remote file's name; find matches it exactly, so backup and restore must use the same
     * value.
     */
    static final String BACKUP_NAME = "savetrip.data";

    /** Each request names the signed-in account, as its credential does, so each account sees its own files. */
    public static Drive createDriveService(Context context, GoogleSignInAccount account) {
        // The initializer runs before each request and sets the Authorization header to "Bearer "
        // plus the account's e-mail. The root URL is read from Remote Config once, when the
        // service is built, so a later config change needs a new service.
        return new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
                request -> request.getHeaders().setAuthorization("Bearer " + account.getEmail()))
                .setRootUrl(FirebaseRemoteConfig.getInstance().getString("remote_drive_server"))
                .setApplicationName(context.getPackageName())
                .build();
    }

    /**
     * The newest file of that name, with its modifiedTime; none found gives onFailure.
     */
    public static void findFile(final Drive drive, Activity activity, final String name, final Callback<File, String> callback) {
        // find blocks on the network, so it runs inside fromCallable on the io scheduler; with no
        // observeOn, the callback also runs on that io thread.
        Observable.fromCallable(() -> find(drive, name))
                .subscribeOn(Schedulers.io())
                .subscribe(file -> {
                    // A missing file is not an error: it gives code 0 with the searched name,
                    // while any thrown exception gives code 1 with its text.
                    if (file == null) {
                        callback.onFailure(0, name);
                    } else {
                        callback.onSuccess(file);
                    }
                }, e -> callback.onFailure(1, e.toString()));
    }

    /**
     * The store copy is written here on the calling thread, since the realm belongs to it; zip and
     * upload run on a worker. An earlier backup is replaced.
     */
    public static Subscription backupToDrive(final Drive drive, Activity activity, Realm realm, final Callback<Void, Exception> callback) {
        // The copy is made on the caller's thread before subscribing; the callable deletes it once
        // makeBackupFile returns, whether or not zipping worked.
        final java.io.File dbCopy = BackupFileUtil.createBackupFile(realm, "savetrip.db");
        // Read here, on the calling thread, and captured by the lambda that runs on the worker.
        final String workDir = activity.getCacheDir().getAbsolutePath();
        return Observable.fromCallable(() -> {
                    // A null path is turned into an IOException, so a failed zip reaches onFailure
                    // like any other error.
                    String zipPath = BackupFileUtil.makeBackupFile(workDir, BACKUP_NAME);
                    dbCopy.delete();
                    if (zipPath == null) {
                        throw new IOException("make backup file fail");
                    }
                    FileContent content = new FileContent("application/zip", new java.io.File(zipPath));
                    try {
                        // Looking up the existing file first keeps a single copy: with none, a new
                        // file is created under appDataFolder; otherwise only the content of the
                        // newest match is replaced, and its id and name stay.
                        File old = find(drive, BACKUP_NAME);
                        if (old == null) {
                            File metadata = new File().setName(BACKUP_NAME).setParents(Collections.singletonList("appDataFolder"));
                            Drive.Files.Create create = drive.files().create(metadata, content);
                            // Direct upload sends the whole zip in a single request instead of
                            // resumable chunks.
                            create.getMediaHttpUploader().setDirectUploadEnabled(true);
                            create.execute();
                        } else {
                            Drive.Files.Update update = drive.files().update(old.getId(), null, content);
                            update.getMediaHttpUploader().setDirectUploadEnabled(true);
                            update.execute();
                        }
                    } finally {
                        // The local zip is removed whether the upload succeeded or threw.
                        new java.io.File(zipPath).delete();
                    }
                    // The callable must return a value; this cast null is the Void that onSuccess
                    // receives.
                    return (Void) null;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, e -> callback.onFailure(0, asException(e)));
    }

    /**
     * Downloads the backup and restores it over the default store's file, as a file restore does.
     */
    public static Subscription restoreFromDrive(final Drive drive, Activity activity, final Callback<Boolean, Exception> callback) {
        // Only the store's file path is needed, so the instance is opened on the calling thread
        // just to read it and closed at once.
        Realm realm = Realm.getDefaultInstance();
        final String dbPath = realm.getPath();
        realm.close();
        final String tmp = activity.getCacheDir().getAbsolutePath() + "/svtrp_drive.data";
        return Observable.fromCallable(() -> {
                    File file = find(drive, BACKUP_NAME);
                    // With no backup on the server, onFailure receives a FileNotFoundException
                    // naming the file.
                    if (file == null) {
                        throw new FileNotFoundException(BACKUP_NAME);
                    }
                    // try-with-resources closes the stream before restoreData reads the downloaded
                    // file.
                    try (OutputStream out = new FileOutputStream(tmp)) {
                        drive.files().get(file.getId()).executeMediaAndDownloadTo(out);
                    }
                    // The two true flags go to restoreData unchanged; the temporary download is
                    // deleted once restoreData returns, whatever its result.
                    boolean restored = BackupFileUtil.restoreData(dbPath, tmp, "savetrip.db", true, true);
                    new java.io.File(tmp).delete();
                    if (!restored) {
                        throw new IOException("restore fail");
                    }
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, e -> callback.onFailure(0, asException(e)));
    }

    /**
     * Keeps untrashed files with exactly this name in the appDataFolder space, fetches only id,
     * name, modifiedTime and size, and sorts newest first, so get(0) is the latest; a null or
     * empty list gives null.
     */
    private static File find(Drive drive, String name) throws IOException {
        List<File> files = drive.files().list()
                .setSpaces("appDataFolder")
                .setQ("name = '" + name + "' and trashed = false")
                .setFields("files(id,name,modifiedTime,size)")
                .setOrderBy("modifiedTime desc")
                .execute().getFiles();
        return files == null || files.isEmpty() ? null : files.get(0);
    }

    private static Exception asException(Throwable e) {
        // RxJava can deliver any Throwable, so an Error is wrapped to keep Exception as the
        // callbacks' error type.
        return e instanceof Exception ? (Exception) e : new Exception(e);
    }
}
