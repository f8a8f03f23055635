/*
 * Acts as the delete dialog's click listener for one day. In a single Realm transaction it deletes
 * every item linked to the day's createdAt and clears the day's code and name, which makes the
 * next bind show it as an unplanned day. The list is then rebound. The day's note and date are
 * left as they were.
 */
package app.dayplan;

import android.content.DialogInterface;

import app.model.TrackedItem;

class DeleteConfirmHandler implements DialogInterface.OnClickListener
{
    final MenuItemHandler menuItemHandler;

    DeleteConfirmHandler(MenuItemHandler menuItemHandler)
    {
        this.menuItemHandler = menuItemHandler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        DayPlanAdapter.getRealm(menuItemHandler.overflowListener.adapter).beginTransaction();
        DayPlanAdapter.getRealm(menuItemHandler.overflowListener.adapter).where(TrackedItem.class).equalTo("dailyPlanid", menuItemHandler.overflowListener.holder.plan.getCreatedAt()).findAll().deleteAllFromRealm();
        menuItemHandler.overflowListener.holder.plan.setCodeValue(null);
        menuItemHandler.overflowListener.holder.plan.setNameValue(null);
        DayPlanAdapter.getRealm(menuItemHandler.overflowListener.adapter).commitTransaction();
        menuItemHandler.overflowListener.adapter.notifyDataSetChanged();
    }
}
