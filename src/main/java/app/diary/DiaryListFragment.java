package app.diary;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.PdfExportFragment;
import app.ui.BaseDialogFragment;
import app.ui.DatePickerDialogFragment;
import app.ui.ResultCallback;
import app.util.PlanUtils;
import app.util.UiUtils;

import org.greenrobot.eventbus.Subscribe;

import billing.BillingManager;

import com.wellatra.mytravelnote.R;

import java.util.Date;

import org.greenrobot.eventbus.ThreadMode;

import app.event.ExportEvent;

/**
 * Shows the diary entries of a plan, either with their text or as photos only.
 */
public class DiaryListFragment extends PdfExportFragment {

    private RecyclerView recyclerView;
    private DiaryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private boolean showPhotoOnly = false;

    /**
     * The route id goes in through PdfExportFragment.createArguments, and onCreateView later reads
     * it back as planId from the base class.
     */
    public static DiaryListFragment newInstance(long route) {
        DiaryListFragment diaryListFragment = new DiaryListFragment();
        diaryListFragment.setArguments(PdfExportFragment.createArguments(route));

        return diaryListFragment;
    }

    /**
     * getTodayPosition is an index into the diary list; the header row makes the adapter position
     * one more. A value of -1 means no entry falls on today, and then nothing scrolls.
     */
    private void scrollToToday() {
        if (adapter.getTodayPosition() > -1) {
            recyclerView.getLayoutManager().scrollToPosition(adapter.getTodayPosition() + 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The photo-only mode is kept in plan prefs under "diary_photo". onOptionsItemSelected
        // writes the same key, so both must match.
        showPhotoOnly = PlanUtils.getPlanPrefs(getContext()).getBoolean("diary_photo", false);
        eventBusRegistered = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragmenu_diary, menu);
        // Item 0 of fragmenu_diary must be the view-change item, since its icon shows the current
        // mode.
        menu.getItem(0).setIcon(UiUtils.getPhotoIcon(showPhotoOnly));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_diary_list, container, false);
        layoutManager = new LinearLayoutManager(getContext().getApplicationContext());
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is only created here, so scrollToToday, refreshAdapter and the export
        // handler need the view to exist first.
        adapter = new DiaryAdapter(planId, realm);
        adapter.setShowPhotoOnly(showPhotoOnly);
        recyclerView.setAdapter(adapter);
        showTitleEnabled = true;
        return view;
    }

    /**
     * Prompts to purchase if no premium purchase was made, or asks the user to scroll through the
     * list so that it can be exported as a PDF file.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final ExportEvent event) {
        // POSTING runs this on the poster's thread. The adapter header posts ExportEvent from a
        // click listener, so the dialogs are built on the main thread.
        if (!BillingManager.getInstance().hasPremiumPurchase()) {
            UiUtils.createConfirmDialog(getActivity(), getString(R.string.msg_pdf_export_purchase_query_diary), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            BillingManager.getInstance().openPurchaseActivity(getActivity());
                        }
                    }
            ).show();
            return;
        }
        // The export always shows entries with their text, whatever the toggle says; the field and
        // the saved preference keep their value.
        adapter.setShowPhotoOnly(false);
        adapter.update();

        UiUtils.createOkDialog(getActivity(), getContext().getString(R.string.scroll_from_top_to_bottom_until_making_pdf), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // When captureAll fails, pages are gathered through a scroll listener
                        // instead, as the dialog asks the user to scroll.
                        if (captureAll(recyclerView)) {
                            exportPdf(pageBitmaps, "diary");
                        } else {
                            // exporting stops a second confirmation from adding another scroll
                            // listener; onStop clears it again.
                            if (!exporting) {
                                exporting = true;
                                recyclerView.addOnScrollListener(createScrollListener(layoutManager, "diary"));
                            }
                        }

                    }
                }
        ).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true reports every item as handled, including ones not matched here.
        super.onOptionsItemSelected(item);

        // View Change which switches the layout to the list with photo and the one that
        // doesn't have photo.
        if (item.getItemId() == R.id.view_change) {
            // Mode, icon, toast, saved preference and adapter are updated together so the menu,
            // the preference and the list show the same mode.
            showPhotoOnly = !showPhotoOnly;
            item.setIcon(UiUtils.getPhotoIcon(showPhotoOnly));
            String toastMessage = showPhotoOnly ? getContext().getString(R.string.show_photo_only) : getContext().getString(R.string.show_photo_with_text);
            UiUtils.showToast(getContext(), toastMessage, false);
            PlanUtils.getPrefsEditor(getContext()).putBoolean("diary_photo", showPhotoOnly).apply();
            adapter.setShowPhotoOnly(showPhotoOnly);

            adapter.update();
            scrollToToday();

            // Show a dialog where you can choose a date to scroll to.
        } else if (item.getItemId() == R.id.select_date) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // The tag check keeps repeated taps from stacking a second date picker.
            if (fm.findFragmentByTag("select_date") == null) {
                BaseDialogFragment fragment = DatePickerDialogFragment.newInstance(planId);
                fragment.setCallback(new ResultCallback<Date>() {
                    @Override
                    public void onResult(Date date) {
                        Context context = getContext();
                        // The result can arrive after the fragment is detached, when getContext
                        // returns null; then the toast and scroll are skipped.
                        if (context != null) {
                            String formattedDate = PlanUtils.getDateFormat(context, false)
                                    .format(date);
                            UiUtils.showToast(context, String.format(getString(R.string.scroll_to_specific_date),
                                    formattedDate), false);
                            // findDatePosition matches month and day only and returns a diary
                            // index (adapter position minus the header), or -1 when nothing
                            // matches, which scrolls to the header.
                            recyclerView.getLayoutManager()
                                    .scrollToPosition(adapter.findDatePosition(date) + 1);
                        }
                    }
                });
                fragment.show(fm, "select_date");
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Jumps back to today's entry each time the fragment returns to the foreground.
        scrollToToday();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping abandons an export in progress: the listener is removed, the flag reset and the
        // collected page bitmaps dropped, so the next export starts over.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener = null;
            exporting = false;
            pageBitmaps.clear();
        }
        PlanUtils.showDebugToast(getActivity(), "stop making PDF");
    }

    public void refreshAdapter() {
        adapter.update();
    }
}
