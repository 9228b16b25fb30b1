// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package api.client.callback;

public interface ResponseCallback<T> extends com.obvetix.regiocastapi.ResponseCallback<T> {
}
