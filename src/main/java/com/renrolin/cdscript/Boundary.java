/*
 * Decides whether the character at an index stops a token.
 */
package com.renrolin.cdscript;

interface Boundary {
    public abstract boolean isBoundary(char[] chars, int index);
}
