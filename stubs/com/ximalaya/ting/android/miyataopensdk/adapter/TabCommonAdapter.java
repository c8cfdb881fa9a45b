package com.ximalaya.ting.android.miyataopensdk.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Stand-in for the audio SDK's tab adapter: one page a holder, its fragment made from the
 * holder's class and arguments, its title the holder's (read anew on each refresh).
 */
public class TabCommonAdapter extends FragmentStatePagerAdapter {
    private final List<FragmentHolder> holders;

    public TabCommonAdapter(FragmentManager fm, List<FragmentHolder> holders) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.holders = holders;
    }

    @Override
    public Fragment getItem(int position) {
        FragmentHolder holder = holders.get(position);
        try {
            Fragment fragment = holder.fragmentClass.newInstance();
            fragment.setArguments(holder.args);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int getCount() {
        return holders.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return holders.get(position).title;
    }

    public static class FragmentHolder {
        public final Class<? extends Fragment> fragmentClass;
        public String title;
        public final Bundle args;

        public FragmentHolder(Class<? extends Fragment> fragmentClass, String title, Bundle args) {
            this.fragmentClass = fragmentClass;
            this.title = title;
            this.args = args;
        }
    }
}
