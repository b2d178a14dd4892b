package com.lidroid.mutils.utils;

/**
 * Whether the library's timed and image work may run; on unless switched off.
 */
public class LimitConfig {
    private static LimitConfig limitConfig;
    /**
     * Starts true, and only setLimit(false) turns it off. The flag is process-wide through the
     * shared instance.
     */
    private boolean limit = true;

    public static LimitConfig getLimitConfig() {
        if (limitConfig == null)
            limitConfig = new LimitConfig();
        return limitConfig;
    }

    public boolean isLimit() {
        return limit;
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }
}
