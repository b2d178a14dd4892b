package com.lidroid.mutils.network;

import android.widget.Toast;

import com.lidroid.mutils.MUtils;
import com.lidroid.mutils.utils.Utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * A request's callbacks, all on the main thread. T comes from the anonymous subclass's type
 * argument: a String gets the raw reply, another type the reply's data as one object or a list.
 */
public abstract class HttpBack<T> {

    public void onSuccess(T t) {
    }

    public void onSuccess(List<T> list) {
    }

    public void onString(String result) {
    }

    /**
     * Shows the message.
     */
    public void onFailure(String tag, String msg) {
        // A Toast needs a context, so nothing is shown until MUtils.getPath has given the
        // application.
        if (msg != null && MUtils.getMUtils().getApplication() != null)
            Toast.makeText(MUtils.getMUtils().getApplication(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * All requests are over: the shared progress dialog closes.
     */
    public void onHttpOver() {
        Utils.getUtils().dismissDialog();
    }

    /**
     * This request is over; the list holds the urls still in flight.
     */
    public void onHttpOver(List<String> list) {
    }

    @SuppressWarnings("unchecked")
    public Class<T> getTClass() {
        Type type = getClass().getGenericSuperclass();
        // Walks up through non-generic superclasses until it finds a parameterized one. For
        // example, new HttpBack<User>() {} gives User.
        while (type instanceof Class && type != Object.class)
            type = ((Class<?>) type).getGenericSuperclass();
        // A subclass written without a type argument yields Object.class.
        if (!(type instanceof ParameterizedType))
            return (Class<T>) Object.class;
        Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
        // For an argument such as List<X>, the raw class List is returned.
        if (argument instanceof ParameterizedType)
            argument = ((ParameterizedType) argument).getRawType();
        return (Class<T>) argument;
    }

    /**
     * A new instance of T, or null when it has no public no-argument constructor.
     */
    public T newInst() {
        try {
            return getTClass().newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
