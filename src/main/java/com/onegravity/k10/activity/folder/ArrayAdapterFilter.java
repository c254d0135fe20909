/*
 * Filters the items of an ArrayAdapter by text. On its first run, performFiltering copies the
 * adapter's items into a snapshot and picks matches from that snapshot. publishResults then
 * refills the same adapter with the matches. Because the adapter's contents are replaced in place,
 * the snapshot is what keeps the full list, and reset drops it so the next run copies the adapter
 * again.
 */
package com.onegravity.k10.activity.folder;

import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.k10.contacts.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ArrayAdapterFilter<T> extends Filter
{
	private ArrayAdapter<T> adapter;
	/**
	 * Full item list copied from the adapter on the first filtering run; it is null until then and
	 * again after reset.
	 */
	private ArrayList<T> originalValues = null;

	public ArrayAdapterFilter(ArrayAdapter<T> adapter)
	{
		this.adapter = adapter;
	}

	@Override
	protected final FilterResults performFiltering(CharSequence constraint)
	{
		FilterResults result = new FilterResults();

		if (originalValues == null)
		{
			int count = adapter.getCount();
			originalValues = new ArrayList<T>(count);
			for (int i = 0; i < count; i++)
			{
				originalValues.add(adapter.getItem(i));
			}
		}

		if (constraint == null || constraint.length() == 0)
		{
			ArrayList<T> list = new ArrayList<T>(originalValues);
			result.values = list;
			result.count = list.size();
		}
		else
		{
			// The text is lowercased and split on single spaces, and an item matches if its
			// toString contains any one piece anywhere, so "in sent" keeps "Inbox" through the
			// piece "in".
			String prefix = constraint.toString().toLowerCase(Locale.getDefault());
			String[] prefixes = prefix.split(" ");
			int count = prefixes.length;

			ArrayList<T> values = originalValues;

			ArrayList<T> matchedValues = new ArrayList<T>();
			for (T value : values)
			{
				String valueText = value.toString().toLowerCase(Locale.getDefault());

				for (int i = 0; i < count; i++)
				{
					String pfx = prefixes[i];

					if (valueText.contains(pfx))
					{
						matchedValues.add(value);
						break;
					}
				}
			}
			result.values = matchedValues;
			result.count = matchedValues.size();
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected final void publishResults(CharSequence constraint, FilterResults results)
	{
		// Turning notification off batches the work, since clear and each add would otherwise
		// notify on their own. A single notifyDataSetChanged follows, and the finally block turns
		// notification back on even if the cast or an add fails.
		adapter.setNotifyOnChange(false);

		try
		{
			List<T> values = (List<T>) results.values;
			adapter.clear();
			if (values != null)
			{
				for (T item : values)
				{
					if (item != null)
					{
						adapter.add(item);
					}
				}
			}
			else
			{
				Logger.warn("K-@", "FolderListFilter.publishResults - null search-result ");
			}

			adapter.notifyDataSetChanged();
		}
		finally
		{
			adapter.setNotifyOnChange(true);
		}
	}

	public final void reset()
	{
		originalValues = null;
	}
}
