/*
 * Runtime field annotation carrying an optional column name and default value, both strings read
 * through reflection.
 */
package com.privano.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Property
{
	String column() default "";

	String defaultValue() default "";
}
