/*
 * Turns the JVM's ISO 639 language list into Language objects keyed by the three-letter code and
 * named in the device language. getAllLanguages gives the full list sorted by name, while
 * getSelectedLanguages and saveSelectedLanguages read and write the choice as comma-separated
 * codes in PlayerPrefs. A saved code that no longer matches any language is dropped on reading.
 */
package com.prisario.mediaplayer.subtitle.download;

import android.text.TextUtils;

import com.lb.country.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import app.overlay.PlayerPrefs;

/**
 * Languages a subtitle search may ask for, by their ISO 639-2 codes as the subtitle server uses
 * them. The chosen ones are kept in the player preferences, the device language by default.
 */
public class SubtitleLanguages {

    public static List<Language> getAllLanguages() {
        Map<String, Language> languages = new LinkedHashMap<>();
        for (String code : Locale.getISOLanguages()) {
            Language language = toLanguage(new Locale(code));
            // Keeps the first Language met for each code, so a code reached from two locales
            // appears once.
            if (language != null && !languages.containsKey(language.getCode())) {
                languages.put(language.getCode(), language);
            }
        }
        List<Language> list = new ArrayList<>(languages.values());
        Collections.sort(list, new Comparator<Language>() {
            @Override
            public int compare(Language o1, Language o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        return list;
    }

    public static List<Language> getSelectedLanguages() {
        List<Language> selected = new ArrayList<>();
        String codes = PlayerPrefs.getInstance().getSubtitleLanguage();
        // Nothing saved yet means the device language. An empty saved string is not this case and
        // gives an empty list, since TextUtils.split returns no parts for it.
        if (codes == null) {
            Language language = toLanguage(Locale.getDefault());
            if (language != null) {
                selected.add(language);
            }
            return selected;
        }
        // For "eng,fra", each part is looked up in turn, keeping the saved order.
        for (String code : TextUtils.split(codes, ",")) {
            Language language = findLanguage(code);
            if (language != null) {
                selected.add(language);
            }
        }
        return selected;
    }

    public static void saveSelectedLanguages(List<Language> languages) {
        List<String> codes = new ArrayList<>();
        for (Language language : languages) {
            codes.add(language.getCode());
        }
        PlayerPrefs.getInstance().setSubtitleLanguage(TextUtils.join(",", codes));
    }

    private static Language findLanguage(String code) {
        // Searches the whole locale list for each code, building a Language per entry until one
        // matches.
        for (String iso : Locale.getISOLanguages()) {
            Language language = toLanguage(new Locale(iso));
            if (language != null && language.getCode().equals(code)) {
                return language;
            }
        }
        return null;
    }

    private static Language toLanguage(Locale locale) {
        try {
            String code = locale.getISO3Language();
            String name = locale.getDisplayLanguage();
            // A locale lacking either a code or a name yields null, and callers skip it;
            // getISO3Language throws MissingResourceException when no three-letter code exists.
            return TextUtils.isEmpty(code) || TextUtils.isEmpty(name) ? null : new Language(code, name);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
