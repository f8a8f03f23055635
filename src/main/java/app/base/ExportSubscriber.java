package app.base;

import app.util.PlanUtils;
import rx.Subscriber;

/**
 * Receives the zip step. onCompleted() shows the result list; onError writes a debug log and shows the
 * files written so far, so the dialog can be closed again.
 */
class ExportSubscriber extends Subscriber<Void> {
    final ExportClickListener listener;
    ExportSubscriber(ExportClickListener listener) {
        this.listener = listener;
    }
    @Override
    public void onCompleted() {
        listener.dialog.showResults(listener.inflater);
    }
    @Override
    public void onNext(Void aVoid) {
    }
    @Override
    public void onError(Throwable throwable) {
        PlanUtils.logDebugTagged("rx error", throwable.toString());
        listener.dialog.showResults(listener.inflater);
    }
}
