/*
 * A single callback with no arguments that tells a listener a template changed.
 */
package com.renrolin.android;

public interface OnTemplateChangedListener {
   void onTemplateChanged();
}
