/*
 * Pager adapter that serves fragments from a list filled through addFragment, where the list order
 * is the page order. getFragmentIndex finds a page by the exact runtime class of its fragment.
 */
package com.hjq.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : FragmentPagerAdapter 基类（只有当前页的 Fragment 会走到 onResume）
 */
public class FragmentPagerAdapter<F extends Fragment> extends androidx.fragment.app.FragmentPagerAdapter {

    /** Fragment 集合 */
    private final List<F> mFragmentSet = new ArrayList<>();

    public FragmentPagerAdapter(FragmentActivity activity) {
        this(activity.getSupportFragmentManager());
    }

    public FragmentPagerAdapter(FragmentManager manager) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public F getItem(int position) {
        // Positions come from the pager and must lie within 0 to getCount() minus one. An
        // out-of-range index makes List.get throw.
        return mFragmentSet.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentSet.size();
    }

    /**
     * 添加 Fragment
     */
    public void addFragment(F fragment) {
        mFragmentSet.add(fragment);
        // This tells the attached pager that the page count changed, so the new fragment becomes
        // reachable.
        notifyDataSetChanged();
    }

    /**
     * 获取某个 Fragment 的索引，没有找到返回 -1
     */
    public int getFragmentIndex(Class<?> clazz) {
        if (clazz == null) {
            return -1;
        }
        for (int i = 0; i < mFragmentSet.size(); i++) {
            // Class names are compared exactly, so a subclass does not match its parent class.
            // With two fragments of the same class, the first index is returned.
            if (clazz.getName().equals(mFragmentSet.get(i).getClass().getName())) {
                return i;
            }
        }
        return -1;
    }
}
