package util.collection;

/**
 * A SimpleArrayMap; its class object is the lock that guards SimpleArrayMap's shared array pools.
 */
public class ArrayMap<K, V> extends SimpleArrayMap<K, V> {
}
