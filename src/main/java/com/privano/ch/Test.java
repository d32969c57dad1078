/*
 * Holds a single public int field and has no behavior.
 */
package com.privano.ch;

public class Test {

    public int a;
}
