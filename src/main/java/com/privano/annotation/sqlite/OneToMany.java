/*
 * Runtime field annotation for a one-to-many relation; manyColumn has no default, so every use
 * must set it.
 */
package com.privano.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface OneToMany
{
	String manyColumn();

}
