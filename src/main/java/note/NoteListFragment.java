/*
 * Hosts one plan's note list as a two-column staggered grid, backed by NoteListAdapter over the
 * planId and realm inherited from PdfExportFragment. The adapter is created with the view and
 * refreshed on every resume, so notes added or edited elsewhere appear when the fragment returns.
 * Its options menu tints the first item and adds a shortcut to the checklist section.
 */
package note;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;

import app.base.PdfExportFragment;

import app.data.NavSection;

public class NoteListFragment extends PdfExportFragment {
    private NoteListAdapter adapter;

    public NoteListFragment() {
    }

    /**
     * Stores the plan id as fragment arguments, so it survives when the framework recreates the
     * fragment through the no-argument constructor.
     */
    public static NoteListFragment newInstance(long planId) {
        NoteListFragment fragment = new NoteListFragment();
        fragment.setArguments(createArguments(planId));
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragmenu_note, menu);

        // Assumes the inflated menu has at least one item; that item's whole title is tinted with
        // the accent colour.
        MenuItem exportItem = menu.getItem(0);
        SpannableString spanString = new SpannableString(exportItem.getTitle());
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)), 0,
                spanString.length(),
                0);
        exportItem.setTitle(spanString);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_note_list, container, false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NoteListAdapter(planId, realm);
        recyclerView.setAdapter(adapter);

        showTitleEnabled = false;

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the first chance; only items it leaves unhandled reach the checklist
        // branch, which requires a PlanningActivity host.
        if (!super.onOptionsItemSelected(item)) {
            int id = item.getItemId();
            if (id == R.id.checklist) {
                ((PlanningActivity) getActivity()).showFragment(NavSection.CHECKLIST.key);
            }
        }
        // Reports every item as handled, whether or not a branch matched.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.refresh();
    }
}
