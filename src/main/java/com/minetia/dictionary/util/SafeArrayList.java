package com.minetia.dictionary.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An ArrayList that can be built from a missing list: DBManager.getAll and the data managers
 * return null when nothing is found, and that gives an empty list here.
 */
public class SafeArrayList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    public SafeArrayList() {
        super();
    }

    public SafeArrayList(Collection<? extends E> collection) {
        super();
        if (collection != null) {
            addAll(collection);
        }
    }

    /**
     * Callers add query results straight in (list.addAll(DBManager.getAll(...))): a missing
     * result adds nothing.
     */
    @Override
    public boolean addAll(Collection<? extends E> collection) {
        return collection != null && super.addAll(collection);
    }

    /**
     * A copy that the caller may change or walk through while the source list changes. A null
     * list gives an empty copy.
     */
    public static <T> ArrayList<T> mutable(List<T> list) {
        ArrayList<T> copy = new ArrayList<T>();
        if (list != null) {
            copy.addAll(list);
        }
        return copy;
    }
}
