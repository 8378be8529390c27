package com.lb.library.image.queue;

/**
 * Blocking deque taking elements in insertion order.
 */
public class LinkedBlockingDeque<E> extends java.util.concurrent.LinkedBlockingDeque<E> {
}
