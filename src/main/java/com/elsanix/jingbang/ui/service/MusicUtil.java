/*
 * Starts the playback service, binds to it, and keeps its interface in the shared static sService
 * so that every screen reaches the same proxy. bindToService wraps the caller's connection in a
 * ServiceBinder. That wrapper sets sService before it forwards a connect, and clears it after it
 * forwards a disconnect. unbindFromService marks the wrapper unbound before it unbinds, so any
 * later callback is dropped and cannot overwrite sService or reach a caller that has let go.
 */
package com.elsanix.jingbang.ui.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elsanix.jingbang.IMediaPlaybackService;

/**
 * 播放服务的绑定工具。sService 是播放服务的代理，绑定成功后设置，供各页面共用；
 * 页面解绑后服务仍在运行（已 startService），所以 sService 保持有效，直到服务真正断开或销毁。
 */
public class MusicUtil {
    public static IMediaPlaybackService sService = null;

    /**
     * 一次绑定的凭证，交给 unbindFromService 解绑。
     */
    public static class ServiceToken {
        private Context mContext;
        private ServiceBinder mBinder;

        ServiceToken(Context context, ServiceBinder binder) {
            mContext = context;
            mBinder = binder;
        }
    }

    /**
     * 启动并绑定播放服务。连接成功时先设置 sService，再回调调用者的 callback。
     *
     * @return 绑定凭证，绑定失败时为 null
     */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        // Starting the service before binding keeps it running after the last unbind, which is why
        // sService can outlive any one screen's binding.
        context.startService(new Intent(context, MediaPlaybackService.class));
        ServiceBinder binder = new ServiceBinder(callback);
        if (context.bindService(new Intent(context, MediaPlaybackService.class), binder, Context.BIND_AUTO_CREATE)) {
            return new ServiceToken(context, binder);
        }
        return null;
    }

    /**
     * 解绑。服务由 startService 启动，解绑不会结束它，sService 不置空。
     */
    public static void unbindFromService(ServiceToken token) {
        // A token works once: the end of this method nulls mContext, so a second call with the
        // same token returns here.
        if (token == null || token.mContext == null) {
            return;
        }
        // 解绑后不再转发这个连接的回调（真机上解绑后也不会再有回调）
        token.mBinder.mUnbound = true;
        try {
            token.mContext.unbindService(token.mBinder);
        } catch (IllegalArgumentException e) {
            // 已经解绑过
            e.printStackTrace();
        }
        token.mContext = null;
        token.mBinder = null;
    }

    private static class ServiceBinder implements ServiceConnection {
        private ServiceConnection mCallback;
        /**
         * Set only by unbindFromService; once true, both callbacks return without touching
         * sService or the caller's callback.
         */
        private boolean mUnbound;

        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (mUnbound) {
                return;
            }
            // Assigned before the caller's callback runs, so that callback can already use
            // sService.
            sService = IMediaPlaybackService.Stub.asInterface(service);
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (mUnbound) {
                return;
            }
            // The caller is told while sService still holds the old proxy; it is cleared only
            // afterwards.
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            // 服务所在进程已结束
            sService = null;
        }
    }
}
