/*
 * Hosts a plan's checklist: a chip row of tag tabs, a RecyclerView fed by ChecklistAdapter, an
 * input box with a floating button to add rows, a done/total counter, and buttons to bulk-delete
 * or rename the current tab. Chip labels come from the plan's custom tag list in Realm, which is
 * seeded with the default names on first use. Filtering and tagging of rows use the default name
 * at the chosen index. The selected index lives in the static selectedTab, which
 * EditTagDialogFragment also reads. Adapter changes come back through a ResultCallback that
 * refreshes the counter and, for edits, refills the input box.
 */
package app.checklist;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.PdfExportFragment;
import app.data.NavSection;
import app.model.PlanData;
import app.model.UserProfile;
import app.ui.BaseDialogFragment;
import app.ui.ResultCallback;
import app.util.AdsInitializer;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;

import billing.BillingManager;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;

import io.realm.RealmList;
import io.realm.RealmQuery;

import java.util.Arrays;

public class ChecklistFragment extends PdfExportFragment {

    /**
     * Index 0 stands for all rows; indices 1 to 4 are the tag values stored on rows and the
     * default chip labels.
     */
    public static final String[] tabs = new String[]{"All", "#A", "#B", "#C", "#D"};
    /**
     * Static, so it is shared with EditTagDialogFragment and outlives the fragment instance;
     * onCreateView resets it to 0.
     */
    public static int selectedTab = 0;
    private ChecklistAdapter adapter;
    /**
     * The plan's chip labels as a live Realm list, filled by loadTags and edited by
     * EditTagDialogFragment.
     */
    private RealmList<String> tags;
    private TextView editButton;
    /**
     * Default name at selectedTab, which is the tag value used for filtering, counting, adding and
     * bulk deletion.
     */
    private String selectedTag;
    private TextView countView;

    private ChipCloud chipCloud;

    private FloatingActionButton fab;

    /**
     * Rebuilds the chips from the current tag list, so it can run again after a rename without
     * duplicating chips, and restores the selection from selectedTab.
     */
    private void setupChips() {
        chipCloud.removeAllViews();
        chipCloud.addChips(tags.toArray(new String[0]));
        chipCloud.setSelectedChip(selectedTab);
        chipCloud.setChipListener(new ChipListener() {
            @Override
            public void chipSelected(int index) {
                // Only the first tabs.length chips map to a tag; taps on any extra chips from a
                // longer custom list are ignored.
                if (index < tabs.length) {
                    selectedTag = tabs[index];
                    selectedTab = index;
                    updateEditButton();
                    // Example: tapping chip 2 sets selectedTag to tabs[2] and shows only rows
                    // tagged with it; chip 0 passes null and shows every row.
                    adapter.filterByTag((index == 0) ? null : selectedTag);
                    updateCheckCount();
                }
            }

            @Override
            public void chipDeselected(int index) {

            }
        });
        // Keeps selectedTag in step with selectedTab without depending on the chip listener.
        selectedTag = tabs[selectedTab];
        updateEditButton();
    }

    public ChecklistFragment() {
    }

    public static ChecklistFragment newInstance(long planId) {
        ChecklistFragment fragment = new ChecklistFragment();
        fragment.setArguments(PdfExportFragment.createArguments(planId));
        return fragment;
    }

    /**
     * Seeds an empty tag list with the default names, so chip labels and indices line up with tabs
     * from the first run. Writing to a Realm list needs the surrounding transaction.
     */
    private void loadTags() {
        PlanData planData = TripShareUtils.findTrip(realm, planId);
        tags = planData.getCustomTagList();

        realm.beginTransaction();
        if (tags.size() == 0) {
            tags.addAll(Arrays.asList(tabs));
        }
        realm.commitTransaction();
    }


    private void showKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Uses two queries, one for all rows in scope and one for the done rows among them, then shows
     * done/total; for example, 3 done out of 8 tagged rows gives "3/8". The scope is the whole
     * plan on tab 0, otherwise the rows tagged selectedTag. Errors are logged and leave the old
     * text.
     */
    private void updateCheckCount() {
        try {
            RealmQuery<UserProfile> countQuery;
            RealmQuery<UserProfile> checkQuery;

            if (selectedTab == 0) {
                countQuery = realm.where(UserProfile.class)
                        .equalTo("planId", planId);
                checkQuery = realm.where(UserProfile.class)
                        .equalTo("planId", planId)
                        .equalTo("isDone", true);
            } else {
                countQuery = realm.where(UserProfile.class)
                        .equalTo("planId", planId)
                        .equalTo("tag", selectedTag);

                checkQuery = realm.where(UserProfile.class)
                        .equalTo("planId", planId)
                        .equalTo("tag", selectedTag)
                        .equalTo("isDone", true);
            }

            int count = countQuery.findAll().size();
            int verified = checkQuery.findAll().size();

            countView.setText(verified + "/" + count);
        } catch (Exception e) {
            PlanUtils.logException(null, e);
        }
    }

    /**
     * Renaming is offered only for tag tabs, because the All tab has no tag to rename.
     */
    private void updateEditButton() {
        if (selectedTab > 0) {
            UiUtils.enableText(editButton);
        } else {
            UiUtils.disableText(editButton);
        }
    }

    /**
     * Rows added while All is selected get tabs[1], so every new row carries a tag.
     */
    public static String getDefaultTag() {
        return tabs[1];
    }

