/*
 * Adds optional multi-selection to a list adapter. A boolean array parallel to the adapter's
 * positions holds the selection, and null means selection is off. enableSelection sizes the array
 * from getCount at that moment, so later count changes leave it out of step until it is enabled
 * again. Query methods treat a null array as nothing selected, and setters log out-of-range
 * indices instead of throwing.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter extends BaseAdapter
{

	protected boolean[] selection;
	public Context context;    
	
	/**
	 * Static, so every instance logs under the tag passed to the most recent constructor.
	 */
	private static String tag;

	int selectedColour;

	public SelectableAdapter(Context c, String t)
	{
		context = c;
		tag = t;
	}
	public void clearContext() {
		context = null;
	}

	public final void applySelectionBackground(int index, View v) 
	{
		// Uses the selected colour only for in-range selected positions. Anything else, including
		// selection being off, gets a transparent background.
		if(v != null)
			v.setBackgroundColor((selection != null && index >= 0 && index < selection.length && selection[index]) ? selectedColour : Color.TRANSPARENT);
	}		

	public final void setSelected(int index, boolean b) {

		if(selection != null) {
			if(index >= 0 && index < selection.length)
				selection[index] = b;
			else
				AppLog.error(tag, "select: " + b + " index " + index + " length " + selection.length);
		}
	}        

	/**
	 * With selection off this is true only for an empty adapter, since countSelected is then 0.
	 */
	public final boolean allSelected() {
		return(getCount() == countSelected());
	}    

	public final boolean isSelected(int index) {

		boolean result = false;

		if(selection != null)
		{
			if(index >= 0 && index < selection.length)            
				result = selection[index];        
			else
				AppLog.error(tag, "isSelected: index " + index + " length " + selection.length);
		}

		return result;
	}    

	public final boolean isSelectionEnabled()
	{
		return (selection != null);
	}    

	public final int countSelected() {

		int result = 0;

		if(selection != null) {
			for(int i = 0; i < selection.length; i++)
				if(selection[i]) result++;
		}

		return result;
	}    

	public final void selectAll() {

		if(selection != null) {
			for(int i = 0; i < selection.length; i++)
				selection[i] = true;
		}
	}

	public final List getSelectedItems() {

		List selectedItems = new ArrayList();

		if(selection != null) {

			for(int i = 0; i < selection.length; i++)
				if(selection[i])  selectedItems.add(getItem(i));        
		}

		return selectedItems;
	}    

	public final Object getFirstSelectedItem() {

		int index = -1;

		if(selection != null) {

			for(int i = 0; i < selection.length; i++) {
				if(selection[i]) {
					index = i;
					break;
				}
			}        
		}

		// Returns null when nothing is selected or selection is off.
		return (index == -1) ? null : getItem(index);
	}    	

	public final List getSelectedPositions() {

		List selectedPositions = new ArrayList();

		if(selection != null) {

			for(int i = 0; i < selection.length; i++)
				if(selection[i])  selectedPositions.add(i);        
		}

		return selectedPositions;
	}    
	
    public final void enableSelection() {
		
		// Needs a live context, so call it before clearContext. The new array starts with nothing
		// selected.
		selectedColour = ThemeColors.resolveColor(context,R.attr.colourBlue);

		selection = new boolean[getCount()];		
	}     
    
	public final void disableSelection()
	{
		selection = null;
	}

	/**
	 * BaseAdapter's observable throws IllegalStateException for an observer that was never
	 * registered; here that is logged as a warning instead.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer) {
		try {
			super.unregisterDataSetObserver(observer);
		} catch (IllegalStateException ise) {
			AppLog.warn(tag, "udso: " + tag + ": illegal state exception");
		}
	}

}
