/*
 * Supplies the two pages of a trip pager: position 0 is the plan list and position 1 is the
 * new-plan form, each titled with a string read from resources in the constructor. A reference to
 * the new-plan page is kept and exposed through getMakePlanFragment.
 */
package app.planlist;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.wellatra.mytravelnote.R;

public class TripPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    private MakePlanFragment makePlanFragment;
    private PlanListFragment tripListFragment;
    private String tripListTitle;
    private String newTripTitle;

    public TripPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;

        makePlanFragment = MakePlanFragment.newInstance();
        tripListFragment = PlanListFragment.newInstance();

        newTripTitle = context.getResources().getString(R.string.New_Trip);
        tripListTitle = context.getResources().getString(R.string.Trip_List);
    }

    public MakePlanFragment getMakePlanFragment() {
        return makePlanFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 returns the new-plan page; getCount limits positions to 0 and
        // 1.
        return position == 0 ? tripListFragment : makePlanFragment;
    }

    /**
     * After the activity is re-created the pager hands back the restored fragment, not the one
     * made in the constructor, so the field follows what is really shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (position == 1) {
            makePlanFragment = (MakePlanFragment) item;
        }
        return item;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same position split as getItem.
        return position == 0 ? tripListTitle : newTripTitle;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
