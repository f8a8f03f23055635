/*
 * Dialog that renames the checklist tab chosen in ChecklistFragment by writing a new label into
 * the plan's custom tag list in Realm. The index is read from the static
 * ChecklistFragment.selectedTab, and the arguments carry the plan id. On Done it stores the text,
 * passes it to the callback and dismisses.
 */
package app.checklist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.wellatra.mytravelnote.R;

import io.realm.RealmList;

import app.model.PlanData;
import app.ui.BaseDialogFragment;
import app.util.TripShareUtils;
import app.util.UiUtils;

public class EditTagDialogFragment extends BaseDialogFragment<String> {

    private long planId;
    private PlanData planTags;

    public EditTagDialogFragment() {
    }

    public static EditTagDialogFragment newInstance(long planId, int tagIdx) {
        EditTagDialogFragment fragment = new EditTagDialogFragment();
        Bundle args = new Bundle();
        args.putLong("planid", planId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, planId stays 0.
            planId = getArguments().getLong("planid");
        }

        // Looked up once here; onCreateView and the Done handler read its tag list.
        planTags = TripShareUtils.findTrip(realm, planId);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_dialog_edit_tag, container, false);

        EditText tagEditText = (EditText) view.findViewById(R.id.tag_edit_text);
        TextInputLayout tagHint = (TextInputLayout) view.findViewById(R.id.tag_edit_hint);

        RealmList<String> customTags = planTags.getCustomTagList();
        // Prefill with the stored label at the tab index if the list reaches that far, otherwise
        // with the default name.
        String tagName = ChecklistFragment.tabs[ChecklistFragment.selectedTab];
        if (customTags != null && customTags.size() > ChecklistFragment.selectedTab) {
            tagName = customTags.get(ChecklistFragment.selectedTab);
        }

        UiUtils.setTextWithCursor(tagEditText, tagName);

        tagHint.setHint(
                getString(R.string.edit_tags));

        view.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                realm.beginTransaction();
                RealmList<String> customTags = planTags.getCustomTagList();
                String tagName = tagEditText.getText().toString();
                // An empty name changes nothing, though the callback still fires and the dialog
                // still closes.
                if (customTags != null && !TextUtils.isEmpty(tagName)) {
                    // set replaces an existing entry and needs that index to exist. A stored list
                    // shorter than the tab index first gets the default names it lacks.
                    while (customTags.size() <= ChecklistFragment.selectedTab) {
                        // Example: a stored list of size 2 with tab 3 selected gains tabs[2] and
                        // tabs[3], reaching size 4, before index 3 is replaced.
                        customTags.add(ChecklistFragment.tabs[customTags.size()]);
                    }
                    customTags.set(ChecklistFragment.selectedTab, tagName);
                }
                realm.commitTransaction();

                if (callback != null) {
                    // Passes the raw entered text, whether empty or not.
                    callback.onResult(tagName);
                }

                dismiss();
            }
        });

        return view;
    }
}
