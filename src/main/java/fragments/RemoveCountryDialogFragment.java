/*
 * Builds a vertical list with one row per country code in the plan's tags, each row showing a flag
 * and a name taken from AppConfig. The plan is loaded in onCreate from the "planid" argument, so
 * it is ready before onCreateView walks its tags. A click on a row reports its Country through
 * callback, when one is set, and closes the dialog.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.wellatra.mytravelnote.R;

import app.data.AppConfig;
import app.data.Country;
import app.model.PlanData;
import app.ui.BaseDialogFragment;
import app.util.TripShareUtils;
import app.util.UiUtils;

/**
 * Dialog listing the plan's countries. Picking one passes it to callback and closes the dialog;
 * the caller removes it from the plan.
 */
public class RemoveCountryDialogFragment extends BaseDialogFragment<Country> {

    private PlanData plan;

    public static RemoveCountryDialogFragment newInstance(long planId) {
        RemoveCountryDialogFragment frag = new RemoveCountryDialogFragment();
        Bundle args = new Bundle();
        args.putLong("planid", planId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plan = TripShareUtils.findTrip(realm, getArguments().getLong("planid"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view returned by super.onCreateView is not used; this plain list is the dialog's
        // whole content.
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (String code : plan.getTags()) {
            final Country country = AppConfig.getInstance().getCountry(code);
            // Inflated against list with attachToRoot false so it gets the list's layout params,
            // then added by addView below.
            View item = inflater.inflate(R.layout.view_country_item, list, false);
            ((ImageView) item.findViewById(R.id.item_flag_img)).setImageBitmap(UiUtils.loadFlagBitmap(getContext(), code, country.flagName));
            ((TextView) item.findViewById(R.id.item_name_text)).setText(country.name);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing callback still closes the dialog, and then nothing is removed.
                    if (callback != null) {
                        callback.onResult(country);
                    }
                    dismiss();
                }
            });
            list.addView(item);
        }
        return list;
    }
}
