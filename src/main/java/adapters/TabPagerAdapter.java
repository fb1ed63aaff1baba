/*
 * Feeds the main screen's view pager, which asks getCount for the page count, then getItem for
 * each fragment it builds and getPageTitle for each tab label, all by position 0 to 2.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import fragments.GrammarFragment;
import fragments.PracticeFragment;
import fragments.ReviewFragment;

import java.util.ArrayList;

/**
 * The main screen's three tabs: 0 categories (GrammarFragment), 1 review (ReviewFragment), 2
 * practice (PracticeFragment). Tab i is titled titles.get(i), so titles needs three entries.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private ArrayList titles;
    private ArrayList tags;

    public TabPagerAdapter(FragmentManager fm, ArrayList titles, ArrayList tags) {
        super(fm);
        this.titles = titles;
        this.tags = tags;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return GrammarFragment.newInstance();
            case 1:
                return ReviewFragment.newInstance();
            // Any position other than 0 or 1 falls here, so position 2 gets the practice fragment.
            default:
                return PracticeFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each title entry is cast to CharSequence, so an entry that is not text throws
        // ClassCastException here.
        return (CharSequence) titles.get(position);
    }
}
