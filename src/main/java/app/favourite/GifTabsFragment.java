/*
 * Hosts three GIF grids in a ViewPager behind three text tabs and a toolbar search box.
 * onCreateView connects the pager to GifPagerAdapter, which builds one WallpaperGridFragment per
 * position. It also links the tabs and the pager in both directions: a tab click restyles the tabs
 * and moves the pager, and a swipe reaches selectTab through onPageSelected. selectTab is the only
 * place the highlighted tab is drawn, so tab indexes and page indexes must stay the same numbers.
 * A submitted search hands its text to SearchGIFActivity through the static AppConfig.searchText.
 */
package app.favourite;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixmedex.marathiphotostatus.R;
import com.ixmedex.marathiphotostatus.SearchGIFActivity;
import com.ixmedex.utils.AppConfig;

public class GifTabsFragment extends Fragment {


    private TextView latestTab;
    private TextView popularTab;
    private TextView ratedTab;

    private ViewPager viewPager;

    /**
     * Restyles all three tabs for the given index. The chosen tab gets the accent text colour and
     * the selected background, and the others get white text and the plain background. Index 0
     * highlights the latest tab and 1 the popular tab; any other value, including 2, highlights
     * the rated tab. It reads the three tab fields and the context, so it can only run after
     * onCreateView has found the views.
     */
    private void selectTab(int position) {

        if (position == 0) {

            latestTab.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            popularTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            ratedTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            latestTab.setBackgroundResource(R.drawable.bg_tab_gifs_selected);
            popularTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            ratedTab.setBackgroundResource(R.drawable.bg_tab_gifs);

        } else if (position == 1) {

            latestTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            popularTab.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            ratedTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            latestTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            popularTab.setBackgroundResource(R.drawable.bg_tab_gifs_selected);
            ratedTab.setBackgroundResource(R.drawable.bg_tab_gifs);

        } else {

            latestTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            popularTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            ratedTab.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));

            latestTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            popularTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            ratedTab.setBackgroundResource(R.drawable.bg_tab_gifs_selected);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_gif, container, false);

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the host activity.
        GifPagerAdapter adapter = new GifPagerAdapter(getChildFragmentManager());


        latestTab = view.findViewById(R.id.tv_gif_latest);
        popularTab = view.findViewById(R.id.tv_gif_popular);
        ratedTab = view.findViewById(R.id.tv_gif_rated);

        viewPager = view.findViewById(R.id.container_gifs);
        viewPager.setAdapter(adapter);
        // With three pages and a limit of three on each side, no page is destroyed while swiping,
        // so each grid keeps its loaded items and its scroll position.
        viewPager.setOffscreenPageLimit(3);
        // The pager starts on page 0, so the first tab is highlighted to match.
        selectTab(0);

        latestTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
                // The tab is restyled before the pager moves; if the page actually changes,
                // onPageSelected then restyles again with the same index.
                viewPager.setCurrentItem(0);
            }
        });

        popularTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });

        ratedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2);
                viewPager.setCurrentItem(2);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reach the tab highlight only through this callback.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Without this call, onCreateOptionsMenu below is never invoked for this fragment.
        setHasOptionsMenu(true);
        return view;
    }


    /**
     * onQueryTextSubmit starts SearchGIFActivity with the submitted query, passing the text through
     * AppConfig.searchText. Returning false from a text change leaves SearchView's default handling
     * in place.
     */
    private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            AppConfig.searchText = query;
            Intent intent = new Intent(getContext(), SearchGIFActivity.class);
            startActivity(intent);
            // Returning true tells SearchView the submit was handled. The query must be stored in
            // AppConfig before startActivity, because the new screen reads it from there.
            return true;
        }
    };


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first drops items that others put in the menu, so the toolbar holds only what
        // menu_search inflates and no duplicates appear when the menu is rebuilt.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search item shows in the bar if there is room and expands into its SearchView when
        // tapped.
        menu.findItem(R.id.menu_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // The listener is a field, so every rebuild of the menu reuses the same instance.
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * getCount must equal the number of tabs. Each page is a new WallpaperGridFragment whose
     * position becomes its tab position.
     */
    public class GifPagerAdapter extends FragmentStatePagerAdapter {

        GifPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0, 1 and 2 select the latest, most viewed and most rated requests in
            // WallpaperGridFragment.loadGifs.
            return WallpaperGridFragment.newInstance(position);
        }
    }

}
