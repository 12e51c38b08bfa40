/*
 * Declares an empty package-private class with no members.
 */
package com.lanvenex.cast.videoinfo;

class Placeholder {
}
