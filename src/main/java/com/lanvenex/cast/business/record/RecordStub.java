/*
 * Empty package-private class with only the implicit default constructor.
 */
package com.lanvenex.cast.business.record;

class RecordStub {
}
