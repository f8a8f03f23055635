/*
 * Handles the three card menu items. Delete asks for confirmation, while change date and add title
 * open dialog fragments for the plan's record id whose callbacks redraw the list. Each dialog is
 * shown through the MainActivity fragment manager, so the card's context must be that activity.
 */
package app.planlist;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;

import app.ui.BaseDialogFragment;
import app.ui.PlanDateChangeFragment;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.home.MainActivity;

import app.util.UiUtils;

class PopupItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final CardMenuClickListener cardListener;

    PopupItemClickListener(CardMenuClickListener cardListener) {
        this.cardListener = cardListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The delete is tracked inside the adapter once it is confirmed, not here.
        if (item.getItemId() == R.id.item_delete) {
            UiUtils.showDeleteDialog(
                    cardListener.context,
                    new DeleteConfirmListener(this));

        } else if (item.getItemId() == R.id.item_modify) {
            FragmentManager fm = ((MainActivity)cardListener.context).getSupportFragmentManager();
            BaseDialogFragment dlg = PlanDateChangeFragment.newInstance(cardListener.plan.getRecordId());
            dlg.setCallback(new DateChangeListener(this));
            dlg.show(fm, "plandatechange");

            // Tracked when the dialog opens, whether or not the date is then changed.
            PlanListAdapter.trackMenuEvent(cardListener.adapter, "ChangeDate");
        }

        else if (item.getItemId() == R.id.item_add_title) {
            FragmentManager fm = ((MainActivity)cardListener.context).getSupportFragmentManager();
            BaseDialogFragment dlg = SaveTripTitleFragment.newInstance(cardListener.plan.getRecordId());
            dlg.setCallback(new TitleAddListener(this));
            dlg.show(fm, "addtitle");

            PlanListAdapter.trackMenuEvent(cardListener.adapter, "AddTitle");
        }

        // Every item, including unknown ids, is reported as handled.
        return true;
    }
}
