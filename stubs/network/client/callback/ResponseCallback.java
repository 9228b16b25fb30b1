// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package network.client.callback;

import com.obvetix.regiocastapi.model.ApiError;

/** The library's callback with onResponse for onSuccess. */
public interface ResponseCallback<T> extends com.obvetix.regiocastapi.ResponseCallback<T> {
    void onResponse(T response, ApiError error);

    @Override
    default void onSuccess(T response, ApiError error) {
        onResponse(response, error);
    }
}
