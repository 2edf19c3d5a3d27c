/*
 * Hosts the five main pages in a ViewPager and keeps it in step with a bottom navigation bar in
 * both directions. Tapping a nav item moves the pager and sets the action bar title. Swiping to a
 * page selects the matching nav item, which runs that same handler. The pages live in this
 * fragment's child fragment manager, which is why a page such as CategoriesFragment reaches the
 * outer screen through getParentFragment().
 */
package app.favourite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixmedex.marathiphotostatus.MainActivity;
import com.ixmedex.marathiphotostatus.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class DashboardFragment extends Fragment {

    /**
     * Static references, so each onCreateView overwrites them and they hold the views of the most
     * recently created dashboard, shared by all instances.
     */
    public static BottomNavigationView bottomNav;
    public static ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        DashboardPagerAdapter pagerAdapter = new DashboardPagerAdapter(getChildFragmentManager());
        pager = rootView.findViewById(R.id.vp_bottom);
        pager.setAdapter(pagerAdapter);
        // With five pages and a limit of five, every page is within the limit of every other. All
        // of them are therefore created and kept, instead of being destroyed and rebuilt while
        // switching.
        pager.setOffscreenPageLimit(5);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This method will be invoked when the current page is scrolled
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // keeps the bottom navigation in sync with the page
            @Override
            public void onPageSelected(int position) {
                // setSelectedItemId runs navListener for the chosen item, so a swipe also updates
                // the title. The setCurrentItem call inside navListener targets the page already
                // shown.
                switch (position) {
                    case 0:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_home);
                        break;
                    case 1:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_latest);
                        break;
                    case 2:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_cat);
                        break;
                    case 3:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_popular);
                        break;
                    case 4:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_rated);
                        break;
                    default:
                        break;
                }
            }
        });
        bottomNav = rootView.findViewById(R.id.navigation_bottom);
        bottomNav.setOnNavigationItemSelectedListener(navListener);
        setHasOptionsMenu(true);
        return rootView;
    }


    private BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    // Item ids map to pages 0 to 4 in the same order as onPageSelected and
                    // getItem, so changing one mapping means changing all three.
                    switch (menuItem.getItemId()) {
                        case R.id.nav_bottom_home:
                            pager.setCurrentItem(0);
                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.home));
                            break;
                        case R.id.nav_bottom_latest:
                            pager.setCurrentItem(1);
                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
                            break;
                        case R.id.nav_bottom_cat:
                            pager.setCurrentItem(2);
                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.categories));
                            break;
                        case R.id.nav_bottom_popular:
                            pager.setCurrentItem(3);
                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular));
                            break;
                        case R.id.nav_bottom_rated:
                            pager.setCurrentItem(4);
                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.rated));
                            break;
                        default:
                            // Returning false for an unknown id leaves the nav selection
                            // unchanged; returning true marks the tapped item as selected.
                            return false;
                    }
                    return true;
                }
            };

    /**
     * A state-saving adapter over the child fragment manager. It calls getItem only for a position
     * that has no fragment instance held, and getItem returns a new fragment each time.
     */
    public class DashboardPagerAdapter extends FragmentStatePagerAdapter {

        DashboardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages 1, 3 and 4 are WallpaperFragment built with arguments 0, 1 and 2. An
            // out-of-range position falls back to the home page.
            switch (position) {
                case 0:
                    return new HomeFragment();
                case 1:
                    return WallpaperFragment.newInstance(0);
                case 2:
                    return new CategoriesFragment();
                case 3:
                    return WallpaperFragment.newInstance(1);
                case 4:
                    return WallpaperFragment.newInstance(2);
                default:
                    return new HomeFragment();
            }
        }
    }

}
