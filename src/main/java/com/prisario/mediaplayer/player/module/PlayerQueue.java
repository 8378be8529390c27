/*
 * A generic play queue that keeps a list, a cursor, a PlayMode and a count of items inserted after
 * the current one without being played. Each change returns a QueueResult. Its first flag mostly
 * reports that the current item or position changed, and its second that the list contents
 * changed. insertNext and insertAllNext raise the counter, so moveToNext steps through those items
 * in order before deferring to the play mode. moveToPrevious, removals, swaps, setCursor and
 * clearing all reset the counter. setCursor and replaceAllAt accept any index; an out-of-range
 * cursor is reset to 0 the next time current or getCursor reads it.
 */
package com.prisario.mediaplayer.player.module;

import android.util.Log;

import app.playmode.PlayMode;
import com.lb.library.ListUtil;
import com.lb.library.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 播放队列数据结构，负责维护音频队列的数据、游标以及相关操作。
 *
 * @param <T> 队列中的元素类型
 */
public class PlayerQueue<T> {

    // 播放队列数据
    private final List<T> items = new ArrayList<>();

    // 当前播放游标
    private int cursor;

    // 播放模式引用
    private PlayMode playMode;

    // 使用原子计数器保证线程安全，维护插队次数
    private final SkipCounter skipCounter;

    public PlayerQueue(PlayMode playMode) {
        this.playMode = playMode;
        this.skipCounter = new SkipCounter();
    }

    /**
     * 将元素添加到队尾，并可选择是否立即移动游标到新增元素
     *
     * @param setCursor 是否将游标指向新增元素
     */
    public QueueResult add(T item, boolean setCursor) {
        // The new item's index is the old size, so the cursor lands on it after the append.
        if (setCursor) {
            int newCursorPos = size();
            items.add(item);
            cursor = newCursorPos;
            return QueueResult.of(true, true);
        } else {
            // Without moving the cursor, the first flag is true only when the queue was empty,
            // because the added item then becomes the current one.
            boolean old = items.isEmpty();
            items.add(item);
            return QueueResult.of(old, true);
        }
    }

    /**
     * 批量添加元素到队尾，并可选择是否立即移动游标到第一个新增元素
     *
     * @param setCursor 是否将游标指向第一个新增元素
     */
    public QueueResult addAll(List<T> newItems, boolean setCursor) {
        // A null or empty list returns a result whose succeed flag is true but whose two change
        // flags are false; EMPTY, by contrast, has succeed false.
        if (newItems == null || newItems.isEmpty()) {
            return QueueResult.of(false, false);
        }

        if (setCursor) {
            int newCursorPos = size();
            items.addAll(newItems);
            cursor = newCursorPos;
            return QueueResult.of(true, true);
        } else {
            boolean old = items.isEmpty();
            items.addAll(newItems);
            return QueueResult.of(old, true);
        }
    }

    /**
     * 在当前游标之后插入一个元素，可选择是否立即播放
     *
     * @param playNow 是否立即移动游标到插入元素
     */
    public QueueResult insertNext(T item, boolean playNow) {
        // Into an empty queue the item is simply added; the skip counter is not raised and the
        // cursor is clamped on the next read.
        if (items.isEmpty()) {
            items.add(item);
            return QueueResult.of(true, true);
        }

        clampCursor();
        if (cursor == count() - 1) {
            items.add(item);
        } else {
            items.add(cursor + 1, item);
        }

        // With playNow the cursor moves onto the inserted item. Otherwise the counter is raised so
        // the next moveToNext plays it in order: for [A,B,C] with the cursor at 0, inserting X
        // gives [A,X,B,C], and moveToNext(false) then moves to X and sets the counter back to 0.
        if (playNow) {
            cursor++;
        } else {
            skipCounter.increment();
        }
        return QueueResult.of(false, true);
    }

    /**
     * 在当前游标之后插入多个元素，可选择是否立即播放第一个插入元素
     *
     * @param playNow 是否立即移动游标到第一个插入元素
     */
    public QueueResult insertAllNext(List<T> newItems, boolean playNow) {
        // Into an empty queue all items are added without raising the counter or moving the
        // cursor.
        if (items.isEmpty()) {
            items.addAll(newItems);
            return QueueResult.of(true, true);
        }

        clampCursor();
        if (cursor == count() - 1) {
            items.addAll(newItems);
        } else {
            items.addAll(cursor + 1, newItems);
        }

        if (playNow) {
            // The cursor moves only onto the first of the inserted items; otherwise the counter
            // is raised once per inserted item.
            cursor++;
        } else {
            // Inserting three items without playing raises the counter to 3, so the next three
            // qualifying moveToNext calls step forward by one each.
            for (int k = 0; k < newItems.size(); k++) {
                skipCounter.increment();
            }
        }
        return QueueResult.of(false, true);
    }

