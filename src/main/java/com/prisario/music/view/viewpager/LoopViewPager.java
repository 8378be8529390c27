/*
 * Wraps a PagerAdapterBase in the inner LoopAdapter, which repeats its pages many times, so
 * ViewPager can scroll on past the end. Every virtual index maps to a real page by modulo the real
 * count. moveTo picks the virtual page for a real target in the shorter direction, and recentres
 * when the current position nears either end. One listener registered on ViewPager translates
 * positions for this class's own listeners and flags whether a selection came from a drag. A
 * DataSetObserver on the wrapped adapter triggers onDataChanged.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager over a PagerAdapterBase whose pages wrap around: swiping past the last page shows the
 * first again. Positions seen by callers and by the adapter are always real adapter positions.
 */
public class LoopViewPager extends ViewPager {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * @param isScrolling true when the page was reached by the user's swipe, false when it was
         *                    set by setCurrentItem
         */
        void onPageSelected(int position, boolean isScrolling);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Upper bound for the virtual page count; getVirtualCount rounds it down to a whole multiple
     * of the real count so modulo lines up.
     */
    private static final int MAX_VIRTUAL_COUNT = 100000;

    /**
     * Iterated as copies in every callback, so a listener may add or remove listeners while being
     * called.
     */
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PagerAdapterBase adapter;
    private LoopAdapter loopAdapter;
    /**
     * Real page count as of the last rebuild; onDataChanged uses it to detect size changes and to
     * turn the old virtual index back into a real page.
     */
    private int lastCount;
    /**
     * Set from the start of a drag until the pager goes idle; a settling state leaves it
     * unchanged, so the settle after a swipe still counts as the user's.
     */
    private boolean userScrolling;
    /**
     * True only while moveTo's super.setCurrentItem runs.
     */
    private boolean settingItem;

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int real = toReal(position);
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrolled(real, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int real = toReal(position);
                // A selection counts as the user's only during a drag-initiated scroll and never
                // while moveTo is setting the item.
                boolean byUser = userScrolling && !settingItem;
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageSelected(real, byUser);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                } else if (state == SCROLL_STATE_IDLE) {
                    userScrolling = false;
                }
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setAdapter(PagerAdapterBase adapter) {
        if (this.adapter != null) {
            // The previous adapter's observer is replaced with null, so changes in it no longer
            // rebuild this pager.
            this.adapter.setObserver(null);
        }
        this.adapter = adapter;
        if (adapter == null) {
            loopAdapter = null;
            super.setAdapter(null);
            return;
        }
        adapter.setObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                onDataChanged();
            }
        });
        loopAdapter = new LoopAdapter();
        // Recorded before super.setAdapter, so onDataChanged has a baseline for the first change.
        lastCount = adapter.getCount();
        super.setAdapter(loopAdapter);
        // Right after setAdapter the virtual item is 0, which lies in the first cycle. moveTo
        // therefore recentres: with 5 pages, virtualCount is 100000 and it lands on virtual 50000,
        // real page 0.
        moveTo(0, false);
    }

    /**
     * Returns the caller's adapter, not the internal LoopAdapter that ViewPager actually holds.
     */
    public PagerAdapterBase getLoopAdapter() {
        return adapter;
    }

    /**
     * An overload separate from ViewPager's own; listeners added here receive real positions and
     * the isScrolling flag.
     */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getCurrentItem() {
        return toReal(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        // The one-argument form always smooth-scrolls.
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Without an adapter there is nothing to map, so the call goes straight to ViewPager.
        if (adapter == null) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        moveTo(item, smoothScroll);
    }

    private void onDataChanged() {
        int count = adapter.getCount();
        if (count != lastCount) {
            // The virtual index must be reduced with the old count because it was laid out for
            // that count. For example, lastCount 5 and virtual 50003 give real 3. Setting the
            // adapter again makes ViewPager take the new virtual count, and moveTo clamps 3 to the
            // new last page if needed.
            int current = lastCount > 0 ? super.getCurrentItem() % lastCount : 0;
            lastCount = count;
            super.setAdapter(loopAdapter);
            moveTo(current, false);
        } else {
            // Same count: the virtual layout stays valid, so only a refresh is passed on.
            loopAdapter.notifyDataSetChanged();
        }
    }

    private void moveTo(int item, boolean smoothScroll) {
        int count = adapter.getCount();
        // Out-of-range items are clamped, not wrapped: item 7 with 5 pages goes to page 4; with 0
        // pages the target is 0.
        int target = Math.max(0, Math.min(item, count - 1));
        int virtualCount = getVirtualCount(count);
        int virtual = target;
        // Looping applies only with 2 or more pages, which also keeps count from being 0 in the
        // modulo below.
        if (virtualCount > count) {
            int current = super.getCurrentItem();
            // Takes the shorter way round. With 5 pages, current virtual 50004 (real 4) and target
            // 0: diff is -4, which is below -2, so it becomes +1. The result is virtual 50005, one
            // page forward.
            int diff = target - current % count;
            if (diff > count / 2) {
                diff -= count;
            } else if (diff < -count / 2) {
                diff += count;
            }
            virtual = current + diff;
            // Within one cycle of either end, the pager jumps without animation to the same real
            // page in the middle cycle. middle - middle % count is a multiple of count, so the
            // real index is kept. With 3 pages, virtualCount 99999 gives middle 49999, cycle start
            // 49998.
            if (virtual < count || virtual >= virtualCount - count) {
                int middle = virtualCount / 2;
                virtual = middle - middle % count + target;
                smoothScroll = false;
            }
        }
        // Marks the change as programmatic for onPageSelected; finally resets the flag even if
        // setCurrentItem throws.
        settingItem = true;
        try {
            super.setCurrentItem(virtual, smoothScroll);
        } finally {
            settingItem = false;
        }
    }

    private int toReal(int virtual) {
        int count = adapter != null ? adapter.getCount() : 0;
        // With no adapter or zero pages the index is returned unchanged, avoiding a modulo by
        // zero.
        return count > 0 ? virtual % count : virtual;
    }

    private static int getVirtualCount(int count) {
        // 0 or 1 page gives no repetition. Above 100000 pages the factor becomes 1, so there is no
        // looping either.
        if (count <= 1) {
            return count;
        }
        // Example: 7 pages give 100000 / 7 = 14285 cycles, so 99995 virtual pages.
        return count * Math.max(1, MAX_VIRTUAL_COUNT / count);
    }

    /**
     * Hands ViewPager the virtual count and turns each position into a real one before delegating.
     * Page objects are the wrapped adapter's own, so isViewFromObject and getItemPosition pass
     * through untouched.
     */
    private class LoopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getVirtualCount(adapter.getCount());
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // One real page may be requested for several virtual positions as the pager moves
            // through cycles.
            return adapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, toReal(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return adapter.getItemPosition(object);
        }

        @Override
        public float getPageWidth(int position) {
            return adapter.getPageWidth(toReal(position));
        }
    }
}
