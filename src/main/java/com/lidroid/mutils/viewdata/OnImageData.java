/*
 * Marks a field whose getter value is an image URL loaded into the ImageView with this id.
 */
package com.lidroid.mutils.viewdata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OnImageData {
    int value() default 0;
}
