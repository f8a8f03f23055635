/*
 * Sends a choice from the nav header's popup menu to the owning PlanningActivity. Modify schedule,
 * add country and delete country each open the matching dialog for the plan held by the
 * HeaderMoreClickListener that built this listener. Any other item does nothing.
 */
package com.wellatra.mytravelnote.ui.planning;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.wellatra.mytravelnote.R;

class HeaderMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final HeaderMoreClickListener listener;
    HeaderMenuItemClickListener(HeaderMoreClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.item_modify_schedule) {
            this.listener.activity.showChangeTripDate(this.listener.plan);
        } else if (menuItem.getItemId() == R.id.item_add_country) {
            this.listener.activity.showAddCountry(this.listener.plan);
        } else if (menuItem.getItemId() == R.id.item_delete_country) {
            this.listener.activity.showRemoveCountry(this.listener.plan);
        }
        // Returns false even when an item matched, so the popup is told the click was not
        // consumed.
        return false;
    }
}