    /**
     * 只保留指定的元素，其他元素都被移除
     */
    public QueueResult retainAll(List<T> items) {
        // Keeps only elements found in the given list, matched with HashSet equals and hashCode.
        // If the current item survives at a new index the cursor follows it and the first flag
        // stays false. If it was removed, the cursor becomes 0 and the first flag is true. For
        // [A,B,C] with the cursor on C, retaining [C] moves the cursor to 0 with the flag false.
        if (items == null) {
            return QueueResult.EMPTY;
        }
        // The current item is captured before removal so its new index can be found afterwards.
        T t = current();
        HashSet<T> set = new HashSet<>(items);
        int old = this.items.size();
        ListUtil.removeIf(this.items, new ListUtil.Filter<T>() {
            @Override
            public boolean accept(T object) {
                return !set.contains(object);
            }
        });
        int newSize = this.items.size();
        boolean queueChanged = old != newSize;
        boolean cursorChanged = false;
        if (queueChanged) {
            int idx = this.items.indexOf(t);
            if (cursor != idx) {
                cursor = idx;
                if (idx == -1) {
                    cursor = 0;
                    cursorChanged = true;
                }
            }
        }
        return QueueResult.of(cursorChanged, queueChanged);
    }

    //======================= =常用 =================================================================================//

    /**
     * 清空整个队列
     */
    public QueueResult clear() {
        if (items.isEmpty()) {
            return QueueResult.EMPTY;
        }
        clearAll();
        return QueueResult.of(true, true);
    }

    /**
     * 获取当前播放模式
     */
    public PlayMode getPlayMode() {
        return playMode;
    }

    /**
     * 获取游标指向的当前元素，如果队列为空则返回 null
     */
    public T current() {
        if (items.isEmpty()) {
            return null;
        }
        // Reading the current item can reset an out-of-range cursor to 0 as a side effect.
        clampCursor(); // 确保游标合法
        return items.get(cursor);
    }

    /**
     * 获取游标当前位置
     */
    public int getCursor() {
        if (items.isEmpty()) {
            return 0;
        }
        clampCursor();
        return cursor;
    }

    /**
     * 获取播放队列
     */
    public List<T> getItems() {
        // Returns the live list; changes made through it bypass the cursor and skip counter
        // bookkeeping.
        return items;
    }

    /**
     * 获取队列当前大小
     */
    public int size() {
        return items.size();
    }

    //======================= =切换 =================================================================================//

    /**
     * 将游标移动到下一个元素，支持循环播放或播放模式下的取下一个
     * 消耗插队次数
     */
    public QueueResult moveToNext(boolean checkLoop) {
        if (Logger.DEBUG) {
            Log.e("AudioPlayerQueue", "moveToNext oldCursor->" + cursor);
            Log.e("AudioPlayerQueue", "moveToNext useMode->" + checkLoop);
        }
        if (items.isEmpty()) {
            return QueueResult.EMPTY;
        }
        int index;
        // The skip counter is used when it is positive and either the mode check is off or the
        // repeat mode is not 0; it steps to cursor + 1, wrapping at the end. Otherwise the play
        // mode picks the next index, and -1 means there is none. In random mode a -1 result is
        // passed to playMode.current, which may still move the cursor even though EMPTY is
        // returned.
        if (skipCounter.hasRemaining() && (!checkLoop || playMode.getRepeatMode() != 0)) {
            index = (cursor + 1) % items.size();
            skipCounter.decrement();
        } else if (!checkLoop) {
            index = playMode.forceNext(cursor, items.size());
        } else {
            index = playMode.next(cursor, items.size());
        }
        boolean movedToNext = index != -1;
        if (!movedToNext && playMode.isRandom()) {
            index = playMode.current(index, items.size());
        }

        if (index != -1) {
            cursor = index;
        }
        clampCursor();
        return movedToNext ? QueueResult.of(true, false) : QueueResult.EMPTY;
    }

