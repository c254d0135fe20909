/*
 * Adapter that shows a list of SpinnerItems in a spinner. The closed spinner shows the adapter's
 * own title and subtitle, while each drop-down row shows its item's name, subtitle, stats and
 * color chip. Drop-down rows are cached by position, and the adapter registers itself as each
 * item's change listener. When an item's stats arrive, onChanged rebinds the cached row on the
 * handler's thread. The selected row is highlighted and disabled, and headers are disabled too.
 */
package com.onegravity.k10.coreui.view.spinner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.onegravity.k10.coreui.view.RegularChipView;
import com.onegravity.k10.free.R;

import java.util.List;

public final class SpinnerAdapter<T extends SpinnerItem> extends BaseAdapter implements SpinnerItem.ChangeListener {

    /**
     * Layouts for the closed spinner and for drop-down rows, each with a variant that holds a
     * color chip.
     */
    private int spinnerLayout = R.layout.k10_spinner;
    private int spinnerColorChipLayout = R.layout.k10_spinner_colorchip;
    private int itemLayout = R.layout.k10_spinner_item;
    private int itemColorChipLayout = R.layout.k10_spinner_item_colorchip;
    private int sectionLayout = R.layout.k10_spinner_section;

    private int selectedColor;

    private int selectedPosition;

    private String title;
    private String subtitle;

    private List<T> items;

    private LayoutInflater inflater;
    private Handler handler;

    private ViewGroup parent;

    /**
     * Holds the last drop-down view inflated for each position, keyed as the position shifted left
     * 16 bits plus the view type.
     */
    private final SparseArray<View> viewCache = new SparseArray<>();

    public SpinnerAdapter(Context context, SpinnerItemList<T> items) {
        // The list is the one held by SpinnerItemList, so items added there later appear here, but
        // a later setItems there is not seen.
        selectedPosition = items.getSelectedPosition();
        this.items = items.getItems();
        inflater = LayoutInflater.from(context);
        // The Handler is bound to the looper of the thread that builds the adapter, so onChanged
        // rebinds on that thread.
        handler = new Handler();

        TypedValue colorValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.rte_ToolbarSpinnerSelectedColor, colorValue, true);
        // The resource id of the theme attribute, used as the background of the selected row.
        selectedColor = colorValue.resourceId;
    }

    @SuppressLint("ViewHolder")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        T item = items.get(position);
        boolean chip = item.isChip();

        // convertView is ignored and a new view is inflated on every call.
        convertView = inflater.inflate(chip ? spinnerColorChipLayout : spinnerLayout, parent, false);
        if (chip) {
            RegularChipView chipView = (RegularChipView) convertView.findViewById(R.id.chip);
            if (chipView != null) {
                chipView.setColor(item.getColor());
            }
        }

        // Remembered so setTitles can rebind the title views of the closed spinner later.
        this.parent = parent;
        TextView tvTitle = (TextView) convertView.findViewById(android.support.design.R.id.title);
        TextView tvSubtitle = (TextView) convertView.findViewById(R.id.subtitle);
        bindTitles(tvTitle, tvSubtitle);

        return convertView;
    }

    @SuppressLint("InlinedApi")
    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        T item = items.get(position);
        // Registering the position as tag lets onChanged find this row when the item's stats
        // arrive.
        item.setListener(this, position);
        boolean header = item.isHeader();
        boolean chip = item.isChip();

        int layout = header ? sectionLayout : chip ? itemColorChipLayout : itemLayout;
        convertView = inflater.inflate(layout, parent, false);

        // getItemViewType is not overridden, so BaseAdapter returns 0 and the key is the position
        // times 65536; position 2 gives 131072.
        int key = (position << 16) + getItemViewType(position);
        viewCache.put(key, convertView);

        bindView(position, convertView, item);
        return convertView;
    }

    @Override
    public final void onChanged(final Object tag) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // tag is the Integer set in getDropDownView, unboxed here.
                int pos = (int) tag;
                int key = (pos << 16) + getItemViewType(pos);
                T view = items.get(pos);
                View convertView = viewCache.get(key);
                // Rows not yet shown in the drop-down have no cached view and are skipped.
                if (convertView != null) {
                    bindView(pos, convertView, view);
                }
            }
        });
    }

    private void bindView(int position, View convertView, T item) {
        boolean header = item.isHeader();
        boolean chip = item.isChip();

        TextView tvTitle = (TextView) convertView.findViewById(R.id.spinner_name);
        // The title must be bound before the stats, since AccountSpinnerItem bolds the title view
        // it saves here.
        item.bindTitle(tvTitle);

        convertView.findViewById(R.id.spinner_color);

        TextView tvSubtitle = (TextView) convertView.findViewById(R.id.spinner_desc);
        if (tvSubtitle != null) {
            String desc = item.getSubtitle();
            if (desc != null) {
                tvSubtitle.setVisibility(View.VISIBLE);
                tvSubtitle.setText(desc);
                tvSubtitle.setHorizontallyScrolling(true);
            } else {
                tvSubtitle.setVisibility(View.GONE);
            }
        }

        TextView tvStats = (TextView) convertView.findViewById(R.id.spinner_stats);
        item.bindStats(tvStats);

        // The selection highlight goes on the chip_pacemaker view if the layout has one, else on
        // the title; header rows keep their background.
        View chipPacemaker = convertView.findViewById(R.id.chip_pacemaker);
        if (chipPacemaker == null) {
            chipPacemaker = tvTitle;
        }
        if (!header) {
            chipPacemaker.setBackgroundResource(position == selectedPosition ? selectedColor : android.R.color.transparent);
        }

        if (chip) {
            RegularChipView chipView = (RegularChipView) convertView.findViewById(R.id.chip);
            if (chipView != null) {
                chipView.setColor(item.getColor());
            }
        }
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }

    public final void setTitles(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        if (parent != null) {
            try {
                // Rebinds on the first child of the last parent seen by getView. Any exception,
                // such as one from a parent without children, is ignored, and the new titles then
                // appear at the next getView.
                TextView tvTitle = (TextView) parent.getChildAt(0).findViewById(android.support.design.R.id.title);
                TextView tvSubtitle = (TextView) parent.getChildAt(0).findViewById(R.id.subtitle);
                bindTitles(tvTitle, tvSubtitle);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private void bindTitles(TextView tvTitle, TextView tvSubtitle) {
        if (tvTitle != null) {
            tvTitle.setText(title);
            // A null title or subtitle hides its view.
            tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
            tvTitle.setHorizontallyScrolling(true);
        }
        if (tvSubtitle != null) {
            tvSubtitle.setText(subtitle);
            tvSubtitle.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
            tvSubtitle.setHorizontallyScrolling(true);
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    public final T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they change when the list changes, matching hasStableIds returning
        // false.
        return position;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Headers and the currently selected row cannot be picked.
        return !items.get(position).isHeader() && (position != selectedPosition);
    }

}
