/*
 * Supplies the category list for a CodeSelector; each row shows a category name and a themed icon,
 * with the position mapped to a category code through CodeUtil. getItem returns the category's
 * display name and getItemId its code, so selection handlers can use either.
 */
package net.ixletro.android.tasker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class CodeListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	final CodeSelector owner;

	public CodeListAdapter(CodeSelector cs) {
		super();
		owner = cs;
		mInflater = LayoutInflater.from(owner.context);
	}

	@Override
	public final int getCount()	{
		return CodeUtil.categoryCount();
	}

	@Override
	public final Object getItem(int position) {
		return CodeUtil.categoryName(owner.context.getResources(),
				CodeUtil.categoryCode(position));
	}

	@Override
	public final long getItemId(int position) {
		return CodeUtil.categoryCode(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		CategoryHolder holder;
		// Rows are recycled: a new view is inflated and styled once, with its text and icon views
		// cached in a CategoryHolder tag, and a reused view only gets new content.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.codeselect_item, null);

			holder = new CategoryHolder(this);

			holder.name = (TextView) convertView.findViewById(R.id.text);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);

			CodeSelector.styleItem(false, false, holder.name, holder.icon);

			convertView.setTag(holder);
		} else {
			holder = (CategoryHolder) convertView.getTag();
		}

		final int code = CodeUtil.categoryCode(position);
		holder.name.setText(CodeUtil.categoryName(owner.context.getResources(),
				code));

		// The icon is a theme attribute, resolved to the drawable resource of the current theme.
		final int iconAttr = CodeUtil.iconAttr(code);
		final int iconId = ThemeColors.getAttrResId(owner.context, iconAttr);
		holder.icon.setBackgroundResource(iconId);

		return convertView;
	}

}
