/*
 * Options for getInboxInApp; useCache starts false, so a fresh fetch is made unless it is set.
 */
package ly.warp.sdk.io.request;

public class WarplyInboxRequest {
    private boolean mUseCache;

    public WarplyInboxRequest setUseCache(boolean useCache) {
        mUseCache = useCache;
        return this;
    }

    public boolean getUseCache() {
        return mUseCache;
    }
}