    /**
     * 将游标移动到前一个元素，支持播放模式下的取前一个
     * 重置插队次数
     */
    public QueueResult moveToPrevious() {
        if (items.isEmpty()) {
            return QueueResult.EMPTY;
        }
        skipCounter.reset();

        // In random mode the play mode picks the previous index; otherwise the cursor wraps, so
        // with three items, moving back from 0 goes to 2.
        if (playMode.isRandom()) {
            cursor = playMode.previous(cursor, items.size());
        } else if (--cursor < 0) {
            cursor = items.size() - 1;
        }
        clampCursor();
        return QueueResult.of(true, false);
    }

    //=============================== 移除 =================================================//

    public QueueResult removeAt(final int index) {
        // The predicate's index is the element's position in the list before any removal, because
        // removeIf counts every visited element.
        return this.removeIf(new ItemPredicate<T>() {
            @Override
            public boolean test(T object, int index1) {
                return index == index1;
            }
        });
    }

    /**
     * 根据条件移除所有符合条件的元素，动态调整游标
     * 重置插队次数
     */
    public QueueResult removeIf(ItemPredicate<T> condition) {
        if (condition == null || items.isEmpty()) {
            return QueueResult.EMPTY;
        }

        // 清空插队信息
        skipCounter.reset();

        int i = 0;
        int originalCursor = cursor;
        boolean cursorChanged = false;
        boolean queueChanged = false;
        Iterator<T> iterator = items.iterator();
        while (iterator.hasNext()) {
            T current = iterator.next();
            // Null elements are never passed to the predicate and are never removed.
            if (current != null && condition.test(current, i)) {
                iterator.remove();
                // Removing an element before the cursor shifts the cursor back by one to stay on
                // the same item. Removing the current item keeps the cursor value, so it points at
                // the following item, or at 0 if it was last. For [A,B,C,D] with the cursor at 2,
                // removing B leaves the cursor at 1, still on C.
                if (i <= originalCursor) {
                    if (i != originalCursor) {
                        cursor--;
                    }
                    clampCursor();
                    cursorChanged = true;
                }
                queueChanged = true;
            }
            i++;
        }
        // The first flag is also true when the queue ends up empty.
        return QueueResult.of(cursorChanged || items.isEmpty(), queueChanged);
    }

    /**
     * 移除与指定元素匹配的所有元素，动态调整游标
     */
    public QueueResult removeAll(final List<T> items) {
        return this.removeIf(new ItemPredicate<T>() {
            @Override
            public boolean test(T t, int i) {
                // Matches with List.contains, so equals decides which elements are removed.
                return items.contains(t);
            }
        });
    }


    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    /**
     * 设置当前游标，并重置播放模式
     * 重置插队次数
     */
    public QueueResult setCursor(int index) {
        // The index is not range-checked; an invalid value becomes 0 at the next current or
        // getCursor call.
        skipCounter.reset();
        playMode.reset();
        this.cursor = index;
        return QueueResult.of(true, false);
    }

    /**
     * 用新元素集合替换整个队列
     */
    public QueueResult replaceAll(List<T> items) {
        // Compared before clearAll empties the list; the first flag is always true because
        // clearAll resets the cursor and the play mode.
        boolean queueChanged = !ListUtil.isSame(this.items, items);
        clearAll();
        this.addAll(items, false);
        return QueueResult.of(true, queueChanged);
    }

    /**
     * 用新元素集合替换整个队列，并设置初始游标位置
     * 重置插队次数和播放模式
     */
    public QueueResult replaceAllAt(List<T> items, int index) {
        QueueResult result = this.replaceAll(items);
        // Overrides the cursor of 0 set by clearAll; the index is not checked here either.
        this.cursor = index;
        return result;
    }

    /**
     * 获取队列大小
     */
    public int count() {
        return items.size();
    }

    //=============================工具 =================================================//

    /**
     * 将队列中的两个元素进行交换，并调整游标以保持对原元素的跟随
     */
    public QueueResult swap(int fromIndex, int toIndex) {
        // Equal or out-of-range indices return EMPTY. Otherwise the cursor follows whichever of
        // the two elements it was on, and the skip counter is reset.
        if (fromIndex != toIndex
                && !ListUtil.isInvalidIndex(items, fromIndex)
                && !ListUtil.isInvalidIndex(items, toIndex)) {
            Collections.swap(items, fromIndex, toIndex);
            skipCounter.reset();
            if (cursor == fromIndex) {
                cursor = toIndex;
            } else if (cursor == toIndex) {
                cursor = fromIndex;
            }
            return QueueResult.of(false, false);
        }
        return QueueResult.EMPTY;
    }

