package net.ixletro.android.tasker;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The code list of the code picker: the codes of the category at categoryIndex, or the names in
 * items when set (a search result).
 */
abstract class CodeItemAdapter extends BaseAdapter
{
	final Context context;
	final LayoutInflater inflater;
	/**
	 * Which category is shown; it is read only while items is null.
	 */
	int categoryIndex;
	/**
	 * A search result; when not null it is shown in place of the category's codes.
	 */
	List items;

	CodeItemAdapter(CodeSelector owner) {
		// The owner's context must be set before this adapter is made.
		context = owner.context;
		inflater = LayoutInflater.from(context);
	}

	public abstract int getCategoryCode();
}
