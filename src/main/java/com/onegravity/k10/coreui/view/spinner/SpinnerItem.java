/*
 * Base spinner entry holding a name and the header and chip flags. Subclasses override the name,
 * subtitle, stats and color, and SpinnerAdapter calls the package-private bind methods when it
 * fills a drop-down row.
 */
package com.onegravity.k10.coreui.view.spinner;

import android.graphics.Color;
import android.widget.TextView;

public class SpinnerItem {

    public interface ChangeListener {
        public void onChanged(Object tag);
    }

    /**
     * Set by the adapter in getDropDownView; subclasses call listener.onChanged(tag) when their
     * data changes.
     */
    protected ChangeListener listener;
    protected Object tag;

    protected final boolean header;
    protected final boolean chip;
    protected final String name;

    public SpinnerItem(boolean header, boolean chip, String name) {
        this.header = header;
        this.chip = chip;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return null;
    }

    void bindTitle(TextView tvTitle) {
        if (tvTitle != null) {
            tvTitle.setText(getName());
            tvTitle.setHorizontallyScrolling(true);
        }
    }

    void bindStats(TextView tvStats) {
        if (tvStats != null) {
            tvStats.setHorizontallyScrolling(true);
        }
    }

    final void setListener(ChangeListener listener, Object tag) {
        this.listener = listener;
        this.tag = tag;
    }

    final boolean isHeader() {
        return header;
    }

    final boolean isChip() {
        return chip;
    }

    int getColor() {
        // Chip color used when a subclass supplies none.
        return Color.BLACK;
    }

}
