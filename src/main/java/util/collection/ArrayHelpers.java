/*
 * Package-private helpers for SimpleArrayMap. They provide zero-length arrays to share instead of
 * allocating new empty ones, and a search over the sorted prefix of an int array.
 */
package util.collection;

/**
 * Shared empty arrays and the binary search used by SimpleArrayMap.
 */
class ArrayHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Searches the first size entries of the sorted array; returns the value's index, or the
     * bitwise complement of the index it would be inserted at.
     */
    static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint correct even when lo + hi overflows int.
            int mid = (lo + hi) >>> 1;
            int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // Example: searching for 6 in [2, 5, 9] ends with lo = 2 and returns ~2 = -3. An empty
        // prefix returns -1. Applying ~ to a negative result gives the insertion index.
        return ~lo;
    }
}
