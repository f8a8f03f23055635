/*
 * Shows a dialog for editing a plan's title. onCreate reads the plan id from the arguments and
 * finds the PlanData, and the edit box starts with the current title. The done button saves the
 * typed text in a Realm transaction, passes it to the callback and closes the dialog.
 */
package app.planlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.wellatra.mytravelnote.R;

import app.model.PlanData;
import app.ui.BaseDialogFragment;
import app.util.TripShareUtils;
import app.util.UiUtils;

public class SaveTripTitleFragment extends BaseDialogFragment<String> {

    private long planId;
    private PlanData plan;

    /**
     * The id goes into the fragment arguments under "planid" so that onCreate can read it back,
     * also after the fragment is re-created.
     */
    public static SaveTripTitleFragment newInstance(long planId) {
        SaveTripTitleFragment fragment = new SaveTripTitleFragment();
        Bundle args = new Bundle();
        args.putLong("planid", planId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            planId = getArguments().getLong("planid");
        }
        plan = TripShareUtils.findTrip(realm, planId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_dialog_save_trip_title, container, false);

        final EditText editText = view.findViewById(R.id.text_view);
        // Uses the plan found in onCreate, which runs before onCreateView.
        UiUtils.setTextWithCursor(editText, plan.getTitle());

        view.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is saved as it is, including empty text.
                String title = editText.getText().toString();
                // The title change happens between beginTransaction and commitTransaction(), before the
                // callback sees the new title.
                realm.beginTransaction();
                plan.changeTitle(title);
                realm.commitTransaction();
                callback.onResult(title);
                dismiss();
            }
        });

        return view;
    }
}
