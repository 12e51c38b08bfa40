/*
 * Declares an empty package-private class with no members.
 */
package com.tencent.odk.exception;

class EmptyPlaceholder {
}
