package com.prisario.appwall.gift.filter;

import java.util.List;

/**
 * Stand-in for the app wall's gift filter: picks one gift from the list, or null.
 */
public interface GiftFilter<T> {

    T filter(List<T> list);
}
