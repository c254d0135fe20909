/*
 * Holds spinner items and the selected position for building a SpinnerAdapter; list access is
 * synchronized, and a null list is replaced by an empty one on the next access.
 */
package com.onegravity.k10.coreui.view.spinner;

import java.util.ArrayList;
import java.util.List;

public final class SpinnerItemList<T extends SpinnerItem> {
    /**
     * -1 means no selection; unlike the list, this field is not accessed under the lock.
     */
    private int selectedPosition = -1;
    private List<T> items = new ArrayList<>();

    public SpinnerItemList() {
    }

    public final synchronized void addItem(T spinnerItem) {
        ensureItems().add(spinnerItem);
    }

    public final synchronized void clearItems() {
        ensureItems().clear();
    }

    public final synchronized void setItems(List<T> items) {
        // Keeps the given list itself; null is allowed and becomes an empty list on the next
        // access.
        this.items = items;
    }

    public final synchronized List<T> getItems() {
        // Returns the held list, not a copy, so changes made through it show in this object.
        return ensureItems();
    }

    public final synchronized int getSize() {
        return ensureItems().size();
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }

    private synchronized List<T> ensureItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }
}
