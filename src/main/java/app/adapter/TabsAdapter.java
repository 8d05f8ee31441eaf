/*
 * Backs a ViewPager with fragments and titles held in two parallel lists, filled by addFragment
 * and emptied by clear.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabsAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabsAdapter(FragmentManager fm) {
        super(fm);
    }

    // POSITION_NONE: every page is treated as changed
    @Override
    public int getItemPosition(Object object) {
        // Because of this, after notifyDataSetChanged the pager drops its pages and fetches each
        // one again from getItem instead of keeping the old fragments.
        return POSITION_NONE;
    }

    /**
     * Inserts at the same index in both lists, which keeps titles aligned with their fragments.
     * position must be from 0 to the current count, or add throws IndexOutOfBoundsException. This
     * method sends no change notification, so the caller must call notifyDataSetChanged after
     * adding.
     */
    public void addFragment(Fragment fragment, String title, int position) {
        this.fragments.add(position, fragment);
        this.titles.add(position, title);
    }

    public void clear() {
        this.fragments.clear();
        this.titles.clear();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }
}
