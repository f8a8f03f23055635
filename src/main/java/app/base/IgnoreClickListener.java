/*
 * Does-nothing button handler for the PDF save failure dialog, since createOkDialog takes a
 * listener.
 */
package app.base;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener {
    final PdfSaveFailureNotifier notifier;

    IgnoreClickListener(PdfSaveFailureNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
