/*
 * Serves a fixed, prebuilt list of fragments to a view pager, with an optional parallel list of
 * page titles.
 */
package app.ui.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prisario.music.activity.base.BaseFragment;

import java.util.List;

public class MusicPagerAdapter extends FragmentPagerAdapter {

    private List<String> titles;
    private List<BaseFragment> fragments;

    public MusicPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles, each page is titled with its fragment's class name.
        return titles == null ? fragments.get(position).getClass().getName() : titles.get(position);
    }

    /**
     * 根据容器VIEW的ID和位置生成fragment标记
     *
     * @return fragment标记
     */
    public String fragmentTag(int viewId, int id) {
        // Rebuilds the tag FragmentPagerAdapter gives the fragments it adds, so a page's fragment
        // can be found with findFragmentByTag. getItemId returns the position unless overridden.
        return "android:switcher:" + viewId + ":" + getItemId(id);
    }

    @Override
    public BaseFragment getItem(int position) {
        return fragments.get(position);
    }
}
