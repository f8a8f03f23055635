/*
 * Opens the overflow menu for one day card and holds the adapter, card and day data that
 * MenuItemHandler and MenuDismissHandler read. Before showing the menu it raises the card
 * container's margins, which the dismiss handler resets. Paste appears only when the clipboard
 * holds text. With no items, the copy, share and capture entries are removed while delete stays.
 */
package app.dayplan;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.wellatra.mytravelnote.R;

import app.data.Country;
import app.util.TripShareUtils;
import app.util.UiUtils;

import io.realm.RealmResults;

class OverflowListener implements View.OnClickListener
{
    final DayPlanAdapter adapter;
    final Context context;
    final DayPlanAdapter.DayPlanHolder holder;
    final RealmResults items;
    final Country country;
    /**
     * Plan index, not adapter position. The handlers add one to it for the day number.
     */
    final int position;

    OverflowListener(DayPlanAdapter adapter, Context context, DayPlanAdapter.DayPlanHolder holder, RealmResults items, Country country, int position)
    {
        this.adapter = adapter;
        this.context = context;
        this.holder = holder;
        this.items = items;
        this.country = country;
        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        UiUtils.setViewMargins(context, holder.dailyContainer, R.dimen.elevation_1dp, true);
        PopupMenu overflowMenu = new PopupMenu(context, view, Gravity.LEFT);
        overflowMenu.getMenuInflater().inflate(R.menu.dayplanitem, overflowMenu.getMenu());
        // The clipboard is read once here and passed to the item handler, so paste imports the
        // text that was present when the menu opened.
        String clipText = TripShareUtils.readClipboardText(context);
        if (clipText == null)
        {
            overflowMenu.getMenu().removeItem(R.id.paste);
        }
        if (items.size() == 0)
        {
            overflowMenu.getMenu().removeItem(R.id.copy);
            overflowMenu.getMenu().removeItem(R.id.item_share_image);
            overflowMenu.getMenu().removeItem(R.id.item_share_txt);
            overflowMenu.getMenu().removeItem(R.id.item_capture_save);
        }
        overflowMenu.setOnMenuItemClickListener(new MenuItemHandler(this, clipText));
        overflowMenu.setOnDismissListener(new MenuDismissHandler(this));
        overflowMenu.show();
    }
}
