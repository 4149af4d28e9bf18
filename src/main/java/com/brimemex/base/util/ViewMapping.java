/*
 * Runtime-retained annotation carrying a view id on a field or type, so the id can be read through
 * reflection.
 */
package com.brimemex.base.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewMapping {
	int id();
}
