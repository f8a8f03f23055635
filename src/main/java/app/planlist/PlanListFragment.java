/*
 * Shows the plan list screen: a RecyclerView of plan cards, or an empty state with restore and
 * new-trip buttons when there are no plans. The adapter is made in onCreate and reused by each
 * view that is created. A data observer recomputes the empty state whenever cards are removed.
 * While the fragment is started it is registered on the default EventBus, and each YearEvent
 * re-filters the list by year on the main thread.
 */
package app.planlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.home.MainActivity;
import com.wellatra.mytravelnote.ui.setting.DataManagerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.event.YearEvent;
import app.ui.BaseFragment;
import app.util.PlanUtils;

public class PlanListFragment  extends BaseFragment
{
    private PlanListAdapter planAdapter;

    public static PlanListFragment newInstance() {
        return new PlanListFragment();
    }

    /**
     * Swaps the empty container and the list, and enables adding notes only when at least one plan
     * exists.
     */
    private void updateEmptyState(View rootView, boolean emptyState) {
        View layout = rootView.findViewById(R.id.empty_container);
        layout.setVisibility(emptyState ? View.VISIBLE : View.GONE);

        View listView = rootView.findViewById(R.id.plan_list_recycler_view);
        listView.setVisibility(emptyState ? View.GONE : View.VISIBLE);

        PlanUtils.setAddNoteEnabled(layout.getContext(), !emptyState);

        // The restore button opens the data manager with id 0, and the new-trip button switches
        // MainActivity to page 1. Both are wired only while the empty state shows.
        if (emptyState) {
            rootView.findViewById(R.id.restore_button).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DataManagerActivity.start(getActivity(), 0L);
                }
            });

            rootView.findViewById(R.id.newtrip_button).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).selectPage(1);
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // realm comes from BaseFragment, and creating the adapter here loads all plans before any
        // view exists.
        planAdapter = new PlanListAdapter(realm);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_plan_list, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.plan_list_recycler_view);
        // Fixed size tells RecyclerView that adapter changes do not resize the list view itself.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(planAdapter);

        // The empty state is decided when the view is created, and again after each removal.
        updateEmptyState(rootView, planAdapter.getItemCount() == 0);

        planAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                // Posted, because the adapter notifies before it drops the plan from its list.
                rootView.post(() -> updateEmptyState(rootView, planAdapter.getItemCount() == 0));
            }
        });

        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(YearEvent event) {
        // Year 0 shows all plans, and the adapter redraws every card after it re-filters.
        PlanUtils.logDebugTagged("year event", "" + event.year);

        planAdapter.filterByYear(event.year, true);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registered only between onStart and onStop, so year events sent while the fragment is
        // stopped are not delivered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
