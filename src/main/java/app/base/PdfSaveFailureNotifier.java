package app.base;

import com.wellatra.mytravelnote.R;

import app.util.UiUtils;

/**
 * Shows a failure dialog. The progress dialog's buttons stay disabled.
 */
class PdfSaveFailureNotifier implements Runnable {
    final PdfWriteTask writeTask;

    PdfSaveFailureNotifier(PdfWriteTask writeTask) {
        this.writeTask = writeTask;
    }

    @Override
    public void run() {
        UiUtils
                .createOkDialog(writeTask.fragment.getActivity(),
                        writeTask.fragment.getString(R.string.fail_pdf_save),
                        new IgnoreClickListener(this))
                .show();
    }
}
