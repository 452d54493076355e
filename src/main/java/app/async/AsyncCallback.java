/*
 * Receives an asynchronous outcome: either the failure thrown or the success value.
 */
package app.async;

public interface AsyncCallback {
    void onFailure(Throwable throwable);

    void onSuccess(Object value);
}
