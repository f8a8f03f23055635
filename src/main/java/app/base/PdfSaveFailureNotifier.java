package app.base;

import com.wellatra.mytravelnote.R;

import app.util.UiUtils;

/**
 * Closes the progress dialog, whose buttons are still disabled, and shows a failure dialog.
 */
class PdfSaveFailureNotifier implements Runnable {
    final PdfWriteTask writeTask;

    PdfSaveFailureNotifier(PdfWriteTask writeTask) {
        this.writeTask = writeTask;
    }

    @Override
    public void run() {
        writeTask.dialog.dismiss();
        UiUtils
                .createOkDialog(writeTask.fragment.getActivity(),
                        writeTask.fragment.getString(R.string.fail_pdf_save),
                        new IgnoreClickListener(this))
                .show();
    }
}
