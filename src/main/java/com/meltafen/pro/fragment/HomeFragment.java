package com.meltafen.pro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.meltafen.pro.R;
import com.meltafen.pro.adapter.ViewPagerAdapter;
import com.meltafen.pro.frames.Frames;

/**
 * The home page: all frames in a pager of GridFragment pages. The page size follows the space the
 * pager gets: COLUMNS square cells a row, as many whole rows as fit.
 */
public class HomeFragment extends Fragment {

    /**
     * Must equal numColumns of the GridView in grid_view.xml (which has no padding or spacing).
     */
    private static final int COLUMNS = 3;

    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        // Pages come back after a recreate() without their frames (the adapter saves no state),
        // so they are dropped here and the adapter makes new ones.
        FragmentManager pages = getChildFragmentManager();
        // Both null checks are for the support library's getFragments(), which may give null or a
        // list holding null entries.
        if (pages.getFragments() != null) {
            FragmentTransaction transaction = pages.beginTransaction();
            for (Fragment page : pages.getFragments()) {
                if (page != null)
                    transaction.remove(page);
            }
            transaction.commit();
            // Runs the removal now, so the old pages are gone before the new adapter adds its own.
            pages.executePendingTransactions();
        }

        // The cell size needs the pager's measured size, so the pages are made after the first
        // layout. For example 720 x 900 px gives 240 px cells, 3 rows, 9 frames a page.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first because layout passes keep coming, and the pager must get its
                // adapter only once.
                viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Frames frames = Frames.getInstance(getActivity());
                int framesCount = frames.getFramesCount();
                int itemSize = viewPager.getWidth() / COLUMNS;
                // At least one row, even when the pager is shorter than one cell.
                int itemsPerPage = COLUMNS * Math.max(1, viewPager.getHeight() / itemSize);
                // Ceiling division: 10 frames at 9 a page give 2 pages, and 0 frames give 0 pages.
                int pageCount = (framesCount + itemsPerPage - 1) / itemsPerPage;
                viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), pageCount, itemsPerPage, framesCount, itemSize, frames));
            }
        });
        return view;
    }
}
