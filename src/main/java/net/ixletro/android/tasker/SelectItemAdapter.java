/*
 * Lists the items of the current category for a CodeSelector, taken from CodeUtil codes, from
 * condition plugin names for category 50, or from an explicit items list of names when one is set.
 * getCount, getItem, getItemId and getView branch the same way on items and on the category, so
 * their positions agree. Available entries get a plugin or group icon, and unavailable codes are
 * shown disabled with a remove icon.
 */
package net.ixletro.android.tasker;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

final class SelectItemAdapter extends CodeItemAdapter
{
	final CodeSelector owner;

	private SelectItemAdapter(CodeSelector selr) {
		super(selr);
		owner = selr;
	}

	SelectItemAdapter(CodeSelector selr, byte dud) {
		this(selr);
	}

	@Override
	public final int getCategoryCode()
	{
		return CodeUtil.categoryCode(categoryIndex);
	}

	// category 50 is filled from NameUtils rather than CodeUtil
	@Override
	public final int getCount()
	{
		// When items is set, its size is used whatever the category.
		return items == null ?
				CodeUtil.categoryCode(categoryIndex) == 50 ?
					NameUtils.getCount(PluginType.Condition)
						:
					CodeUtil.countInCategory(categoryIndex)
						:
				items.size();
	}

	@Override
	public final Object getItem(int position)
	{
		final Object item;

		if (items == null)
		{
			if (CodeUtil.categoryCode(categoryIndex) == 50)
			{
				final List list = NameUtils.getNames(PluginType.Condition);
				// The plugin name at this position is turned into its app label through the
				// package manager.
				item = PackageUtils.getAppLabel(context.getPackageManager(), (String)list.get(position));
			}
			else
				item = CodeUtil.getName((int)getItemId(position));
		}
		else
			item = items.get(position);

		return item;
	}

	@Override
	public final long getItemId(int position)
	{
		// With items set, the id comes from looking each name back up with codeForName, so items
		// must hold names CodeUtil knows.
		return items == null ?
			(long)CodeUtil.codeAt(categoryIndex, position)
			:
				CodeUtil.codeForName((String)items.get(position));
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		final ItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.codeselect_item, null);

			holder = new ItemHolder(this);

			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.text);
	
			CodeSelector.styleItem(true, false, holder.name, holder.icon);

			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		String name;
		boolean enabled;

		// Category 50 rows show the plugin's app label and app icon and are always enabled.
		if (items == null && CodeUtil.categoryCode(categoryIndex) == 50)
		{
			final String pluginName = (String)NameUtils.getNames(PluginType.Condition).get(position);

			name = PackageUtils.getAppLabel(context.getPackageManager(), pluginName);

			final Drawable icon = PackageUtils.getAppIcon(context.getPackageManager(), pluginName);

			if (icon != null)
				holder.icon.setImageDrawable(icon);

			enabled = true;
		}
		else
		{
			final int code = (int)this.getItemId(position);
			name = CodeUtil.getName(code);

			// Available plugin codes take the plugin's icon; other available codes take the themed
			// icon of their spec's group, set only when the resolved id is positive.
			if (CodeUtil.isAvailable(code))
			{
				if (CodeUtil.isPluginCode(code))
				{
					final Drawable icon = NameUtils.getIcon(PluginType.Condition,
							owner.context.getPackageManager(),
							code);
					if (icon != null)
						holder.icon.setImageDrawable(icon);
				}
				else
				{
					final int group = CodeUtil.getSpec(code).group;
					final int iconResId =
						ThemeColors.getAttrResId
							(owner.context,
								CodeUtil.iconAttr(group));

					if (iconResId > 0)
						holder.icon.setImageResource(iconResId);
				}
				enabled = true;
			}
			else
			{
				// Codes that are not available show the theme's remove icon and are disabled.
				holder.icon.setImageResource(ThemeColors.getAttrResId(owner.context, R.attr.iconRemove));
				enabled = false;
			}
		}

		// Enabled state is set on every bind because views are recycled between rows.
		owner.setItemEnabled(holder.name, enabled);
		holder.name.setText(name);

		return convertView;
	}
}
