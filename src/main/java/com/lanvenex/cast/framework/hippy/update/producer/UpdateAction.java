/*
 * Declares an empty package-private class with no members.
 */
package com.lanvenex.cast.framework.hippy.update.producer;

class UpdateAction {
}
