/*
 * Static map for handing objects between components by key; with remove true the value is taken
 * out, so it can be read only once.
 */
package com.prisario.videoplayer.mode.music;

import java.util.HashMap;
import java.util.Map;

/**
 * 临时存放数据的表
 */
public class IntentData {

    private static final Map<String, Object> TEMP_DATA = new HashMap<String, Object>();

    public static void addIntentData(String key, Object obj) {
        TEMP_DATA.put(key, obj);
    }

    public static Object getIntentData(String key, boolean remove) {
        return remove ? TEMP_DATA.remove(key) : TEMP_DATA.get(key);
    }

}
