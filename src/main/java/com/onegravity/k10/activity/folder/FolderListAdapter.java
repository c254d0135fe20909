package com.onegravity.k10.activity.folder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.draderix.core.search.SearchPreset;
import com.draderix.core.search.SearchCriteria;
import com.draderix.core.search.SearchCriteriaBuilder;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public final class FolderListAdapter extends BaseAdapter implements Filterable
{
	private LayoutInflater inflater;
	private int listSelectorRes;
	private int listSelectorActiveRes;

	private List<FolderItem> folders = new Vector<FolderItem>();
	/**
	 * visibleFolders is what the list shows. It starts as a read-only view of folders, setFolders
	 * points it at folders itself, and filtering replaces it with the filter's own copy. Locking
	 * is always on folders.
	 */
	private List<FolderItem> visibleFolders = Collections.unmodifiableList(folders);
	private Filter filter = new FolderFilter();
	
	public static interface FolderListListener
	{
		public void onCheckChanged(FolderItem folder, boolean oldChecked, boolean newChecked);
		public void showConfirmation(String title, String message, SearchCriteria querry);
	}
	
	private FolderListListener listener;
	
	final void setListener(FolderListListener listener)
	{
		this.listener = listener;
	}
	
	final void clearListener()
	{
		listener = null;
	}
	
	@Override
	public final Filter getFilter()
	{
		return filter;
	}
	
	/**
	 * Returns an index in visibleFolders, so positions follow the current filter. The probe item
	 * carries only a name, which is all equals compares. Returns -1 for a null or missing name.
	 */
	private int indexOfFolder(String folderName)
	{
		int result = -1;
		if (folderName != null && visibleFolders != null)
		{
			int i = 0;
			FolderItem item = new FolderItem();
			item.name = folderName;
			synchronized (folders)
			{
				for (FolderItem folder : visibleFolders)
				{
					if (folder != null && folder.equals(item))
					{
						result = i;
						break;
					}
					i++;
				}
			}
		}
		return result;
	}
	
	final FolderItem findFolder(String folderName)
	{
		if (folderName != null && visibleFolders != null)
		{
			FolderItem item = new FolderItem();
			item.name = folderName;
			synchronized (folders)
			{
				for (FolderItem folder : visibleFolders)
				{
					if (folder != null && folder.equals(item))
					{
						return folder;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Drops any active filter: all folders are visible until the next filter run.
	 */
	final void setFolders(List<FolderItem> folders)
	{
		this.folders.clear();
		this.folders.addAll(folders);
		this.visibleFolders = this.folders;
	}

	final void refreshFolder(ListView lv, FolderItem folder)
	{
		int pos = indexOfFolder(folder.name);
		if (pos != -1)
		{
			// The ListView child index counts header rows and starts at the first visible
			// position. With 1 header, pos 5 and first visible position 3, the row is child 3. An
			// off-screen row gives null and is skipped.
			View item = lv.getChildAt(lv.getHeaderViewsCount() + pos - lv.getFirstVisiblePosition());
			if (item != null)
			{
				ViewHolder holder = (ViewHolder) item.getTag();
				rebindRow(pos, item, holder, folder);
			}
		}
	}
	
	private void rebindRow(int position, View item, ViewHolder holder, FolderItem folder)
	{
		this.bindView(position, item, holder, folder);
	}

	private boolean selectable;

	final List<FolderItem> getCheckedFolders()
	{
		List<FolderItem> result = new Vector<FolderItem>();
		synchronized (folders)
		{
			for (FolderItem folder : folders)
			{
				if (folder.checked) result.add(folder);
			}
		}
		return result;
	}
	
	final void clearChecked()
	{
		synchronized (folders)
		{
			for (FolderItem folder : folders)
			{
				if (folder.checked) folder.checked = false;
			}
		}
	}

	/**
	 * Rebinds on-screen rows only when the mode changes. Off-screen rows pick it up when next
	 * bound.
	 */
	final void setCheckboxesVisible(boolean newSelectable, ListView lv)
	{
		synchronized (folders)
		{
			if (this.selectable != newSelectable)
			{
				this.selectable = newSelectable;
				int i = 0;
				for (FolderItem folder : visibleFolders)
				{
					View item = lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
					if (item != null)
					{
						ViewHolder holder = (ViewHolder) item.getTag();
						rebindRow(i, item, holder, folder);
					}
					i++;
				}
			}
		}
	}
	
	FolderListAdapter(Context context)
	{
		this.inflater = LayoutInflater.from(context);
		TypedValue res = new TypedValue();
		Resources.Theme theme = context.getTheme();
		theme.resolveAttribute(R.attr.k10_listSelector, res, true);
		listSelectorRes = res.resourceId;
		theme.resolveAttribute(R.attr.k10_listSelectorActive, res, true);
		listSelectorActiveRes = res.resourceId;
	}

	@Override
	public final Object getItem(int childPosition)
	{
		return visibleFolders.get(childPosition);
	}

	@Override
	public final long getItemId(int childPosition)
	{
		FolderItem item = (FolderItem) visibleFolders.get(childPosition);
		// Ids come from the display name, so a row keeps its id across setFolders and filtering.
		// item.folder must be set.
		return item.folder.getDisplayName().hashCode();
	}

	@Override
	public final int getCount()
	{
		return visibleFolders.size();
	}

	@Override
	public final boolean isEnabled(int position)
	{
		return true;
	}

	@Override
	public final boolean areAllItemsEnabled()
	{
		return true;
	}

	@Override
	public final boolean hasStableIds()
	{
		return true;
	}

	@Override
	public final int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public final int getItemViewType(int position)
	{
		// -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, so ListView does not recycle these rows.
		return -1;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent)
	{
		View result = null;
		if (convertView != null)
		{
			result = convertView;
		}
		else
		{
			result = inflater.inflate(R.layout.folder_list_item, parent, false);
		}

		// retrieve the holder
		ViewHolder folderHolder = null;
		Object tag = result.getTag();
		if (tag == null)
		{
			folderHolder = new ViewHolder();
			folderHolder.name = (TextView) result.findViewById(R.id.folder_name);
			folderHolder.status = (TextView) result.findViewById(R.id.folder_status);
			folderHolder.checkBox = (CompoundButton) result.findViewById(R.id.select);
			folderHolder.checkContainer = result.findViewById(R.id.select_container);
			folderHolder.unreadCount = (TextView) result.findViewById(R.id.unread_message);
			result.setTag(folderHolder);
		}
		else
		{
			folderHolder = (ViewHolder) tag;
		}

		FolderItem folder = (FolderItem) getItem(position);
		if (folder != null) bindView(position, result, folderHolder, folder);
		return result;
	}

	private final class UnreadClickListener implements View.OnClickListener
	{
		final AccountItem account;
		final String folderName;
		final SearchPreset filterType;
		
		UnreadClickListener(AccountItem account, String folderName, SearchPreset filterType)
		{
			this.account = account;
			this.folderName = folderName;
			this.filterType = filterType;
		}
		
		@Override
		public final void onClick(View v)
		{
			SearchCriteriaBuilder builder = new SearchCriteriaBuilder().setIncludeFlags(filterType.includeFlags).setExcludeFlags(filterType.excludeFlags)
					.setAccountNames(new String[] { account.getUuid() }).setFolderNames(new String[] { folderName });
			String title = K10Application.getResourceString(R.string.empty_with_parameter, new Object[] { account.getName() });
			String message = K10Application.getResourceString(filterType.messageResId);
			listener.showConfirmation(title, message, builder.build());
		}
	}
	
	private void bindView(final int position, View result, final ViewHolder holder, FolderItem folder)
	{
		// Marks the holder unbound while binding. The setChecked call below can fire the listener
		// from an earlier bind, and this stops it from changing any item. The last line sets the
		// position again.
		holder.boundPosition = -1;
		boolean selected = folder != null ? folder.active : false;

		if (selected)
		{
			result.setBackgroundResource(listSelectorActiveRes);
		}
		else
		{
			result.setBackgroundResource(listSelectorRes);
		}

		holder.checkBox.setChecked(folder.checked);
		holder.checkContainer.setVisibility(selectable ? View.VISIBLE : View.GONE);
		holder.name.setText(folder.displayName);
		holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, K10Application.getFontSizes().getFolderNamePercent(true));
		holder.name.setHorizontallyScrolling(true);
		
		String status = folder.loading ? K10Application
				.getResourceString(R.string.status_loading) : "";
		holder.status.setText(status);
		holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, K10Application.getFontSizes()
				.getFolderStatusPercent(true));
		holder.status.setHorizontallyScrolling(true);
		holder.status.setVisibility(status.length() == 0 ? View.GONE
				: View.VISIBLE);

		// depth is shown in the count badge, whose click passes an unread-message search for this
		// folder to showConfirmation. Rows at depth 0 hide the badge.
		if (folder.depth > 0)
		{
			@SuppressWarnings("resource")
			Account2 account = folder.folder.getAccount();
			holder.unreadCount.setVisibility(View.VISIBLE);
			holder.unreadCount.setText(Integer.toString(folder.depth));
			holder.unreadCount.setOnClickListener(new UnreadClickListener(account, folder.name, SearchPreset.UNREAD));

			int color = account.getChipColor();
			ColorDrawable cd = new ColorDrawable(color);
			int alpha = 0x66;
			// Keeps the account color's RGB with alpha 0x66. The mask clears the top byte so the
			// addition cannot carry: 0xFF3366CC becomes 0x663366CC.
			ColorDrawable cdPressed = new ColorDrawable((color & 0x00ffffff) + (alpha << 24));
			@SuppressWarnings("deprecation")
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] { android.R.attr.state_focused }, cdPressed);
			drawable.addState(new int[] { android.R.attr.state_pressed }, cdPressed);
			// The empty state set matches every state, so it must be added last or it would hide
			// the pressed and focused entries.
			drawable.addState(new int[] {}, cd);
			holder.unreadCount.setBackgroundDrawable(drawable);
		}
		else
		{
			holder.unreadCount.setVisibility(View.GONE);
		}
		
		holder.checkContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				if (holder.boundPosition != -1)
					holder.checkBox.toggle();
			}
		});
		
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (holder.boundPosition != -1)
				{
					FolderItem item = (FolderItem) getItem(position);
					if (item.checked != isChecked)
					{
						// Without a listener the item keeps its old checked state even though the
						// box shows the change.
						if (listener != null)
						{
							item.checked = isChecked;
							listener.onCheckChanged(item, !isChecked, isChecked);
						}
					}
				}
			}
		});

		holder.boundPosition = position;
	}

	static final class ViewHolder
	{
		public int boundPosition = -1;
		public TextView name;
		public TextView status;
		public CompoundButton checkBox;
		public View checkContainer;
		public TextView unreadCount;
	}

	private final class FolderFilter extends Filter
	{
		@SuppressLint("DefaultLocale")
		@Override
		protected final FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults result = new FilterResults();
			if (constraint == null || constraint.length() == 0)
			{
				List<FolderItem> list = new Vector<FolderItem>(folders);
				result.values = list;
				result.count = list.size();
			}
			else
			{
				String prefix = constraint.toString().toLowerCase();
				// Words are split on single spaces, and an item matches if its lowercased display
				// name contains any of them: "in se" matches "Inbox" and "Sent". Two spaces in a
				// row give an empty word, which every name contains.
				String[] prefixes = prefix.split(" ");
				int count = prefixes.length;
				List<FolderItem> matched = new Vector<FolderItem>();

				for (FolderItem item : folders)
				{
					if (item.displayName != null)
					{
						String lc = item.displayName.toLowerCase();
						for (int i = 0; i < count; i++)
						{
							String pfx = prefixes[i];
							if (lc.contains(pfx))
							{
								matched.add(item);
								break;
							}
						}
					}
				}
				result.values = matched;
				result.count = matched.size();
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected final void publishResults(CharSequence constraint, FilterResults results)
		{
			if (results == null || results.values == null) return;
			visibleFolders = (List<FolderItem>) results.values;
			notifyDataSetChanged();
		}
	}
}
