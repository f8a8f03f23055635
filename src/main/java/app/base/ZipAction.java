/*
 * Optional zip step that ExportClickListener runs on a background thread. When the attachment box
 * was ticked, it packs the plan's folder in the app storage directory into a deflate zip and
 * records it in the dialog's exportedFiles.
 */
package app.base;

import java.io.File;

import app.data.AppConfig;
import app.util.PlanUtils;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import rx.functions.Func1;

class ZipAction implements Func1<Boolean, Void> {
    final ExportClickListener listener;

    ZipAction(ExportClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Void call(Boolean aBoolean) {
        if (aBoolean) {
            String fileName = listener.dialog.buildExportFileName("attachment", "zip");
            File exportFile = listener.dialog.createExportFile(fileName);
            try {
                ZipFile zipFile = new ZipFile(exportFile);
                ZipParameters params = new ZipParameters();
                params.setCompressionMethod(CompressionMethod.DEFLATE);
                params.setCompressionLevel(CompressionLevel.NORMAL);
                String path = AppConfig.getInstance().getStorageDir().getAbsolutePath() + "/" + listener.dialog.planId;
                PlanUtils.logDebugTagged("zip path", path);
                zipFile.addFolder(new File(path), params);
                // Added only after addFolder returns, so a failed zip is reported and left out of
                // the result list.
                listener.dialog.exportedFiles.put(fileName, exportFile);
            } catch (Exception e) {
                PlanUtils.logExceptionAndReport(null, e, "make zip error", true);
            }
            // Counted for each ticked attachment export, whether or not the zip succeeded.
            PlanUtils.sendEvent("export", "attachment", 0);
        }
        // Returns null in every case; ExportSubscriber reacts only to completion or error.
        return null;
    }
}
