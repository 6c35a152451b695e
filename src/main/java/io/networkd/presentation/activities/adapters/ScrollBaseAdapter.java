/*
 * Base for list adapters whose items carry string ids. Items are kept in a SparseArray keyed by
 * position 0..n-1, which the list reads, and in a HashMap keyed by id, which addAll uses to skip
 * items already present. The insert and delete methods shift entries so the positions stay
 * contiguous.
 */
package io.networkd.presentation.activities.adapters;

import android.util.SparseArray;
import android.widget.BaseAdapter;

import io.networkd.domain.models.ItemWithStringId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ScrollBaseAdapter<E extends ItemWithStringId> extends BaseAdapter {

    SparseArray<E> sparseItems;
    private Map<String, E> mapItems = new HashMap<>();

    ScrollBaseAdapter(List<E> items) {
        sparseItems = new SparseArray<>();
        for (int i = 0; i < items.size(); i++) {
            sparseItems.put(i, items.get(i));
            mapItems.put(items.get(i).getId(), items.get(i));
        }
    }

    @Override
    public int getCount() {
        return sparseItems.size();
    }

    @Override
    public E getItem(int position) {
        return sparseItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addAll(List<E> itemsNew) {
        int size = this.sparseItems.size();
        for (E item : itemsNew) {
            // Ids already held are dropped, and so are ids repeated within itemsNew itself.
            if (!mapItems.containsKey(item.getId())) {
                this.sparseItems.put(size++, item);
                mapItems.put(item.getId(), item);
            }
        }
    }

    public void updateItem(int pos, E item) {
        this.sparseItems.put(pos, item);
        mapItems.put(item.getId(), item);
    }

    public void clear() {
        mapItems.clear();
        sparseItems.clear();
    }

    public void add(E item) {
        int size = sparseItems.size();
        this.sparseItems.put(size, item);
        mapItems.put(item.getId(), item);
    }

    public void addFirst(E newItem) {
        // Walks from the end so each entry moves up before its slot is overwritten: with A, B, C,
        // first C goes to 3, then B to 2 and A to 1, and the new item takes 0.
        for (int i = sparseItems.size() - 1; i >= 0; i--) {
            sparseItems.put(i + 1, this.sparseItems.get(i));
        }
        this.sparseItems.put(0, newItem);
        mapItems.put(newItem.getId(), newItem);
    }

    public void deleteItem(int pos) {
        E item = sparseItems.get(pos);
        String idToDelete = item.getId();
        for (int i = pos + 1; i < sparseItems.size(); i++) {
            sparseItems.put(i - 1, this.sparseItems.get(i));
        }
        // The moves leave the last slot holding a copy; deleting that key restores the count. For
        // example, removing position 0 of A, B, C leaves B and C at 0 and 1.
        sparseItems.delete(sparseItems.size() - 1);
        mapItems.remove(idToDelete);
    }

    public int getItemPosition(E item) {
        try {
            for (int i = 0; i < sparseItems.size(); i++) {
                if (sparseItems.get(i).getId().equals(item.getId())) {
                    return i;
                }
            }
            return -1;
        } catch (Exception ex) {
            return -1;
        }
    }
}
