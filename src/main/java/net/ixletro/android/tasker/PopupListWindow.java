/*
 * Provides a modal dropdown list anchored to a view, built by chained add calls that insert into
 * four parallel lists (labels, ids, icons and text colours) at the same index, which
 * PopupListAdapter reads to draw the rows. An item can be sorted case-insensitively by label,
 * appended at the bottom, or placed at the top. setSelection marks an item by id so that its row
 * shows a marker and, optionally, is scrolled into view on show. selectAndDismiss records a row's
 * id and checked flag and closes the popup, after which getSelectedValue, getSelectedText and
 * isChecked report them.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class PopupListWindow extends ListPopupWindow
{
	Context context;

    List textColors = new ArrayList();
    List labels = new ArrayList();
    List icons = new ArrayList();
    List ids = new ArrayList();

    /**
     * Stays -1 until selectAndDismiss runs; hasNoSelection tests for that value.
     */
    private int selectedId = -1;
    private boolean checked = false;

    private boolean longPressEnabled = false;

	/**
	 * Holds an item id, not a row position; it is looked up in ids, and its row shows the marker.
	 */
	int markedId = -1;
	boolean selectionSet = false;  // false if no call to setSelection()

	private boolean scrollToSelection = false;
    TextUtils.TruncateAt ellipsizeMode = null;


	public PopupListWindow(Context c, View anchor)
	{
		super(c, null, android.R.attr.actionDropDownStyle);
		context = c;
		setAnchorView(anchor);
		setAdapter(new PopupListAdapter(this));
		setModal(true);
        setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
		// The width is fixed at 240 dp.
		this.setWidth(ThemeColors.dp(240));
		setOnItemClickListener(new ItemClickListener(this));
	}

	private PopupListWindow addItem(int id, String label, int iconRes, PositionMode posMode)
	{
		// An iconRes of -1 means no icon, and a text colour of 0 keeps the default colour.
		return insertItem(id, label, iconRes == -1 ? null : ThemeColors.getIcon(context, iconRes, true), 0, posMode);
	}

	private PopupListWindow insertItem(int id, String label, Drawable icon, int textColour, PositionMode posMode)
	{
	    // Any mode other than Sort or Bottom leaves insPos at 0, so the item goes to the top.
	    int insPos = 0;

	    if (posMode == PositionMode.Sort)
	    {
	        // The item is inserted before the first label that compares greater ignoring case, so
	        // an equal label goes after existing ones; for example, adding banana to [apple,
	        // Cherry] puts it at index 1.
	        for (insPos = 0; insPos < labels.size(); insPos++)
	        {
	            String s = (String)labels.get(insPos);
	            if (label.compareToIgnoreCase(s) < 0)
	                break;
	        }
	    }
	    else if (posMode == PositionMode.Bottom)
	        insPos = ids.size();

	    // All four lists are written at the same index so each row's label, id, icon and colour
	    // stay aligned.
	    labels.add(insPos, label);
	    ids.add(insPos, id);
	    icons.add(insPos, icon);
	    textColors.add(insPos, textColour);

		return this;
	}

	public static void applyPopupTextStyle(TextView tv, String text)
	{
		tv.setText(text);
		tv.setPadding(ThemeColors.dp(2), 0, 0, 0);
		tv.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		tv.setTextColor(tv.getContext().getResources().getColor(ThemeColors.isDarkTheme(tv.getContext()) ? R.color.bright_foreground_light : R.color.bright_foreground_dark));

	}


	/**
	 * Converts markedId into a row position; hasValidSelection and show treat -1 as not found.
	 */
	private int getSelectedPosition()
	{
		return AppPrefs.indexOf(markedId, ids);
	}

	public final PopupListWindow enableLongPress()
	{
		longPressEnabled = true;
		return this;
	}

    public final PopupListWindow addTitle(int resId)
	{
        return setPromptText(ResourceStrings.get(context, resId));
	}

	public final PopupListWindow addItemRes(int id, int strResId)
	{
	    return addItemWithIcon(id, ResourceStrings.get(context, strResId), (IconHolder)null);
	}

	public final PopupListWindow addSortedItemRes(int id, int strResId, int iconRes)
	{
	    return addItemResWithMode(id, strResId, iconRes, PositionMode.Sort);
	}

	public final PopupListWindow addItemResWithMode(int id, int strResId, int iconRes, PositionMode posMode)
	{
	    return addItem(id, ResourceStrings.get(context, strResId), iconRes, posMode);
	}

	public final PopupListWindow addModeItemRes(int id, int strResId, PositionMode posMode)
	{
	    return addItem(id, ResourceStrings.get(context, strResId), -1, posMode);
	}

	public final PopupListWindow addSortedItem(int id, String label, int iconRes)
	{
		return addItem(id, label, iconRes, PositionMode.Sort);
	}

    public final PopupListWindow addBottomItemWithIcon(int id, String label, Drawable icon)
    {
        return insertItem(id, label, icon, 0, PositionMode.Bottom);
    }

	public final PopupListWindow addItemWithIcon(int id, String label, IconHolder icon)
	{
		return addIconItem(id, label, null, PositionMode.Sort);
	}
	public final PopupListWindow addItemWithIconMode(int id, String label, IconHolder icon, int textColour, PositionMode posMode)
	{
		return insertItem(id, label, (icon == null || icon.isEmpty()) ? null : icon.toDrawable(context, 32, 32), textColour, posMode);
	}
	public final PopupListWindow addIconItem(int id, String label, IconHolder icon, PositionMode posMode)
	{
		return addItemWithIconMode(id, label, icon, 0, posMode);
	}

	/**
	 * id is an item id rather than a position, and scrollTo is acted on only the first time show
	 * runs.
	 */
	public final PopupListWindow setSelection(int id, boolean _selectionNeeded, boolean scrollTo)
	{
		markedId = id;
		scrollToSelection = scrollTo;

		selectionSet = true;
		return this;
	}

	public final PopupListWindow setEllipsizeMode(TextUtils.TruncateAt mode)
	{
		ellipsizeMode = mode;
		return this;
	}

	public final PopupListWindow setPromptText(String prompt)
	{
		TextView tv = new TextView(context);

		applyPopupTextStyle(tv, prompt);

		this.setPromptPosition(POSITION_PROMPT_ABOVE);
		this.setPromptView(tv);

		return this;
	}

    public final PopupListWindow setOnDismissCallback(EventListener cb)
    {
        setOnDismissListener(new DismissListener(this, cb));
        return this;
    }

	/**
	 * pos is a row position, and the id recorded is the one stored at that position.
	 */
	public final void selectAndDismiss(int pos, boolean check)
	{
		selectedId = ((Integer)ids.get(pos)).intValue();
		checked = check;
		dismiss();
	}

	public final int getCount()
	{
		return labels.size();
	}

	public final boolean isChecked()
	{
	    return checked;
	}

	public final String getSelectedText()
	{
		int ind = AppPrefs.indexOf(selectedId, ids);
		return((String)labels.get(ind));
	}

	public final int getSelectedValue()
	{
		return selectedId;
	}

    public final boolean hasNoSelection()
    {
        return (selectedId == -1);
    }

	// does selection appear in list on display
	public final boolean hasValidSelection()
	{
		return (getSelectedPosition() != -1);
	}

	@Override
	public final void show()
	{
		// Reading isShowing before super.show tells a first display from a re-show, so the list
		// view's listener, divider and scroll are set up only once.
		boolean heightLimitActive = isShowing();

		// The height is reset to WRAP_CONTENT on every show so the popup fits the current items.
		setHeight(ListPopupWindow.WRAP_CONTENT);
		super.show();

		// do this only on first display
		if (!heightLimitActive)
		{
			ListView lv = getListView();

			if (longPressEnabled)
				lv.setOnItemLongClickListener(new ItemLongClickListener(this));

			if (ThemeColors.getThemeResId(context) == R.style.MyLightDarkAB)
				lv.setDivider(context.getResources().getDrawable(R.drawable.cust_list_divider_holo_dark));

			if (scrollToSelection && markedId != -1)
			{
	            int pos = getSelectedPosition();
	            if (pos >= 0 && pos < lv.getCount())
	            {
	                // Scrolls one row above the marked item so that it is not pinned to the top
	                // edge: for example, a marked position of 4 gives setSelection(3), while
	                // position 0 stays 0.
	                lv.setSelection((pos > 0) ? pos - 1 : pos);
	            }
	        }

		}
	}

}
