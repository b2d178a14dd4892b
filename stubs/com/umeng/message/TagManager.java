/*
 * Stand-in for the Umeng push SDK (com.umeng.message): the device's push tags, kept in memory.
 */
package com.umeng.message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {
    private final Set<String> tags = new LinkedHashSet<String>();

    public synchronized List<String> list() {
        return new ArrayList<String>(tags);
    }

    public synchronized void add(String... newTags) {
        tags.addAll(Arrays.asList(newTags));
    }

    public synchronized void delete(String... oldTags) {
        tags.removeAll(Arrays.asList(oldTags));
    }
}
