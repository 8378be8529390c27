package com.lb.library.image.queue;

/**
 * Blocking deque that inserts at the head, so the newest element is taken first.
 */
public class LIFOLinkedBlockingDeque<E> extends LinkedBlockingDeque<E> {

    @Override
    public boolean offer(E e) {
        return offerFirst(e);
    }

    @Override
    public boolean add(E e) {
        addFirst(e);
        return true;
    }

    @Override
    public void put(E e) throws InterruptedException {
        putFirst(e);
    }
}
