/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.lanvenex.cast.base.jsapi;

class JsApiMarker {
}
