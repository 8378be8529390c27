/*
 * Holds the list of languages it was given and returns that same reference.
 */
package subtitle.model;

import com.lb.country.Language;

import java.util.List;

public class LanguageList {
    private List<Language> languages;

    public LanguageList(List<Language> languages) {
        this.languages = languages;
    }

    public List<Language> getLanguages() {
        return this.languages;
    }
}