    /**
     * Any failure, such as the activity having no focused view, is swallowed so leaving the screen
     * is not interrupted.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragmenu_checklist, menu);
        // Expects the menu resource to have at least two items; the second one gets its whole
        // title tinted with the accent color.
        MenuItem noteMenu = menu.getItem(1);
        SpannableString s = new SpannableString(noteMenu.getTitle());
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)), 0, s.length(), 0);
        noteMenu.setTitle(s);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_check_list, container, false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.checklist_recycler);
        final EditText newItemText = (EditText) rootView.findViewById(R.id.new_item_text_view);
        editButton = (TextView) rootView.findViewById(R.id.edit_button);
        chipCloud = (ChipCloud) rootView.findViewById(R.id.chip_cloud);

        TextView deleteButton = (TextView) rootView.findViewById(R.id.delete_button);
        countView = (TextView) rootView.findViewById(R.id.check_count);

        // Each newly created view starts on All, whatever tab was chosen before.
        selectedTab = 0;

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext().getApplicationContext());

        recyclerView.setHasFixedSize(true);
        // use linear layout manager
        recyclerView.setLayoutManager(layoutManager);

        // Callback function for when an item on the recycler view is pressed
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public void onResult(String data) {
                // Any adapter change may alter the done or total count.
                updateCheckCount();

                // Non-null data is the text of a row removed for editing. It goes back into the
                // input box with the keyboard shown, so it can be changed and added again.
                if (data != null) {
                    UiUtils.setTextWithCursor(newItemText, data);
                    UiUtils.showEditedToast(getContext(), data);
                    showKeyboard(newItemText);
                }
            }
        };

        // Order matters: tags must be loaded before the chips are built, and setupChips sets
        // selectedTag, which updateCheckCount reads.
        loadTags();

        setupChips();

        updateCheckCount();

        // Put data into adapter
        adapter = new ChecklistAdapter(planId, realm, callback);

        recyclerView.setAdapter(adapter);

        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // Hidden until the input has text; the TextWatcher below shows it.
        fab.hide();
        showTitleEnabled = false;

        newItemText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // When a key event is present, only ACTION_DOWN adds, so one Enter press does not
                // add the row again on its up event; soft keyboards may pass a null event.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String item = v.getText().toString().trim();
                    // Blank or whitespace-only input adds nothing, but the box is still cleared.
                    if (item.length() > 0) {
                        //所持品を追加
                        adapter.addItem(item, selectedTab == 0 ? getDefaultTag() : selectedTag);
                        UiUtils.showAddedToast(getActivity(), item);
                    }
                    v.setText("");
                    return true;
                }
                return false;
            }
        });

        newItemText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                // The button is visible exactly when the box holds text, even if that text is only
                // whitespace.
                if (s.length() > 0) {
                    fab.show();
                } else {
                    if (fab.isShown()) {
                        fab.hide();
                    }
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String item = newItemText.getText().toString().trim();
                if (item.length() > 0) {
                    // With the All tab selected, the default tag is used
                    String tagName = selectedTab == 0 ? getDefaultTag() : selectedTag;
                    adapter.addItem(item, tagName);
                    UiUtils.showAddedToast(getActivity(), item);
                }
                newItemText.setText("");
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bulk delete runs only after the user confirms in the dialog.
                UiUtils.showDeleteDialog(getContext(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (selectedTab == 0) {
                            // All
                            adapter.deleteByTag(null);
                        } else {
                            adapter.deleteByTag(selectedTag);
                        }
                        // deleteByTag does not call the adapter callback, so the counter is
                        // refreshed here.
                        updateCheckCount();
                    }
                });
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming tabs is a premium feature; other users are sent to the purchase screen
                // instead.
                if (BillingManager.getInstance().hasPremiumPurchase()) {
                    // Casts the context to PlanningActivity, so the fragment must be hosted by
                    // that activity.
                    FragmentManager fm = ((PlanningActivity) getContext()).getSupportFragmentManager();
                    BaseDialogFragment dialogFragment = EditTagDialogFragment.newInstance(planId, selectedTab);
                    dialogFragment.setCallback(new ResultCallback<String>() {
                        @Override
                        public void onResult(String data) {
                            // Rebuilds the chips so the new label shows; the selected tab stays as
                            // it was.
                            setupChips();
                        }
                    });
                    dialogFragment.show(fm, "edittag");
                } else {
                    BillingManager.getInstance().openPurchaseActivity(getActivity());
                }
            }
        });


        final AdView adView = (AdView) rootView.findViewById(R.id.adView);
        if (adView != null) {
            // Premium users see no banner. For others, setup and loading errors are logged rather
            // than thrown.
            if (BillingManager.getInstance().hasPremiumPurchase()) {
                adView.setVisibility(View.GONE);
            } else {
                try {
                    AdsInitializer.initialize(getActivity());
                    adView.loadAd(AdsInitializer.createAdRequest(getActivity()));
                } catch (Exception e) {
                    PlanUtils.logErrorEvent(e.getMessage() + " admob fail");
                }
            }
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Closes the soft keyboard and hides the button when the fragment leaves its activity.
        hideKeyboard();

        fab.hide();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the base class does not handle are checked here; the method returns true for every
        // item either way.
        boolean handled = super.onOptionsItemSelected(item);
        if (!handled) {
            switch (item.getItemId()) {
                // Switches the planning screen to the note section.
                case R.id.note:
                    ((PlanningActivity) getActivity()).showFragment(NavSection.NOTE.key);
                    break;
            }
        }
        return true;
    }


}
