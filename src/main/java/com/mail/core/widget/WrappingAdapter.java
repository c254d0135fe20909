package com.mail.core.widget;

import android.database.DataSetObserver;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * An adapter that shows the rows of another adapter with rows of its own in between (section
 * headers). A change of the wrapped adapter's data is a change of this one's.
 */
public abstract class WrappingAdapter extends BaseAdapter implements SectionIndexer {

    private final BaseAdapter wrappedAdapter;

    public WrappingAdapter(BaseAdapter adapter) {
        wrappedAdapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public final BaseAdapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    /**
     * True if rows of that view type stay pinned at the top of the list while their section
     * scrolls (the section headers).
     */
    public abstract boolean isItemViewTypePinned(int viewType);
}
