/*
 * Handles the entry chosen in a day's overflow menu, reading the card, items and country through
 * the OverflowListener that built the menu. Delete only opens a confirmation dialog, whose handler
 * does the deletion. The image actions capture the card to a JPEG, text share and copy both build
 * the day's text through TripShareUtils, and paste imports the clipboard text captured when the
 * menu opened. Each action logs its name through the adapter except when the image branch stops
 * for missing permission. Every path returns true, so each click counts as handled.
 */
package app.dayplan;

import android.Manifest;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.wellatra.mytravelnote.R;

import java.io.File;

import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;

class MenuItemHandler implements PopupMenu.OnMenuItemClickListener
{
    final OverflowListener overflowListener;
    final String clipboardText;

    MenuItemHandler(OverflowListener overflowListener, String clipboardText)
    {
        this.overflowListener = overflowListener;
        this.clipboardText = clipboardText;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        if (menuItem.getItemId() == R.id.item_delete)
        {

            UiUtils.showDeleteDialog(overflowListener.context, new DeleteConfirmHandler(this));
            overflowListener.adapter.logMenu("Delete");
        }
        else if (menuItem.getItemId() == R.id.item_share_image || menuItem.getItemId() == R.id.item_capture_save)
        {
            // Without write-storage permission, the image actions stop here with a warning before
            // any view is changed.
            if (!PlanUtils.hasPermission(overflowListener.context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                UiUtils.showToast(overflowListener.context, overflowListener.context.getString(R.string.warning_no_permission_msg), true);
                return true;
            }
            // Before capture the watermark is shown and the action buttons are hidden, so the
            // image holds only the day's content. Both are restored right after the capture.
            overflowListener.holder.watermark.setVisibility(View.VISIBLE);
            overflowListener.holder.moveButton.setVisibility(View.GONE);
            overflowListener.holder.mapButton.setVisibility(View.GONE);
            overflowListener.holder.navigateButton.setVisibility(View.GONE);
            overflowListener.holder.expenseButton.setVisibility(View.GONE);
            // The file name is the card's date text, a space and the country name, with a .jpg
            // suffix.
            final File file = PlanUtils.captureViewToFile(overflowListener.context, overflowListener.holder.card, overflowListener.holder.dateText.getText() + " " + overflowListener.country.name + ".jpg", false);
            overflowListener.holder.watermark.setVisibility(View.GONE);
            overflowListener.holder.moveButton.setVisibility(View.VISIBLE);
            overflowListener.holder.mapButton.setVisibility(View.VISIBLE);
            overflowListener.holder.navigateButton.setVisibility(View.VISIBLE);
            overflowListener.holder.expenseButton.setVisibility(View.VISIBLE);
            // Both image actions save the file; only share then sends it on.
            if (menuItem.getItemId() == R.id.item_share_image)
            {
                PlanUtils.shareImage(overflowListener.context, file);
            }
            overflowListener.adapter.logMenu(menuItem.getItemId() == R.id.item_share_image ? "Share" : "Save as a image");
        }
        else if (menuItem.getItemId() == R.id.item_share_txt)
        {
            // The last argument is true for the shared text and false for the clipboard copy
            // below. The day number is the plan index plus one.
            String share = TripShareUtils.buildTripText(overflowListener.context, DayPlanAdapter.getRealm(overflowListener.adapter), overflowListener.holder.plan.getCreatedAt(), overflowListener.position + 1, true);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, share);
            sendIntent.setType("text/plain");
            overflowListener.context.startActivity(sendIntent);
            overflowListener.adapter.logMenu("Share as a text");
        }
        else if (menuItem.getItemId() == R.id.copy)
        {
            String message = TripShareUtils.buildTripText(overflowListener.context, DayPlanAdapter.getRealm(overflowListener.adapter), overflowListener.holder.plan.getCreatedAt(), overflowListener.position + 1, false);
            final boolean success = TripShareUtils.copyToClipboard(overflowListener.context, message);
            if (success)
                UiUtils.showToast(overflowListener.context, overflowListener.context.getString(R.string.paste_to_SaveTrip_plans), true);
            overflowListener.adapter.logMenu("copy");
        }
        else if (menuItem.getItemId() == R.id.paste)
        {
            // New items get orders after the current count: a day with 3 items gets orders 4 and
            // up.
            overflowListener.adapter.pastePlans(clipboardText, overflowListener.items.size(), overflowListener.holder.plan.getCreatedAt());
            overflowListener.adapter.logMenu("paste");
        }
        return true;
    }
}
