/*
 * Empty package-private class with no fields or methods.
 */
package com.lanvenex.cast.base.log;

class LogStub {
}
