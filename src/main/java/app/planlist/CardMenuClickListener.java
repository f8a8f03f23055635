/*
 * Opens the options menu for one plan card. Each instance keeps the adapter, context and plan of
 * the card it was bound to, and the menu, dialog and result listeners reach all three through it.
 */
package app.planlist;

import android.content.Context;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.wellatra.mytravelnote.R;

import app.model.PlanData;

class CardMenuClickListener implements View.OnClickListener {
    final PlanListAdapter adapter;
    final Context context;
    final PlanData plan;

    CardMenuClickListener(PlanListAdapter adapter, Context context, PlanData plan) {
        this.adapter = adapter;
        this.context = context;
        this.plan = plan;
    }

    @Override
    public void onClick(View v) {
        // The menu is anchored to the tapped button, and its items are handled by
        // PopupItemClickListener.
        PopupMenu popup = new PopupMenu(context, v, Gravity.LEFT);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.planitem, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupItemClickListener(this));
        popup.show();
    }
}
