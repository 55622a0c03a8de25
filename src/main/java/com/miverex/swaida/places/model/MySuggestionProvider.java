/*
 * Serves saved recent searches as suggestions. The constructor passes the base class this
 * authority and a mode that stores each query with a second line.
 */
package com.miverex.swaida.places.model;

import android.content.SearchRecentSuggestionsProvider;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY
            = "com.miverex.swaida.places.model.MySuggestionProvider";

    public final static int MODE = DATABASE_MODE_QUERIES |
        DATABASE_MODE_2LINES ;


    public MySuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

}
