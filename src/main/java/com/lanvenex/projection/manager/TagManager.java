/*
 * Holds one shared list of Tag entries, keyed in practice by each tag's type. addTag removes the
 * first entry whose type matches the new tag before it appends the new tag. removeTag drops the
 * first entry with a matching type. The single instance comes from a holder class. The list is
 * created only on the first addTag call, so getTags returns null until then.
 */
package com.lanvenex.projection.manager;

import android.text.TextUtils;

import com.lanvenex.projection.wan.websocket.entity.Tag;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class TagManager {

    /**
     * Stays null until addTag runs, so callers of getTags must allow for null.
     */
    CopyOnWriteArrayList<Tag> tags;

    public static TagManager getInstance() {
        return TagManagerHolder.instance;
    }

    public CopyOnWriteArrayList<Tag> getTags() {
        return tags;
    }

    private TagManager() {
    }

    // Replaces any tag of the same type with the given one
    public void addTag(Tag tag) {
        // The list is created before the null check, so addTag(null) still leaves an empty list
        // behind.
        if (tags == null) {
            tags = new CopyOnWriteArrayList<>();
        }
        if (tag == null) {
            return;
        }
        // The iterator walks a snapshot of the copy-on-write list, so removing through the list
        // inside the loop does not throw.
        Iterator<Tag> iterator = tags.iterator();
        while (iterator.hasNext()) {
            Tag t = iterator.next();
            if (TextUtils.equals(t.type, tag.type)) {
                tags.remove(t);
                break;
            }
        }
        tags.add(tag);
    }

    public void removeTag(Tag tag) {
        if (tags != null && tag != null) {
            Iterator<Tag> iterator = tags.iterator();
            while (iterator.hasNext()) {
                Tag t = iterator.next();
                if (TextUtils.equals(t.type, tag.type)) {
                    tags.remove(t);
                    return;
                }
            }
        }
    }

    private static class TagManagerHolder {
        protected static final TagManager instance = new TagManager();

    }

}
