/*
 * Provides a base multi-select action-mode listener that mirrors a list view's checked rows into a
 * SelectableAdapter and restyles up to three image buttons according to how many rows are
 * selected. Creating the mode enables selection in the adapter. Each checked-state change toggles
 * that row's selection, then either finishes the mode when nothing is left or invalidates it so
 * the menu is rebuilt. Destroying the mode disables selection and restores the buttons'
 * backgrounds. selectAll suppresses per-row handling while it checks every row, then selects all
 * rows in the adapter in a single call.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ActionMode;
import android.view.Menu;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

public abstract class MultiChoiceListener implements AbsListView.MultiChoiceModeListener
{
	private SelectableAdapter adapter;

	// set false when bulk changes are being made
	private boolean notifying = true;  

	private ImageView ivClick;
	private ImageView ivClick2;
	private ImageView ivClick3;
	private Context context;
	/**
	 * Holds the position of the first row checked in the current action mode, or -1 before any;
	 * refreshActionMode does nothing while it is -1.
	 */
	public int checkedPosition = -1;
	
	public MultiChoiceListener(Context ctx, SelectableAdapter sa, ImageView ivClick1, ImageView ivClick2, ImageView ivClick3)
	{
		adapter = sa;
		this.context = ctx;
		this.ivClick = ivClick1;
		this.ivClick2 = ivClick2;
		this.ivClick3 = ivClick3;
	}
	
	public final SelectableAdapter getAdapter() { return(adapter); }
	
	public final void selectAll(ListView lv)
	{
		// With notifying off, onItemCheckedStateChanged ignores each setItemChecked call, which
		// would otherwise toggle the adapter's selection row by row.
		notifying = false;
	    for (int i=0; i < adapter.getCount(); i++)
	    	lv.setItemChecked(i, true);
	    notifying = true;

	    getAdapter().selectAll();
		adapter.notifyDataSetInvalidated();
	}
		
	public final boolean refreshActionMode(Menu menu, boolean doUI)
	{
		if (checkedPosition != -1)
		{
			menu.clear();

			if (doUI)
			{
				ivClick.setClickable(hasSingleSelection());

				if (ThemeColors.getThemeResId(context) == R.style.MyLightDarkAB)
					ivClick.setImageResource(hasSingleSelection() ? R.drawable.hd_content_new : R.drawable.hl_content_new);

				// With exactly one row selected, the theme's action-mode background, rotated 180
				// degrees, is applied to every button; if rotation returns null, the unrotated
				// bitmap is used instead.
				if (hasSingleSelection())
				{
					Bitmap bmpActionBack = BitmapFactory.decodeResource(
							context.getResources(),
							ThemeColors.getAttrResId(context, android.R.attr.actionModeBackground));

					if (bmpActionBack == null)
                        AppLog.warn("MMCML", "failed to retrieve action mode background bitmap");
					else
					{
						Bitmap bmpNewBack = AppPrefs.rotateBitmap(bmpActionBack, 180);
						if (bmpNewBack == null)
							bmpNewBack = bmpActionBack;
						
						ViewBackgroundReflect.setViewBackground(ivClick, new BitmapDrawable(context.getResources(), bmpNewBack));
						if (ivClick2 != null)
							ViewBackgroundReflect.setViewBackground(ivClick2, new BitmapDrawable(context.getResources(), bmpNewBack));
						if (ivClick3 != null)
							ViewBackgroundReflect.setViewBackground(ivClick3, new BitmapDrawable(context.getResources(), bmpNewBack));
						
					}
				}
				else
					ivClick.setBackgroundResource(ThemeColors.getAttrResId(context, R.attr.drawableImageSelectIndicator));

				// Padding is set again after the background change.
				int pad = context.getResources().getDimensionPixelSize(R.dimen.ib_pad);
				ivClick.setPadding(pad, pad, pad, pad);
			}
		}
		return true;
	}		

	public final boolean hasSingleSelection()
	{
		return(adapter.countSelected() == 1);
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) 
	{
		adapter.enableSelection();
		checkedPosition = -1;
		return(true);
	}
	
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		adapter.disableSelection();
		adapter.notifyDataSetInvalidated();
		ivClick.setClickable(true);
		
		int resId = ThemeColors.getAttrResId(context, R.attr.drawableImageSelectIndicator);
		ivClick.setBackgroundResource(resId);
		if (ivClick2 != null)
			ivClick2.setBackgroundResource(resId);
		if (ivClick3 != null)
			ivClick3.setBackgroundResource(resId);

		if (ThemeColors.getThemeResId(context) == R.style.MyLightDarkAB)
			ivClick.setImageResource(ThemeColors.getAttrResId(context, R.attr.iconAdd));
	}
	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) 
	{
		if (notifying)
		{			
			if (checkedPosition == -1)
				checkedPosition = position;
			// The row's selection is flipped from the adapter's own state rather than set from the
			// checked argument.
			adapter.setSelected(position, !adapter.isSelected(position));
			adapter.notifyDataSetInvalidated();
			
			List<Integer> ll = adapter.getSelectedPositions();
			if (ll.size() == 0)
				mode.finish();
			else
			{
				// With one row left, checkedPosition follows that row: for example, check 3, then
				// check 5, then uncheck 3, and checkedPosition becomes 5.
				if ((ll.size() == 1) && (checkedPosition != -1))
					checkedPosition = ll.get(0);
					
				mode.invalidate();
			}
		}
	}
}
