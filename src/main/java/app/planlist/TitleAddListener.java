/*
 * Redraws every card after the title dialog returns a result; the returned text itself is not used
 * here.
 */
package app.planlist;

import app.ui.ResultCallback;

class TitleAddListener implements ResultCallback<String> {
    final PopupItemClickListener popupListener;

    TitleAddListener(PopupItemClickListener popupListener) {
        this.popupListener = popupListener;
    }

    @Override
    public void onResult(String resultData) {
        popupListener.cardListener.adapter.notifyDataSetChanged();
    }
}
