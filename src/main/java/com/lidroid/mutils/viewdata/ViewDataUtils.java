/*
 * Copies values from an object's annotated fields into views. Each public inject overload wraps
 * the Activity or View in a ViewFinder and passes at most one image loader, a BitmapUtils or
 * DisplayImageOptions, to injectObject. That method reads each annotated field through its getter.
 * An OnTextData field sets a TextView's text from the getter's toString. An OnImageData field
 * loads the getter's string into an ImageView, but only when an image loader was given.
 */
package com.lidroid.mutils.viewdata;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.view.ViewFinder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewDataUtils {

    public static void inject(Activity activity) {
        injectObject(activity, new ViewFinder(activity),null,null);
    }

    public static void inject(Object handler, View view) {
        injectObject(handler, new ViewFinder(view),null,null);
    }
    public static void inject(Activity activity,BitmapUtils bitmapUtils) {
        injectObject(activity, new ViewFinder(activity),bitmapUtils,null);
    }

    public static void inject(Object handler, View view, BitmapUtils bitmapUtils) {
        injectObject(handler, new ViewFinder(view),bitmapUtils,null);
    }
    public static void inject(Activity activity, DisplayImageOptions optionsRound) {
        injectObject(activity, new ViewFinder(activity),null,optionsRound);
    }

    public static void inject(Object handler, View view, DisplayImageOptions optionsRound) {
        injectObject(handler, new ViewFinder(view),null, optionsRound);
    }
    private static void injectObject(Object handler,ViewFinder finder,BitmapUtils bitmapUtils, DisplayImageOptions optionsRound) {
        // Only fields declared on the handler's own class are scanned, so annotated fields
        // inherited from a superclass are ignored.
        Field[] fields = handler.getClass().getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                try {
                    OnTextData onTextData = field.getAnnotation(OnTextData.class);
                    if (onTextData != null) {
                        TextView textView = (TextView) finder.findViewById(onTextData.value());
                        if (textView != null) {
                            String name = field.getName();
                            // The getter name is built by upper-casing the first letter, e.g.
                            // field "avatarUrl" gives "getAvatarUrl". It must be declared on the
                            // same class, not inherited.
                            name = String.valueOf(name.charAt(0)).toUpperCase() + (name.length() > 1 ? name.substring(1) : "");
                            Method get = handler.getClass().getDeclaredMethod("get" + name);
                            textView.setText((get.invoke(handler)).toString());
                        }
                    }
                    // OnImageData fields are skipped entirely when neither loader is supplied, so
                    // the plain inject overloads only fill text.
                    if (bitmapUtils != null||optionsRound!=null) {
                        OnImageData onImageData = field.getAnnotation(OnImageData.class);
                        if (onImageData != null) {
                            ImageView imageView = (ImageView) finder.findViewById(onImageData.value());
                            if (imageView != null) {
                                String name = field.getName();
                                name = String.valueOf(name.charAt(0)).toUpperCase() + (name.length() > 1 ? name.substring(1) : "");
                                Method get = handler.getClass().getDeclaredMethod("get" + name);
                                // When both loaders are non-null, BitmapUtils wins. No public
                                // overload passes both, though.
                                if (bitmapUtils != null) {
                                    bitmapUtils.display(imageView, (get.invoke(handler)).toString());
                                }else if(optionsRound!=null){
                                    ImageLoader.getInstance().displayImage((get.invoke(handler)).toString(),imageView,optionsRound);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // The try sits inside the loop, so a missing getter, a null value, or a view
                    // of the wrong type skips only that field and the rest are still filled.
                    e.printStackTrace();
                }
            }

        }
    }
}
