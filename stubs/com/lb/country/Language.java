package com.lb.country;

import android.text.TextUtils;

/**
 * Stand-in for com.lb.country.Language: a language code (ISO 639) with its display name.
 */
public class Language {

    private final String code;
    private final String name;

    public Language(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Language && TextUtils.equals(code, ((Language) o).code);
    }

    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : 0;
    }
}
