package com.renrolin.cdscript.html;

/**
 * Pusty znacznik.<br>
 * Empty marker.
 */
class EmptyMarker {
    
}
