/*
 * Carries an API outcome, with an optional message, through onResult, and hands parsed data of
 * type S to onSuccess.
 */
package ca.lantarix.b2b.guard.base.response;

public interface ResponseCallback<S> {
    void onResult(boolean success, boolean hasMsg, String msg);

    void onSuccess(S data);
}
