/*
 * Runs the plan deletion once the user confirms the delete dialog. It takes the adapter, context
 * and plan from the card listener that opened the menu.
 */
package app.planlist;

import android.content.DialogInterface;

class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
    final PopupItemClickListener popupListener;

    DeleteConfirmListener(PopupItemClickListener popupListener) {
        this.popupListener = popupListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CardMenuClickListener cardListener = this.popupListener.cardListener;
        PlanListAdapter.deletePlanFrom(cardListener.adapter, cardListener.context, cardListener.plan);
    }
}
