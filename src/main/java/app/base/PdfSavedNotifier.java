/*
 * Runs on the UI thread after PdfWriteTask saved the PDF. It replaces the progress dialog's
 * message with the file name and folder and enables the Open and Close buttons.
 */
package app.base;

import androidx.appcompat.app.AlertDialog;

import com.wellatra.mytravelnote.R;

class PdfSavedNotifier implements Runnable {
    final PdfWriteTask writeTask;

    PdfSavedNotifier(PdfWriteTask writeTask) {
        this.writeTask = writeTask;
    }

    @Override
    public void run() {
        writeTask.dialog.setMessage(String.format(writeTask.fragment.getString(R.string.pdf_is_saved), writeTask.fragment.pdfFileName, writeTask.fragment.exportDirName));
        writeTask.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        writeTask.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
    }
}
