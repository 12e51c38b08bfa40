/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lanvenex.cast.transport;

class TransportPlaceholder {
}
