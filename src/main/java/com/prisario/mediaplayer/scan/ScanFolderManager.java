/*
 * Holds the chosen folders in insertion order, without duplicates, behind one lock; getFolders
 * gives a copy, so a scan can walk the list while the settings screen changes it.
 */
package com.prisario.mediaplayer.scan;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The folders ticked on the scan settings screen. With none ticked, a scan covers every storage
 * volume.
 */
public class ScanFolderManager {

    private static final ScanFolderManager instance = new ScanFolderManager();

    /**
     * A LinkedHashSet keeps the order in which folders were added and ignores a second add of the
     * same path.
     */
    private final Set<String> folders = new LinkedHashSet<>();

    private ScanFolderManager() {
    }

    public static ScanFolderManager getInstance() {
        return instance;
    }

    public synchronized boolean contains(String path) {
        return folders.contains(path);
    }

    public synchronized void add(String path) {
        folders.add(path);
    }

    public synchronized void remove(String path) {
        folders.remove(path);
    }

    public synchronized List<String> getFolders() {
        return new ArrayList<>(folders);
    }
}
