/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.lanvenex.cast.base.network.httpdns.logic;

class EmptyPlaceholder {
}
