/*
 * Backs up and restores the app's Realm store, which lives in the storage dir that AppConfig
 * supplies and which every method here shares. createBackupFile writes a Realm copy into that dir,
 * and autoBackup uses it to keep the recovery copy "stas" current. makeBackupFile zips the whole
 * dir, leaving out "stas". restoreData reverses this: it extracts such an archive into the storage
 * dir and copies the named store file, or "stas" as a fallback, over the live db path.
 */
package app.backup2;

import android.content.Context;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.data.AppConfig;

import app.util.PlanUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;

public class BackupFileUtil {

    /**
     * Writes a copy of the realm to the given file name in the storage dir.
     */
    public static File createBackupFile(final Realm realm, final String backupFileName) {
        // The copy lands in the storage dir, the same folder that makeBackupFile zips and
        // restoreData reads from.
        final File backupFile = new File(AppConfig.getInstance().getStorageDir().getAbsolutePath(), backupFileName);
        // An earlier file of that name is removed first, so a failed write below leaves no stale
        // copy behind.
        backupFile.delete();
        try {
            // createNewFile proves the path can be created; the empty file is deleted right away
            // so that writeCopyTo finds the path free.
            if (backupFile.createNewFile()) {
                backupFile.delete();
                realm.writeCopyTo(backupFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // a missing copy fails the backup, where a partial one would pass as whole
            backupFile.delete();
        }
        // The File is returned even when the copy failed, so callers need to check exists() rather
        // than trust the result.
        return backupFile;
    }

    /**
     * Refreshes the recovery copy "stas" when it is older than 3 hours and smaller than the store.
     */
    public static void autoBackup(final Context context, final Realm realm) {
        final File stas = new File(AppConfig.getInstance().getStorageDir().getAbsolutePath(), "stas");
        // A missing "stas" leaves prevTime and keepSize at 0, so the first call refreshes it
        // whenever the store file is non-empty.
        long prevTime = 0, keepSize = 0, realmSize = 0;
        if (stas.exists()) prevTime = stas.lastModified();
        if (stas.exists()) keepSize = stas.length();
        final File realmFile = new File(realm.getPath());
        if (realmFile.exists()) realmSize = realmFile.length();
        // 10800000 ms = 3 hours
        if ((prevTime + 10800000L) < PlanUtils.now() && keepSize < realmSize) {
            PlanUtils.showDebugToast(context, "keep db");
            createBackupFile(realm, "stas");
            PlanUtils.sendEventWithLabel("Usage", "dbsize", String.valueOf(realmSize));
            PlanUtils.sendEventWithValue("Usage", "dbsize", realmSize);
        } else {
            PlanUtils.showDebugToast(context, "keep db cancel keep size:" + keepSize + " realm size:" + realmSize);
        }
    }

    public static String makeBackupFile(final String baseDir, final String fileName) throws Exception {
        // A null fileName makes baseDir itself the archive path; otherwise the name is appended
        // after a slash.
        String backupFilename = baseDir;
        if (fileName != null) {
            backupFilename += "/" + fileName;
        }
        try {
            // Removing an old archive at that path makes zip4j build a new one instead of adding
            // entries to the existing file.
            new File(backupFilename).delete();//delete old
            // the store copy must be in the zip, the recovery copy "stas" stays out of it
            if (!new File(AppConfig.getInstance().getStorageDir(), "savetrip.db").exists()) throw new IOException("no savetrip.db");
            final ZipFile zipFile = new ZipFile(backupFilename);
            final ZipParameters zipParameters = new ZipParameters();
            zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
            zipParameters.setCompressionLevel(CompressionLevel.NORMAL);
            zipParameters.setExcludeFileFilter(file -> file.getName().equals("stas"));
            zipFile.addFolder(AppConfig.getInstance().getStorageDir(), zipParameters);
            // Size reporting has its own try, so a failure there is only logged and does not turn
            // a finished archive into a null result.
            try {
                final long size = zipFile.getFile().length();
                PlanUtils.sendEventWithValue("Backup", "zipSize", size);
                PlanUtils.sendEventWithLabel("Backup", "zipSize", String.valueOf(size));
            } catch (Exception e) {
                PlanUtils.logExceptionAndReport(null, e, "zip size logging error", true);
            }
            return backupFilename;
        } catch (Exception e) {
            PlanUtils.logExceptionAndReport(null, e, "make backup file fail", true);
            PlanUtils.logToDatabase("backup_error", "CommonBackUpUtil.makeBackupFile", e.toString());
            return null;
        }
    }

    public static boolean restoreData(final String dbPath, final String backupReadBasePath, final String fileRealmName, final boolean isZip, final boolean backup) {
        File file;
        FileInputStream fis = null;
        OutputStream output = null;
        try {
            if (backupReadBasePath != null) {
                // When an archive path is given, it is extracted first so the store file ends up
                // in the storage dir; with null, the method copies a file already there.
                ZipFile zipFile = new ZipFile(backupReadBasePath);
                String workPath = AppConfig.getInstance().getStorageDir().getParent();
                // an archive whose first entry is not a SaveTrip file is extracted into the storage dir itself
                if (backup && zipFile.getFileHeaders().get(0).getFileName().startsWith("SaveTrip") == false) {
                    workPath = AppConfig.getInstance().getStorageDir().getAbsolutePath();
                }
                zipFile.extractAll(workPath);
            }
            file = new File(AppConfig.getInstance().getStorageDir(), fileRealmName);
            // The recovery copy "stas" is used only when backup is true and the named store file
            // is absent.
            if (file.exists() == false && backup) {
                file = new File(AppConfig.getInstance().getStorageDir(), "stas");
            }
            if (file.exists()) {
                // The live db file is deleted and rewritten only after a source is known to exist,
                // so a missing source leaves it untouched.
                new File(dbPath).delete();
                output = new FileOutputStream(dbPath);
            } else {
                PlanUtils.logDebug("restore db:" + file.getName());
                return false;
            }
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            output.flush();
            // With isZip, the extracted source is removed after the copy; true comes back only
            // once the whole file has been copied and flushed.
            if (isZip) file.delete();
            return true;
        } catch (Exception e) {
            PlanUtils.logExceptionAndReport(null, e, "backup restore fail", true);
            PlanUtils.logToDatabase("backup_error", "CommonBackUpUtil.restoreData", e.toString());
            return false;
        } finally {
            // either stream may still be null here; the resulting exception is only logged
            try {
                output.close();
            } catch (Exception e) {
                PlanUtils.logException("restoreData", e);
            }
            try {
                fis.close();
            } catch (Exception e) {
                PlanUtils.logException("restoreData", e);
            }
        }
    }
}
