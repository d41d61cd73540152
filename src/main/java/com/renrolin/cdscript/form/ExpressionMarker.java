/*
 * Empty package-private class with only a no-argument constructor and no state.
 */
package com.renrolin.cdscript.form;

class ExpressionMarker
{
    ExpressionMarker()
    {
    }

}
