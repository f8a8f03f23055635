/*
 * Dismiss listener for a day's overflow menu. It resets the card container margins that
 * OverflowListener raised when it opened the menu, so the card returns to its normal layout.
 */
package app.dayplan;

import androidx.appcompat.widget.PopupMenu;

import com.wellatra.mytravelnote.R;

import app.util.UiUtils;

class MenuDismissHandler implements PopupMenu.OnDismissListener
{
    final OverflowListener overflowListener;

    MenuDismissHandler(OverflowListener overflowListener)
    {
        this.overflowListener = overflowListener;
    }

    @Override
    public void onDismiss(PopupMenu popupMenu)
    {
        UiUtils.setViewMargins(overflowListener.context, overflowListener.holder.dailyContainer, R.dimen.elevation_1dp, false);
    }
}
