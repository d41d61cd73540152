/*
 * Empty package-private class holding no state, with only a constructor.
 */
package com.renrolin.cdscript.form;

class PlaceholderNode
{
    PlaceholderNode()
    {
    }

}
