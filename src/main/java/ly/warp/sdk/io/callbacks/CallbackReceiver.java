/*
 * Result hook for the SDK's async calls; Warply passes onFailure an HTTP status, or -1.
 */
package ly.warp.sdk.io.callbacks;

public interface CallbackReceiver<T> {
    void onSuccess(T result);

    void onFailure(int errorCode);
}
