/*
 * Field annotation kept at runtime so reflection can find the identifier field and its optional
 * column.
 */
package com.privano.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Id
{

	String column() default "";
}
