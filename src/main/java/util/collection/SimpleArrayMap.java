/*
 * Map stored in two parallel arrays: hashes sorted ascending, and keyValues holding the key at 2i
 * and the value at 2i+1 for entry i. Lookups binary-search the hashes and then scan neighbours
 * sharing the same hash, while put and removeAt shift both arrays to keep that order. Arrays of
 * capacity 4 and 8 are recycled through two static, lock-guarded pools shared by every instance,
 * which allocate draws from and recycle feeds. A null key is stored with hash 0.
 */
package util.collection;

import java.util.Map;

public class SimpleArrayMap<K, V> {
    /**
     * Head of a linked list of spare capacity-4 arrays: each pooled keyValues array holds the next
     * pooled array in slot 0 and its matching hashes array in slot 1.
     */
    private static Object[] smallPool;
    private static int smallPoolCount;
    private static Object[] largePool;
    private static int largePoolCount;
    /**
     * Only these two capacities are pooled; other sizes are allocated fresh and left to the
     * garbage collector.
     */
    private static final int SMALL_MAX = 4;
    private static final int LARGE_MAX = 8;
    /**
     * Each pool holds at most this many arrays; any more offered are dropped.
     */
    private static final int POOL_MAX = 10;

    /**
     * Pushes an array pair onto the pool matching hashes.length, nulling entry slots from 2 to
     * 2*size-1 so a pooled array keeps no keys or values; slots 0 and 1 are overwritten with the
     * link and the hashes array.
     */
    private static void recycle(int[] hashes, Object[] array, int size) {
        if (hashes.length == LARGE_MAX) {
            synchronized (ArrayMap.class) {
                if (largePoolCount < POOL_MAX) {
                    array[0] = largePool;
                    array[1] = hashes;
                    for (int i=(size<<1)-1; i>=2; i--)
                        array[i] = null;
                    largePool = array;
                    largePoolCount++;
                }
            }
        } else if (hashes.length == SMALL_MAX) {
            synchronized (ArrayMap.class) {
                if (smallPoolCount < POOL_MAX) {
                    array[0] = smallPool;
                    array[1] = hashes;
                    for (int i=(size<<1)-1; i>=2; i--)
                        array[i] = null;
                    smallPool = array;
                    smallPoolCount++;
                }
            }
        }
    }

    int[] hashes = ArrayHelpers.EMPTY_INTS;
    Object[] keyValues = ArrayHelpers.EMPTY_OBJECTS;
    int count = 0;

    /**
     * Replaces hashes and keyValues with arrays for size entries, popping from a pool when size is
     * 4 or 8 and one is available; callers must hold the old arrays first if they still need to
     * copy from them.
     */
    private void allocate(int size) {
        if (size == LARGE_MAX) {
            synchronized (ArrayMap.class) {
                if (largePool != null) {
                    Object[] array = largePool;
                    keyValues = array;
                    largePool = (Object[])array[0];
                    hashes = (int[])array[1];
                    // Unlinks the popped array so the map does not start with pool pointers in its
                    // first key and value slots.
                    array[1] = array[0] = null;
                    largePoolCount--;
                    return;
                }
            }
        } else if (size == SMALL_MAX) {
            synchronized (ArrayMap.class) {
                if (smallPool != null) {
                    Object[] array = smallPool;
                    keyValues = array;
                    smallPool = (Object[])array[0];
                    hashes = (int[])array[1];
                    array[1] = array[0] = null;
                    smallPoolCount--;
                    return;
                }
            }
        }

        hashes = new int[size];
        // Two slots per entry, so keyValues is twice as long as hashes.
        keyValues = new Object[size << 1];
    }

    /**
     * Same search as indexOf for hash 0, but tests keys against null directly, since null has no
     * equals.
     */
    int indexOfNull() {
        final int N = count;

        if (N == 0) return -1;

        final int index = ArrayHelpers.binarySearch(hashes, N, 0);

        if (index < 0) return index;

        if (null == keyValues[index << 1]) return index;

        int end = index + 1;
        while (end < N && hashes[end] == 0) {
            if (null == keyValues[end << 1]) return end;
            end++;
        }

        int i = index - 1;
        while (i >= 0 && hashes[i] == 0) {
            if (null == keyValues[i << 1]) return i;
            i--;
        }

        return ~end;
    }

