package com.lb.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * File names and paths, file creation and deletion, and the storage volumes with their mount
 * changes.
 */
public class FileUtil {

    public interface StorageListener {
        void onStorageChanged();
    }

    private static final List<StorageListener> storageListeners = new CopyOnWriteArrayList<>();
    private static BroadcastReceiver storageReceiver;

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Creates the file, or the directory if the path ends with a separator, with its parent
     * directories; an existing file is first deleted when replace is true.
     */
    public static boolean createFile(String path, boolean replace) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (path.endsWith(File.separator)) {
            return file.isDirectory() || file.mkdirs();
        }
        if (file.exists()) {
            if (!replace) {
                return true;
            }
            delete(file);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes the file, or the directory with everything in it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static String getFileName(String path) {
        return getFileName(path, true);
    }

    public static String getFileName(String path, boolean withExtension) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf(File.separatorChar) + 1);
        if (!withExtension) {
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
        }
        return name;
    }

    public static String getNameWithoutExtension(String path) {
        return getFileName(path, false);
    }

    /** The extension of the file name, with or without its dot; "" if there is none. */
    public static String getExtension(String path, boolean withDot) {
        String name = getFileName(path, true);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    public static String getParentPath(String path) {
        return path == null ? null : new File(path).getParent();
    }

    public static String getParentName(String path) {
        String parent = getParentPath(path);
        return parent == null ? null : new File(parent).getName();
    }

    /** The path with the text put between the file name and its extension. */
    public static String appendToName(String path, String text) {
        String extension = getExtension(path, true);
        return path.substring(0, path.length() - extension.length()) + text + extension;
    }

    /** path + extension, or path(1) + extension, path(2) + extension... whichever does not exist yet. */
    public static String getUniquePath(String path, String extension) {
        String candidate = path + extension;
        for (int i = 1; new File(candidate).exists(); i++) {
            candidate = path + "(" + i + ")" + extension;
        }
        return candidate;
    }

    /** The path with duplicate separators removed. */
    public static String normalizePath(String path) {
        return path == null ? null : path.replaceAll("/{2,}", "/");
    }

    /**
     * The folder of the file relative to the storage volume that holds it, ending with a
     * separator (as MediaStore's RELATIVE_PATH); the given path itself if it lies on no known
     * volume.
     */
    public static String getRelativePath(String path) {
        Context context = ApplicationHolder.getInstance().getContext();
        if (path == null || context == null) {
            return path;
        }
        for (String root : getStoragePaths(context)) {
            String prefix = root.endsWith(File.separator) ? root : root + File.separator;
            if (path.startsWith(prefix)) {
                String parent = getParentPath(path);
                if (parent == null || parent.length() < prefix.length()) {
                    return path;
                }
                return parent.substring(prefix.length()) + File.separator;
            }
        }
        return path;
    }

    /** Root paths of the mounted storage volumes, the primary one first. */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                String root = index > 0 ? path.substring(0, index) : path;
                if (!paths.contains(root)) {
                    paths.add(root);
                }
            }
        }
        if (paths.isEmpty()) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return paths;
    }

    /** Tells the listener of every storage volume mounted, unmounted or removed. */
    public static synchronized void addStorageListener(StorageListener listener) {
        if (listener == null || storageListeners.contains(listener)) {
            return;
        }
        storageListeners.add(listener);
        Context context = ApplicationHolder.getInstance().getContext();
        if (storageReceiver == null && context != null) {
            storageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    for (StorageListener l : storageListeners) {
                        l.onStorageChanged();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addDataScheme("file");
            context.registerReceiver(storageReceiver, filter);
        }
    }

    public static synchronized void removeStorageListener(StorageListener listener) {
        storageListeners.remove(listener);
        Context context = ApplicationHolder.getInstance().getContext();
        if (storageListeners.isEmpty() && storageReceiver != null && context != null) {
            context.unregisterReceiver(storageReceiver);
            storageReceiver = null;
        }
    }
}
