/*
 * Opens the nav header's overflow popup, anchored to the tapped view and inflated from the header
 * menu resource. Item clicks go to a HeaderMenuItemClickListener, which reads this object's
 * activity and plan fields.
 */
package com.wellatra.mytravelnote.ui.planning;

import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.wellatra.mytravelnote.R;

import app.model.PlanData;

//PopupMenu 클래스를 이용하여 Header More Menu를 구현한다
class HeaderMoreClickListener implements View.OnClickListener {
    /**
     * Read directly by HeaderMenuItemClickListener, which calls the dialog methods on this
     * activity with this plan.
     */
    final PlanningActivity activity;
    final PlanData plan;
    HeaderMoreClickListener(PlanningActivity activity, PlanData plan) {
        this.activity=activity;
        this.plan = plan;
    }
    @Override
    public void onClick(View v) {
        // A new popup is built on every click, so no menu state is kept between taps.
        PopupMenu popupMenu = new PopupMenu(this.activity, v, Gravity.LEFT);
        popupMenu.getMenuInflater().inflate(R.menu.navheader_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new HeaderMenuItemClickListener(this));
        popupMenu.show();
    }
}
