/*
 * Stores lists in one private SharedPreferences file as string sets, with the key and each item
 * converted to JSON. saveList and loadList both get that file through AppContext, not through the
 * Context passed to the constructor. Because a set is stored, equal items collapse to one, and
 * reading back does not promise the saved order.
 */
package com.lanvenex.cast.framework.hippy;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.JsonUtils;
import com.tencent.mtt.hippy.adapter.storage.DefaultStorageAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"WeakerAccess", "unused"})
public class HippyStorageAdapter extends DefaultStorageAdapter implements HippyStorage {

    public HippyStorageAdapter(Context context) {
        super(context);
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return AppContext.getContext().getSharedPreferences("hippy_shared_pref", Context.MODE_PRIVATE);
    }

    @Override
    public <K, V> void saveList(K key, List<V> value) {
        SharedPreferences pref = getSharedPreferences();
        try {
            SharedPreferences.Editor editor = pref.edit();
            // Capacity of at least 1 keeps the set valid for a null list, which then stores an
            // empty set; a list such as [a, a, b] stores two entries.
            Set<String> member = new LinkedHashSet<>(value == null ? 1 : value.size());
            if (value != null) {
                for (V item : value) {
                    member.add(JsonUtils.toJson(item));
                }
            }
            if (editor != null) {
                // apply writes to disk in the background, but the in-memory preferences update at
                // once, so a loadList in the same process sees the new set.
                editor.putStringSet(JsonUtils.toJson(key), member).apply();
            }
        } catch (Exception e) {
            PLog.error("Hippy_DefaultHippyStorage", "Save failed, exception happended:" + e);
        }
    }

    @Override
    public <K, V> List<V> loadList(K key, Class<V> itemClass) {
        SharedPreferences pref = getSharedPreferences();
        try {
            // Uses the same key encoding as saveList, so both calls must pass equal keys to meet.
            Set<String> member = pref.getStringSet(JsonUtils.toJson(key), new HashSet<>(1));
            if (member != null && !member.isEmpty()) {
                List<V> result = new ArrayList<>(member.size());
                for (String item : member) {
                    // Each entry is parsed on its own; if one entry throws, the whole list is
                    // dropped in favor of the empty result below.
                    result.add(JsonUtils.fromJson(item, itemClass));
                }
                return result;
            }
        } catch (Exception e) {
            PLog.error("Hippy_DefaultHippyStorage", "Get failed, exception happended:" + e);
        }
        // A missing key, an empty set or a parse error all give an empty list the caller may fill.
        return new ArrayList<>();
    }

}
