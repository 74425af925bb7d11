package com.za.monitor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class that the bytecode weaver must leave as it is. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface UnModify {
}