    /**
     * 遍历队列中与指定元素匹配的所有索引，并执行回调操作
     */
    public QueueResult forEachEqual(T item, ItemPairAction<T> action) {
        if (item == null || items.isEmpty()) {
            return QueueResult.EMPTY;
        }

        List<Integer> matchedIndices = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Matches with item.equals and calls the action once per match with the queue element
            // and the given item; the second flag means a match was found, not that anything was
            // modified.
            if (item.equals(items.get(i))) {
                matchedIndices.add(i);
            }
        }

        clampCursor();
        // 检查当前游标是否刚好匹配
        boolean cursorChanged = matchedIndices.contains(cursor);

        boolean queueChanged = !matchedIndices.isEmpty();
        for (int matchedIndex : matchedIndices) {
            action.accept(items.get(matchedIndex), item);
        }

        return QueueResult.of(cursorChanged, queueChanged);
    }


    /**
     * 遍历队列，对每个元素应用匹配规则
     */
    public QueueResult forEachMatch(List<T> match, ItemPairAction<T> action) {
        if (match == null || match.isEmpty() || items.isEmpty()) {
            return QueueResult.EMPTY;
        }

        // Reading the current item here can also clamp the cursor; the first flag reports whether
        // the current element is in the match list.
        T t = current();
        boolean cursorChanged = t != null && match.contains(t);

        // 遍历播放队列，逐一比较并执行操作
        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < match.size(); j++) {
                if (ListUtil.isEqual(match.get(j), items.get(i))) {
                    action.accept(items.get(i), match.get(j));
                }
            }
        }
        return QueueResult.of(cursorChanged, false);
    }

    /**
     * 插队计数器，使用原子操作保证线程安全
     */
    private static class SkipCounter {
        private final AtomicInteger counter = new AtomicInteger(0);

        public void increment() {
            counter.incrementAndGet();
        }

        // 判断是否还有待执行的"跳过"操作
        public boolean hasRemaining() {
            return counter.get() > 0;
        }

        public void decrement() {
            counter.decrementAndGet();
        }

        public void reset() {
            counter.set(0);
        }
    }

    /**
     * 游标越界时重置为 0
     */
    private void clampCursor() {
        // Any out-of-range value goes to 0, not to the nearest end: with three items, a cursor of
        // 5 becomes 0.
        if (cursor < 0 || cursor >= items.size()) {
            cursor = 0;
        }
    }

    /**
     * 清空所有数据和模式
     */
    private void clearAll() {
        skipCounter.reset();
        items.clear();
        cursor = 0;
        // Clearing also resets the play mode, not only the list, cursor and counter.
        playMode.reset();
    }

    /**
     * 封装队列操作的执行结果
     */
    public static class QueueResult {
        /**
         * A shared instance with succeed false and both flags false; its fields are set only
         * inside of, so it never changes.
         */
        public static final QueueResult EMPTY = new QueueResult();
        private boolean succeed;
        private boolean dataChanged;
        private boolean queueChanged; // 表示当前队列本身是否发生了变化

        public static QueueResult of(boolean dataChanged, boolean queueChanged) {
            QueueResult result = new QueueResult();
            result.succeed = true;
            result.dataChanged = dataChanged;
            result.queueChanged = queueChanged;
            return result;
        }

        public boolean isDataChanged() {
            return dataChanged;
        }

        public boolean isQueueChanged() {
            return queueChanged;
        }

        public boolean isSucceed() {
            return succeed;
        }

        @Override
        public String toString() {
            return "QueueResult{" +
                    "succeed=" + succeed +
                    ", dataChanged=" + dataChanged +
                    ", queueChanged=" + queueChanged +
                    '}';
        }
    }

    /**
     * 定义用于判断元素是否符合特定条件的函数接口
     */
    public interface ItemPredicate<T> {
        boolean test(T item, int index);
    }

    /**
     * 定义用于处理队列中匹配元素的函数接口
     */
    public interface ItemPairAction<T> {
        void accept(T queueItem, T targetItem);
    }
}
