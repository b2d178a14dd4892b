package com.lidroid.mutils.network;

/**
 * The reply envelope every request is read into: status, msg, data (JSON text) and count.
 */
public abstract class MutilsBaseBean {
    /**
     * Implemented by the application's reply class, whose Class is given to MOKHttpUtils.
     */
    public abstract boolean isStatus();

    public abstract String getMsg();

    public abstract String getData();

    public abstract String getCount();
}
