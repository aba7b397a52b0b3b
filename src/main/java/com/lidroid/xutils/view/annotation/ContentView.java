package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout ViewUtils.inject(Activity) sets as the activity's content.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentView {
    /**
     * Layout resource id passed to setContentView. Runtime retention lets getAnnotation read it.
     */
    int value();
}
