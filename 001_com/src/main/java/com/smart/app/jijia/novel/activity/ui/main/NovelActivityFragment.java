package com.smart.app.jijia.novel.activity.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.BaseFragment;
import com.smart.app.jijia.novel.bookcity.BookCityFragment;
import com.smart.app.jijia.novel.bookshelf.BookShelfFragment;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.recommend.RecommentFragment1;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's pages under a tab bar: recommendations, the book city and the bookshelf.
 * Without personalised recommendation ("persion_recommend_switch" off) the recommendation page is
 * left out.
 */
public class NovelActivityFragment extends BaseFragment {
    private ViewPager viewPager;
    private final List<View> tabs = new ArrayList<>();

    public static NovelActivityFragment newInstance() {
        return new NovelActivityFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_novel_main, container, false);
        boolean recommend = PreferenceUtil.getBoolean("persion_recommend_switch", true);
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager(), recommend);
        viewPager = root.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        int[] tabIds = recommend ? new int[]{R.id.tab_recommend, R.id.tab_book_city, R.id.tab_bookshelf}
                : new int[]{R.id.tab_book_city, R.id.tab_bookshelf};
        root.findViewById(R.id.tab_recommend).setVisibility(recommend ? View.VISIBLE : View.GONE);
        for (int i = 0; i < tabIds.length; i++) {
            final int index = i;
            View tab = root.findViewById(tabIds[i]);
            tab.setOnClickListener(v -> selectTab(index));
            tabs.add(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        });
        updateTabs(0);
        return root;
    }

    private void updateTabs(int selected) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == selected);
        }
    }

    public void selectTab(int index) {
        if (viewPager != null && index >= 0 && index < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(index);
        }
    }

    public static class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();

        SectionsPagerAdapter(FragmentManager fm, boolean recommend) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            if (recommend) {
                fragments.add(new RecommentFragment1());
            }
            fragments.add(new BookCityFragment());
            fragments.add(new BookShelfFragment());
        }

        public Fragment getFragment(int position) {
            return fragments.get(position);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
