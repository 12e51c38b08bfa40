/*
 * Declares an empty package-private class that has no members at all.
 */
package com.lanvenex.cast.initializer.modules;

class InitPlaceholder {
}
