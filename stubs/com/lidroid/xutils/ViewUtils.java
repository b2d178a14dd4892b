/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no reachable registry serves: view injection.
 * inject sets an activity's @ContentView layout, fills its @ViewInject fields and binds its
 * @OnClick methods, private ones included, over the handler's class and its own superclasses
 * (a subclass's binding wins).
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.ViewFinder;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;

public class ViewUtils {

    public static void inject(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null)
            activity.setContentView(contentView.value());
        injectObject(activity, new ViewFinder(activity));
    }

    public static void inject(Object handler, View view) {
        injectObject(handler, new ViewFinder(view));
    }

    public static void inject(Object handler, Activity activity) {
        injectObject(handler, new ViewFinder(activity));
    }

    private static void injectObject(final Object handler, ViewFinder finder) {
        LinkedList<Class<?>> types = new LinkedList<Class<?>>();
        for (Class<?> type = handler.getClass(); type != null && !isFramework(type); type = type.getSuperclass())
            types.addFirst(type);
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null)
                    continue;
                View view = finder.findViewById(inject.value());
                if (view == null)
                    continue;
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (final Method method : type.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null)
                    continue;
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = finder.findViewById(id);
                    if (view == null)
                        continue;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(handler, v);
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(e);
                            } catch (InvocationTargetException e) {
                                Throwable cause = e.getCause();
                                if (cause instanceof RuntimeException)
                                    throw (RuntimeException) cause;
                                throw new IllegalStateException(cause);
                            }
                        }
                    });
                }
            }
        }
    }

    private static boolean isFramework(Class<?> type) {
        String name = type.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }
}
