package com.lb.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Null-safe helpers for lists, arrays, strings, objects and bit flags.
 */
public class ListUtil {

    public interface Filter<T> {
        boolean accept(T t);
    }

    public interface Mapper<S, R> {
        R map(S s);
    }

    public static int getSize(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int getSize(int[] array) {
        return array == null ? 0 : array.length;
    }

    public static boolean isInvalidIndex(List<?> list, int index) {
        return index < 0 || index >= getSize(list);
    }

    /** True when both lists hold equal elements in the same order (two nulls count as equal). */
    public static boolean isSame(List<?> list1, List<?> list2) {
        if (list1 == list2) {
            return true;
        }
        if (list1 == null || list2 == null || list1.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list1.size(); i++) {
            if (!isEqual(list1.get(i), list2.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Moves the elements of source that the filter accepts into target. */
    public static <T> void filter(Collection<T> source, Collection<T> target, Filter<? super T> filter) {
        if (source == null) {
            return;
        }
        Iterator<T> iterator = source.iterator();
        while (iterator.hasNext()) {
            T t = iterator.next();
            if (filter.accept(t)) {
                iterator.remove();
                if (target != null) {
                    target.add(t);
                }
            }
        }
    }

    /** Removes the elements the filter accepts; true if any was removed. */
    public static <T> boolean removeIf(Collection<T> collection, Filter<? super T> filter) {
        if (collection == null) {
            return false;
        }
        boolean removed = false;
        Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (filter.accept(iterator.next())) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    public static <S, R> List<R> map(Collection<S> collection, Mapper<? super S, R> mapper) {
        List<R> result = new ArrayList<>(getSize(collection));
        if (collection != null) {
            for (S s : collection) {
                result.add(mapper.map(s));
            }
        }
        return result;
    }

    /** A modifiable list holding the one element. */
    public static <T> List<T> asList(T t) {
        List<T> list = new ArrayList<>(1);
        list.add(t);
        return list;
    }

    public static int indexOf(int[] array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static int parseInt(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String s, float defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase(Locale.getDefault());
    }

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    public static int addFlag(int flags, int... toAdd) {
        for (int flag : toAdd) {
            flags |= flag;
        }
        return flags;
    }

    public static int removeFlag(int flags, int flag) {
        return flags & ~flag;
    }
}
