/*
 * Holds the views of one plan card, looked up once when the holder is made so that binding only
 * sets their contents. The ten flag slots are kept in a list indexed 0 to 9. The adapter fills
 * them from the front and hides the rest from the end.
 */
package app.planlist;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellatra.mytravelnote.R;

import java.util.ArrayList;

public class PlanCardHolder extends RecyclerView.ViewHolder {

    public TextView summaryText;
    public TextView countryName;
    public LinearLayout flagsLayout;
    public TextView dateRangeText;
    public ImageView takeoffIcon;
    public TextView dayCountText;
    public ImageButton deleteButton;
    public View colorBar;
    /**
     * This is the same view passed to the superclass; the adapter tags it with the plan and
     * attaches the open-plan click handler to it.
     */
    public View itemView;
    /**
     * The capacity of 10 matches the fixed number of flag slots in the card layout, and the
     * adapter's hiding loop also counts up to ten.
     */
    public ArrayList<ImageView> flagViews = new ArrayList<>(10);

    public PlanCardHolder(View parent) {
        super(parent);

        itemView = parent;
        flagsLayout = parent.findViewById(R.id.linear_flags);
        countryName = parent.findViewById(R.id.text_country_name);
        dateRangeText = parent.findViewById(R.id.date_range_text);
        dayCountText = parent.findViewById(R.id.ddaycount_text);
        summaryText = parent.findViewById(R.id.summmary_text);
        takeoffIcon = parent.findViewById(R.id.takeoff_icon_img);
        deleteButton = parent.findViewById(R.id.card_delete_button);
        colorBar = parent.findViewById(R.id.card_color_bar);

        // Each list index must equal the slot number, because the adapter addresses slots by
        // position.
        flagViews.clear();
        flagViews.add(0, (ImageView)parent.findViewById(R.id.plan_card_flag_0));
        flagViews.add(1, (ImageView)parent.findViewById(R.id.plan_card_flag_1));
        flagViews.add(2, (ImageView)parent.findViewById(R.id.plan_card_flag_2));
        flagViews.add(3, (ImageView)parent.findViewById(R.id.plan_card_flag_3));
        flagViews.add(4, (ImageView)parent.findViewById(R.id.plan_card_flag_4));
        flagViews.add(5, (ImageView)parent.findViewById(R.id.plan_card_flag_5));
        flagViews.add(6, (ImageView)parent.findViewById(R.id.plan_card_flag_6));
        flagViews.add(7, (ImageView)parent.findViewById(R.id.plan_card_flag_7));
        flagViews.add(8, (ImageView)parent.findViewById(R.id.plan_card_flag_8));
        flagViews.add(9, (ImageView)parent.findViewById(R.id.plan_card_flag_9));
    }
}
