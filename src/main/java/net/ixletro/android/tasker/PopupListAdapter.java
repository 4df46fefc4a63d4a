/*
 * Builds the rows of a PopupListWindow from its parallel label, id, icon and text-colour lists,
 * reusing row views through a view holder stored as each view's tag.
 */
package net.ixletro.android.tasker;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class PopupListAdapter extends BaseAdapter
{
	final PopupListWindow popup;

    PopupListAdapter(PopupListWindow w)
    {
    	popup = w;
    }

	public final int getCount() { return popup.labels.size(); }

	public final Object getItem(int position) { return popup.labels.get(position); }

	public final long getItemId(int position) { return position; }

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View v;

		PopupViewHolder h;
		if (convertView == null)
		{
			v = LayoutInflater.from(popup.context).inflate(R.layout.popup_list_item, null);

			h = new PopupViewHolder(this);
			h.text = (TextView)v.findViewById(R.id.text1);
			h.icon = (ImageView)v.findViewById(R.id.icon);
			h.marker = (ImageView)v.findViewById(R.id.marker);

			v.setTag(h);
		}
		else
		{
			v = convertView;
			h = (PopupViewHolder)v.getTag();
		}

		// Text appearance is set on every bind, light or dark by theme, so recycled rows do not
		// keep another row's style.
		h.text.setTextAppearance(popup.context, ThemeColors.isLightTheme(popup.context) ? android.R.style.TextAppearance_Holo_Widget_PopupMenu_Large : R.style.TextAppearance_PopupWindowDarkAB);


		h.text.setText((String)popup.labels.get(position));

		if (popup.ellipsizeMode != null)
			h.text.setEllipsize(popup.ellipsizeMode);

		// A stored colour of 0, which addItem always passes, leaves the colour that the text
		// appearance set.
		int tc = (Integer)popup.textColors.get(position);
		if (tc != 0)
			h.text.setTextColor(tc);

		Drawable image = (Drawable)popup.icons.get(position);
		// INVISIBLE rather than GONE keeps the icon's space, so rows with and without icons keep
		// the same layout.
		if (image == null)
			h.icon.setVisibility(View.INVISIBLE);
		else
		{
			h.icon.setImageDrawable(image);
			h.icon.setVisibility(View.VISIBLE);
		}

		// The marker shows only on the row whose id equals markedId, and only after setSelection
		// has been called and markedId is found in ids.
		int markerVisibility = View.GONE;  // assumed none
		if (popup.selectionSet && popup.hasValidSelection())
			if (popup.markedId == ((Integer)popup.ids.get(position)).intValue())
				markerVisibility =  View.VISIBLE;

		h.marker.setVisibility(markerVisibility);

		return v;
	}
};
