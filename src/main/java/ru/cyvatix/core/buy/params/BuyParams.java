/*
 * Carries the values a buy request needs and builds its marker argument.
 * getUrlEncodedMarkerWithSource reads the marker from SearchParams, so setupMarker must already
 * have run on that object, or the result starts with the text null.
 */
package ru.cyvatix.core.buy.params;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ru.cyvatix.core.search.params.SearchParams;

/**
 * The chosen terms of a found ticket: the search id, the order url id of the terms, where the
 * click came from and the unique value of the click.
 */
public class BuyParams {
    /**
     * Only handed out through getContext; nothing in this class reads it.
     */
    private final Context context;
    private final String searchId;
    private final String orderUrl;
    private final String source;
    private final String unique;

    public BuyParams(Context context, String searchId, String orderUrl, String source, String unique) {
        this.context = context;
        this.searchId = searchId;
        this.orderUrl = orderUrl;
        this.source = source;
        this.unique = unique;
    }

    public Context getContext() {
        return context;
    }

    public String getSearchId() {
        return searchId;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public String getUnique() {
        return unique;
    }

    /**
     * The search's marker joined with the click's source by '.', URL-encoded.
     */
    public String getUrlEncodedMarkerWithSource(SearchParams searchParams) {
        try {
            // Example: marker direct and source example give direct.example. URLEncoder leaves
            // letters, digits, '.', '-', '*' and '_' as they are and turns spaces into '+'.
            return URLEncoder.encode(searchParams.getMarker() + "." + source, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch only satisfies the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
