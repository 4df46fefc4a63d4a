package net.ixletro.android.tasker;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one code row of the code picker.
 */
final class ItemHolder
{
	/**
	 * Null until set; the constructor leaves both fields empty.
	 */
	TextView name;
	ImageView icon;

	ItemHolder(SelectItemAdapter adapter) {
	}
}
