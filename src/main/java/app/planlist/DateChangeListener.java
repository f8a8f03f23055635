/*
 * Redraws every card after the plan date dialog reports a result. The request id is ignored and
 * the list is not re-sorted.
 */
package app.planlist;

import app.ui.ResultCallback;

class DateChangeListener implements ResultCallback<Integer> {
    final PopupItemClickListener popupListener;

    DateChangeListener(PopupItemClickListener popupListener) {
        this.popupListener = popupListener;
    }

    @Override
    public void onResult(Integer requestId) {
        popupListener.cardListener.adapter.notifyDataSetChanged();
    }
}
