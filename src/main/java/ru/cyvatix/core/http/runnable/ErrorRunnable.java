/*
 * Wraps a search error so it can be posted to another thread and delivered there to the listener's
 * onError. A null listener makes run do nothing. The short constructor fills in BaseAsyncLoader's
 * unknown response code and an empty search id.
 */
package ru.cyvatix.core.http.runnable;

import ru.cyvatix.core.http.api.BaseAsyncLoader;
import ru.cyvatix.core.search.searching.CyvatixInnerSearchListener;

public class ErrorRunnable implements Runnable {
    private final int errorCode;
    private final int httpErrorCode;
    private final String searchId;
    private final CyvatixInnerSearchListener listener;

    public ErrorRunnable(int errorCode, CyvatixInnerSearchListener listener) {
        this(errorCode, BaseAsyncLoader.RESPONSE_CODE_UNKNOWN, "", listener);
    }

    public ErrorRunnable(int errorCode, int httpErrorCode, String searchId, CyvatixInnerSearchListener listener) {
        this.errorCode = errorCode;
        this.httpErrorCode = httpErrorCode;
        this.searchId = searchId;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A null listener is allowed; the error is then dropped without any call.
        if (listener != null) {
            listener.onError(errorCode, httpErrorCode, searchId);
        }
    }
}
