/*
 * Declares an empty package-private class with no members.
 */
package com.lanvenex.projection.manager;

class TagManagerStub {
}
