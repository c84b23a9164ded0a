package com.melnelor.dasc.restaurant.tracer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method as a trace point with its code.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckPoint {

    /**
     * The trace code; RUNTIME retention keeps it readable by reflection.
     */
    int value();
}
