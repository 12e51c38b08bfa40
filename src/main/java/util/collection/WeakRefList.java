/*
 * Keeps a set of objects, compared by identity, through weak references so membership does not
 * keep them alive. add, remove and toList each work while locked on the internal list, and each
 * such pass drops references whose objects have been collected.
 */
package util.collection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 尽量精简的实现，不支持比较复杂的操作，不提供随机读取、删除、修改
 *
 * <p>ArrayList的引用不对外露出
 *
 */
public final class WeakRefList<T> {

    private final ArrayList<WeakReference<T>> refs = new ArrayList<>();

    /**
     * 暴露自己控制的List,防止外部修改list
     * @return 结构与refs一致的List，但是这种方法会有个复制转换过程
     */
    public Iterable<T> toList() {
        // Callers get a fresh copy, so iterating it is unaffected by later add or remove calls.
        ArrayList<T> tmpList = new ArrayList<>(refs.size());
        synchronized (refs) {
            Iterator<WeakReference<T>> iter = refs.iterator();
            while (iter.hasNext()) {
                WeakReference<T> ref = iter.next();
                if (ref != null) {
                    T value = ref.get();
                    //weakref的value已回收，删除wf
                    if (value == null) {
                        iter.remove();
                    } else {
                        tmpList.add(value);
                    }
                }
            }
        }
        return tmpList;
    }

    /**
     * 插入时需要检查是否已插入过，防止重复插入
     */
    public void add(T t) {
        if (t == null) {
            return;
        }
        synchronized (refs) {
            Iterator<WeakReference<T>> iter = refs.iterator();
            while (iter.hasNext()) {
                WeakReference<T> ref = iter.next();
                // Duplicates are detected with ==, so two equal but distinct objects are both
                // kept.
                T value = ref.get();
                //weakref的value已回收，删除wf
                if (value == null) {
                    iter.remove();
                } else if (value == t) {
                    //已插入过，不用在插入
                    return;
                }
            }
            // Appended only after the full scan found no live match.
            refs.add(new WeakReference<>(t));
        }
    }

    public int size() {
        // May count references whose objects were collected but not yet pruned by a later add,
        // remove or toList.
        return refs.size();
    }

    /**
     * 删除时需要对无效的引用也进行删除，如已回收的引用，比较要删除的对象，满足其中一个条件就删除
     */
    public void remove(T t) {
        synchronized (refs) {
            if (t == null) {
                return;
            }
            Iterator<WeakReference<T>> iter = refs.iterator();
            while (iter.hasNext()) {
                WeakReference<T> ref = iter.next();
                if (ref != null) {
                    T value = ref.get();
                    // One pass removes the target and any cleared references together.
                    if (value == null || value == t) {
                        iter.remove();
                    }
                }
            }
        }
    }
}
