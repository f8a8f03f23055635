/*
 * Shows a trip's days in a RecyclerView backed by DayPlanAdapter, with an ItemTouchHelper whose
 * callbacks drive the adapter. Each drag step calls movePlan with the two adapter positions, and
 * the drop calls update so the cards redraw. The plan id and realm come from PdfExportFragment,
 * which newInstance fills through createArguments. Two event-bus handlers act on the tab: one
 * opens the map with the plan's points, the other exports the list as a PDF for premium users.
 * onStop gives up an export that has not finished.
 */
package dayplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.map.GoogleMapActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.base.PdfExportFragment;
import app.dayplan.DayPlanAdapter;
import app.event.ExportEvent;
import app.event.ShowMapEvent;
import app.format2.MapMarkers;
import app.util.PlanUtils;

/**
 * The day-plan tab: one card per trip day, reordered by a long-press drag.
 */
public class DayPlanFragment extends PdfExportFragment {

    private RecyclerView recyclerView;
    private DayPlanAdapter adapter;
    private LinearLayoutManager layoutManager;

    public static DayPlanFragment newInstance(long planId) {
        DayPlanFragment fragment = new DayPlanFragment();
        fragment.setArguments(PdfExportFragment.createArguments(planId));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBusRegistered = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diary_list, container, false);
        // Built on the application context and kept in a field, because the scroll to today and
        // exportListAsPdf both use it.
        layoutManager = new LinearLayoutManager(getContext().getApplicationContext());
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        // The header at adapter position 0 is not dragged; movePlan ignores it as a target.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return viewHolder.getAdapterPosition() == 0 ? 0 : super.getDragDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Called for each row the dragged card passes, so movePlan runs many times in one
                // drag; returning true tells ItemTouchHelper the move was taken.
                adapter.movePlan(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            // Swipe directions are 0 in the constructor, so this is never reached.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Each card shows its own date again once the drop is done.
                adapter.update();
            }
        });
        adapter = new DayPlanAdapter(planId, realm, touchHelper);
        // The "dayplan_today" preference is read only here, so a change shows once the view is
        // made again.
        adapter.setEditMode(PlanUtils.getPlanPrefs(getContext()).getBoolean("dayplan_today", false));
        recyclerView.setAdapter(adapter);
        touchHelper.attachToRecyclerView(recyclerView);
        showTitleEnabled = true;
        // Plan index + 1 because of the header row.
        if (adapter.getTodayPosition() > -1) {
            // getTodayPosition returns -1 when no day is today; for example, today at plan index 2
            // scrolls to row 3.
            layoutManager.scrollToPosition(adapter.getTodayPosition() + 1);
        }
        return view;
    }

    public void refreshData() {
        adapter.update();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(ShowMapEvent event) {
        // POSTING mode runs this on the thread that posted the event, and startActivity is called
        // from that thread.
        String country = PlanUtils.getPlanPrefs(getContext()).getString("current_plan_country", "");
        startActivity(GoogleMapActivity.createIntent(getContext(), null, getString(R.string.nav_dayplan), country,
                MapMarkers.loadPoints(realm, planId, true, false), event.mode));
    }

    /**
     * Same as the diary: premium only, then the list is captured at once, or the user scrolls it through.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(ExportEvent event) {
        if (hasPremiumOrOfferIt(R.string.msg_pdf_export_purchase_query_dayplan)) {
            exportListAsPdf(recyclerView, layoutManager, "dayplan");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs after super.onStop; an export that is still scrolling the list is given up here.
        abandonPdfExport(recyclerView);
    }
}