    /**
     * Linear scan of the odd value slots; i>>1 turns a slot into an entry index, e.g. slot 5 is
     * entry 2. Returns -1 when absent.
     */
    int indexOfValue(Object value) {
        final int N = count*2;
        Object[] kvs = keyValues;

        if (value == null) {
            for (int i=1; i<N; i+=2) {
                if (kvs[i] == null) {
                    return i>>1;
                }
            }
        } else {
            for (int i=1; i<N; i+=2) {
                if (value.equals(kvs[i])) {
                    return i>>1;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the entry index of key, or a negative value whose complement is where put should
     * insert it.
     */
    int indexOf(Object key, int hash) {
        final int N = count;

        if (N == 0) return -1;

        int index = ArrayHelpers.binarySearch(hashes, N, hash);

        // if the key cannot be found, bail early
        if (index < 0) return index;

        // if the key is at the specified index, return it
        if (key.equals(keyValues[index << 1])) return index;

        // Several keys can share a hash, so the search scans forward and then backward through the
        // run of equal hashes. If none matches, ~end points just past the run: with hashes
        // [3,5,5,9] and a new key of hash 5, end reaches 3 and the result is ~3, which is -4.
        int end = index + 1;
        while (end < N && hashes[end] == hash) {
            if (key.equals(keyValues[end << 1])) return end;
            end++;
        }

        int i = index - 1;
        while (i >= 0 && hashes[i] == hash) {
            if (key.equals(keyValues[i << 1])) return i;
            i--;
        }

        return ~end;
    }

    /**
     * index is an entry index; (index<<1)+1 is its value slot, e.g. entry 2 maps to slot 5.
     */
    public V setValueAt(int index, V object) {
        index = (index << 1) + 1;
        Object[] kvs = keyValues;
        @SuppressWarnings("unchecked")
        V old = (V)kvs[index];
        kvs[index] = object;
        return old;
    }

    /**
     * Grows only; existing entries are copied into the new arrays and the old ones offered to the
     * pool.
     */
    public void ensureCapacity(int minimumCapacity) {
        if (hashes.length < minimumCapacity) {
            final int[] ohashes = hashes;
            final Object[] okeys = keyValues;
            allocate(minimumCapacity);
            if (count > 0) {
                System.arraycopy(ohashes, 0, hashes, 0, count);
                System.arraycopy(okeys, 0, keyValues, 0, count<<1);
            }
            recycle(ohashes, okeys, count);
        }
    }

    public K keyAt(int index) {
        return (K)keyValues[index << 1];
    }

    /**
     * Returns the removed value. A map of one entry is emptied outright and its arrays pooled.
     */
    public V removeAt(int index) {
        Object[] kvs = keyValues;
        int valIdx = index << 1;
        @SuppressWarnings("unchecked")
        V old = (V)kvs[valIdx + 1];

        final int size = count;

        if (size <= 1) {
            recycle(hashes, kvs, size);
            hashes = ArrayHelpers.EMPTY_INTS;
            keyValues = ArrayHelpers.EMPTY_OBJECTS;
            count = 0;
        } else {
            // Shrinks when capacity exceeds 8 and under a third is used: capacity 18 with 5
            // entries drops to 8, and capacity 36 with 10 entries drops to 15, ten plus half of
            // ten.
            if (hashes.length > LARGE_MAX && size < hashes.length/3) {
                final int n = size > LARGE_MAX ? size + (size>>1) : LARGE_MAX;
                final int[] ohashes = hashes;
                final Object[] okeyValues = keyValues;
                allocate(n);

                // count is decremented before copying so that count-index is the number of entries
                // after the removed one.
                count--;
                if (index > 0) {
                    System.arraycopy(ohashes, 0, hashes, 0, index);
                    System.arraycopy(okeyValues, 0, keyValues, 0, valIdx);
                }
                if (index < count) {
                    System.arraycopy(ohashes, index + 1, hashes, index, count-index);
                    System.arraycopy(okeyValues, valIdx + 2, keyValues, valIdx, (count-index)<<1);
                }
            } else {
                count--;
                if (index < count) {
                    System.arraycopy(hashes, index + 1, hashes, index, count-index);
                    System.arraycopy(keyValues, valIdx + 2, keyValues, valIdx, (count-index)<<1);
                }
                // Clears the vacated last slot pair so the array drops those references.
                keyValues[count<<1] = null;
                keyValues[(count<<1)+1] = null;
            }
        }
        return old;
    }

    public void clear() {
        if (count != 0) {
            recycle(hashes, keyValues, count);
            hashes = ArrayHelpers.EMPTY_INTS;
            keyValues = ArrayHelpers.EMPTY_OBJECTS;
            count = 0;
        }
    }

    public boolean containsKey(Object key) {
        // A null key is located by indexOfNull, since null has no hashCode to call.
        return key == null ? indexOfNull() >= 0 : indexOf(key, key.hashCode()) >= 0;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    public V valueAt(int index) {
        return (V) keyValues[(index << 1) + 1];
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof Map) {
            Map map = (Map) object;
            if (size() != map.size()) {
                return false;
            }

            try {
                for (int i = 0; i < count; i++) {
                    K key = keyAt(i);
                    V mine = valueAt(i);
                    Object theirs = map.get(key);
                    if (mine == null) {
                        if (theirs != null || !map.containsKey(key)) {
                            return false;
                        }
                    } else {
                        if (!mine.equals(theirs)) {
                            return false;
                        }
                    }
                }
            } catch (NullPointerException ignored) {
                return false;
            } catch (ClassCastException ignored) {
                return false;
            }
            return true;
        }
        return false;
    }

    public V get(Object key) {
        int index;
        if (key == null) {
            index = indexOfNull();
        } else {
            index = indexOf(key, key.hashCode());
        }
        // A negative index means absent, so an absent key and a key mapped to null both give null.
        return index >= 0 ? (V)keyValues[(index << 1) + 1] : null;
    }

    @Override
    public int hashCode() {
        // Sums key hash XOR value hash per entry, the java.util.Map hashCode rule, so this map and
        // an equal Map hash alike.
        final int[] hashes = this.hashes;
        final Object[] keyValues = this.keyValues;
        int result = 0, v = 1;
        final int s = this.count;
        for (int i=0; i<s; i++, v+=2) {
            Object value = keyValues[v];
            result += (hashes[i]) ^ (value == null ? 0 : value.hashCode());
        }
        return result;
    }

    public boolean isEmpty() {
        return count <= 0;
    }

    public V put(K key, V value) {
        final int hash;
        int index;
        if (key == null) {
            hash = 0;
            index = indexOfNull();
        } else {
            hash = key.hashCode();
            index = indexOf(key, hash);
        }
        if (index >= 0) {
            index = (index<<1) + 1;
            final V old = (V)keyValues[index];
            keyValues[index] = value;
            return old;
        }

        // Turns the not-found result back into the insertion slot.
        index = ~index;
        final int size = this.count;
        if (size >= hashes.length) {
            // Growth steps are 0 to 4, 4 to 8, then half again, e.g. 8 to 12 and 12 to 18.
            final int n = size >= LARGE_MAX ? (size + (size >> 1))
                    : (size >= SMALL_MAX ? LARGE_MAX : SMALL_MAX);

            final int[] ohashes = hashes;
            final Object[] okeyValues = keyValues;
            allocate(n);

            if (hashes.length > 0) {
                System.arraycopy(ohashes, 0, hashes, 0, ohashes.length);
                System.arraycopy(okeyValues, 0, keyValues, 0, okeyValues.length);
            }

            // The old arrays go back to a pool only if their capacity was 4 or 8.
            recycle(ohashes, okeyValues, count);
        }

        // Shifts later entries one place right to open the slot, keeping hashes sorted.
        if (index < this.count) {
            System.arraycopy(hashes, index, hashes, index + 1, this.count - index);
            System.arraycopy(keyValues, index << 1, keyValues, (index + 1) << 1, (this.count - index) << 1);
        }

        hashes[index] = hash;
        keyValues[index<<1] = key;
        keyValues[(index<<1)+1] = value;
        this.count++;
        return null;
    }

    public V remove(Object key) {
        final int index = key == null ? indexOfNull() : indexOf(key, key.hashCode());
        if (index >= 0) {
            return removeAt(index);
        }
        return null;
    }

    public int size() {
        return count;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }

        // 28 characters per entry is only a starting capacity for the builder.
        StringBuilder buffer = new StringBuilder(count * 28);
        buffer.append('{');
        for (int i=0; i<count; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            Object key = keyAt(i);
            // A map stored inside itself prints as "(this Map)" instead of recursing into
            // toString.
            if (key != this) {
                buffer.append(key);
            } else {
                buffer.append("(this Map)");
            }
            buffer.append('=');
            Object value = valueAt(i);
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
