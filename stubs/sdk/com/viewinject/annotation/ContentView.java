/*
 * Stand-in for the view injection library the app uses (xUtils-2 style, under com.viewinject; no registry serves
 * it): the layout of an Activity.
 */
package com.viewinject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    int value();
}
