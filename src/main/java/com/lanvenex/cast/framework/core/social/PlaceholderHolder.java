/*
 * An empty package-private class with no members.
 */
package com.lanvenex.cast.framework.core.social;

class PlaceholderHolder {
}
