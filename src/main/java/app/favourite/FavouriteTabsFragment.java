/*
 * Shows the favourites screen: when AppConfig.loggedIn is set it builds a two-label pager of
 * favourite pages, otherwise it shows a login-required text and hides the tab bar. onCreateView
 * inflates the layout and hands off to setupTabs, which drops to one page and hides the tab bar
 * when AppConfig.adsEnabled is off, then wires the pager and the two labels. A swipe reaches
 * selectTab through onPageSelected, and a label click calls selectTab and moves the pager, so
 * label styling follows the current page. The inner adapter reads tabCount from the fragment, so
 * the count must be final before the adapter is used.
 */
package app.favourite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixmedex.marathiphotostatus.R;
import com.ixmedex.utils.AppConfig;

public class FavouriteTabsFragment extends Fragment {

    LinearLayout tabBar;
    private TextView wallTabLabel;
    private TextView gifTabLabel;


    /**
     * Page count the adapter reports; it starts at 2 and setupTabs lowers it to 1, so page 0 is
     * then the only reachable page.
     */
    private int tabCount = 2;

    private void setupTabs(View v) {

        if(!AppConfig.adsEnabled)
        {
            tabCount = 1;
            tabBar.setVisibility(View.GONE);
        }


        // Built after tabCount is adjusted, because the adapter returns tabCount from getCount().
        TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());

        final ViewPager tabsPager = v.findViewById(R.id.container_fav);
        tabsPager.setAdapter(pagerAdapter);
        // With at most two pages, a limit of 3 keeps both pages alive once created, so switching
        // tabs does not rebuild them.
        tabsPager.setOffscreenPageLimit(3);

        wallTabLabel = v.findViewById(R.id.tv_tab_wall);
        gifTabLabel = v.findViewById(R.id.tv_tabs_gif);


        // Only onPageSelected does work here, so a swipe to page 1 restyles the labels just as a
        // click on the GIF label would.
        tabsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });


        wallTabLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
                // When the page actually changes, setCurrentItem also fires onPageSelected, so
                // selectTab can run twice with the same position and the same result.
                tabsPager.setCurrentItem(0);
            }
        });


        gifTabLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                tabsPager.setCurrentItem(1);
            }
        });


    }

    /**
     * Restyles the labels only and never moves the pager; position 0 highlights the wallpaper
     * label, and any other value, such as 1, highlights the GIF label. It calls getActivity(), so
     * it needs the fragment attached.
     */
    private void selectTab(int position) {

        if (position == 0) {
            wallTabLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            gifTabLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            wallTabLabel.setBackgroundResource(R.drawable.bg_tab_fav_selected);
            gifTabLabel.setBackgroundResource(R.drawable.bg_tab_fav_unselected);

        } else {
            gifTabLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            wallTabLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            gifTabLabel.setBackgroundResource(R.drawable.bg_tab_fav_selected);
            wallTabLabel.setBackgroundResource(R.drawable.bg_tab_fav_unselected);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favourite, container, false);

        // Found before the branch because both the logged-out path and setupTabs may hide it.
        tabBar = view.findViewById(R.id.ll_fav);

        // When loggedIn is off, only tv_fav_log is shown and no pager adapter is set.
        if(AppConfig.loggedIn) {

            setupTabs(view);

        } else {
            TextView loginRequiredText = view.findViewById(R.id.tv_fav_log);
            loginRequiredText.setVisibility(View.VISIBLE);
            tabBar.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Non-static so getCount can read the enclosing fragment's tabCount each time it is asked.
     */
    public class TabsPagerAdapter extends FragmentStatePagerAdapter {

        TabsPagerAdapter(FragmentManager fragmentManager) {

            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the favourite wallpapers page and 1 the favourite GIFs page. Any other
            // position falls back to wallpapers.
            switch (position) {
                case 0:
                    return new FavouriteImagesFragment();
                case 1:
                    return new FavouriteWallpaperFragment();
                default:
                    return new FavouriteImagesFragment();
            }
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }
}
