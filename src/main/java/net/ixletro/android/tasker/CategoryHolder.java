package net.ixletro.android.tasker;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one category row of the code picker.
 */
final class CategoryHolder
{
	TextView name;
	ImageView icon;

	CategoryHolder(CodeListAdapter adapter) {
	}
}
