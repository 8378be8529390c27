package com.lb.library.request;

import com.lb.library.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of live requests.
 */
public class RequestManager {

    private static final RequestManager INSTANCE = new RequestManager();

    private final List<Request> requests = new ArrayList<>();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    void add(Request request) {
        synchronized (requests) {
            requests.add(request);
        }
    }

    void remove(Request request) {
        synchronized (requests) {
            requests.remove(request);
        }
    }

    /** Visits a snapshot of the live requests and returns those the filter accepts. */
    public List<Request> traverse(ListUtil.Filter<Request> filter) {
        List<Request> snapshot;
        synchronized (requests) {
            snapshot = new ArrayList<>(requests);
        }
        List<Request> accepted = new ArrayList<>();
        for (Request request : snapshot) {
            if (filter.accept(request)) {
                accepted.add(request);
            }
        }
        return accepted;
    }
}
