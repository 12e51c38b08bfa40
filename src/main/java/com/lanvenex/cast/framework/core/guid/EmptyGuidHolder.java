/*
 * Declares a package-private class that has no declared members.
 */
package com.lanvenex.cast.framework.core.guid;

class EmptyGuidHolder {}
