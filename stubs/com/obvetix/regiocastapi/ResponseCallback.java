// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi;

import com.obvetix.regiocastapi.model.ApiError;

/** Answer of a content call; every method is called on the main thread. */
public interface ResponseCallback<T> {
    void onSuccess(T response, ApiError error);

    /** The server answered with an HTTP error status; message is its error message. */
    void onError(int status, String message);

    /** No answer (network error) or one that could not be read. */
    void onFailure(String message);
}
