/*
 * Looks up an advertising id for a context, with a timeout. The static getAdvertisingIdInfo builds
 * a client, asks it for an Info, and calls finish afterwards even if getInfo throws. As written,
 * getInfo returns null, so callers get null. Info is an immutable pair of the id string and the
 * limit-tracking flag.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClients {
    private static boolean skipGMSVersionCheck;
    private final Context mContext;
    /**
     * Timeout in milliseconds; the one-argument constructor sets 30000 and the static helper
     * passes -1.
     */
    final long timeoutInMillis;

    static {
        AdvertisingIdClients.skipGMSVersionCheck = false;
    }

    public AdvertisingIdClients(final Context mContext) {
        this(mContext, 30000L);
    }

    public AdvertisingIdClients(final Context mContext, final long timeoutInMillis) {
        this.mContext = mContext;
        this.timeoutInMillis = timeoutInMillis;
    }

    public static Info getAdvertisingIdInfo(final Context context) {
        final AdvertisingIdClients advertisingIdClients = new AdvertisingIdClients(context, -1L);
        try {
            return advertisingIdClients.getInfo();
        } finally {
            advertisingIdClients.finish();
        }
    }

    public static void setShouldSkipGmsCoreVersionCheck(final boolean skipGMSVersionCheck) {
        AdvertisingIdClients.skipGMSVersionCheck = skipGMSVersionCheck;
    }

    public void finish() {
    }

    public Info getInfo() {
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        // finish runs before the superclass finalizer when the collector finalizes a client.
        this.finish();
        super.finalize();
    }

    public static final class Info {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        public Info(final String advertisingId, final boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return this.advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return this.limitAdTrackingEnabled;
        }

        @Override
        public String toString() {
            // For example, id "abc" with the flag true gives "{abc}true".
            return "{" + this.advertisingId + "}" + this.limitAdTrackingEnabled;
        }
    }
}
