package com.norveza.y4.model.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A fixed ring of items (the reader's page bitmaps) with a current position; next and prev turn
 * the ring so that the following or preceding item becomes current.
 */
public class CycleLinkedList<T> implements Iterable<T> {
    private final List<T> items;
    private int current;

    public CycleLinkedList(int capacity) {
        items = new ArrayList<>(capacity);
    }

    public void addAll(List<T> list) {
        items.addAll(list);
    }

    public void clear() {
        items.clear();
        current = 0;
    }

    public T getCurrent() {
        return items.isEmpty() ? null : items.get(current);
    }

    public T getNext() {
        return items.isEmpty() ? null : items.get((current + 1) % items.size());
    }

    public T getPrev() {
        return items.isEmpty() ? null : items.get((current + items.size() - 1) % items.size());
    }

    public void next() {
        if (!items.isEmpty()) {
            current = (current + 1) % items.size();
        }
    }

    public void prev() {
        if (!items.isEmpty()) {
            current = (current + items.size() - 1) % items.size();
        }
    }

    /** The items after the current one, nearest first. */
    public List<T> nextBitmaps() {
        List<T> result = new ArrayList<>();
        for (int i = 1; i < items.size(); i++) {
            result.add(items.get((current + i) % items.size()));
        }
        return result;
    }

    /** The items before the current one, nearest first. */
    public List<T> prevBitmaps() {
        List<T> result = new ArrayList<>();
        for (int i = 1; i < items.size(); i++) {
            result.add(items.get((current + items.size() - i) % items.size()));
        }
        return result;
    }

    /** All items from the current one on, in ring order. */
    @Override
    public Iterator<T> iterator() {
        List<T> result = new ArrayList<>();
        if (getCurrent() != null) {
            result.add(getCurrent());
        }
        result.addAll(nextBitmaps());
        return result.iterator();
    }
}
