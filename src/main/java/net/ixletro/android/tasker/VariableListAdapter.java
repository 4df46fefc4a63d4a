/*
 * Builds and shows the list of variable names. It starts from the names in scope, loaded by
 * loadVariables, and the stored names, then drops names by preference and by filter text, sorts
 * them, and renders name and value rows. loadVariables must run before refresh, and refresh before
 * the adapter is asked for rows. With listening on, a VariableChangeReceiver calls refresh or
 * redraws as variables change.
 */
package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public final class VariableListAdapter extends SelectableAdapter {

	private SharedPreferences prefs;
	private LayoutInflater inflater;

	private BroadcastReceiver changeReceiver = null;

	private Set scopeNames;
	private Set excludedNames;
	/**
	 * Null until the first refresh; the change receiver reads it directly.
	 */
	ArrayList visibleNames;
	
	/**
	 * Zero means the global view in refresh; other values list only names in scope and their
	 * indexed forms.
	 */
	private int showType = 0;

	/**
	 * Matched as a case-insensitive substring; null or empty means no filtering. It takes effect
	 * only at the next refresh.
	 */
	private String filterText = null;

	public VariableListAdapter(Context c) {
		super(c, "VLA");
		
		inflater = LayoutInflater.from(context);
		prefs = AppPrefs.getPrefs(context);
	}

	/**
	 * setListening needs context to unregister, so it runs before super.clearContext().
	 */
	@Override
	public void clearContext() {
		setListening(false);
		super.clearContext();
		inflater = null;
		prefs = null;
		changeReceiver = null;
		scopeNames = null;
		excludedNames = null;
		visibleNames = null;
	}

	/**
	 * Fills both sets that refresh reads; in the global view refresh uses excludedNames without a
	 * null check.
	 */
	public void loadVariables(ActionContext actionContext, int showType_)
	{
		showType = showType_;

		scopeNames = actionContext.getVarNames(showType, false);

		excludedNames = actionContext.getVarNames(-2, false);
	}

	/**
	 * Always unregisters the current receiver first, so two calls with true never leave two
	 * registered; false only unregisters.
	 */
	public void setListening(boolean listening) {
		if (changeReceiver != null) {
			context.unregisterReceiver(changeReceiver);
			changeReceiver = null;
		}
		if (listening) {
			changeReceiver = new VariableChangeReceiver(this);
			TaskerVariables.registerVarReceiver(context, changeReceiver);
		}
	}

	public boolean isReferenced(String name) {
		// Needs loadVariables to have run, or scopeNames is null.
		return scopeNames.contains(name);
	}

	public void refresh()
	{
		// settings
		boolean showGlobal = showType == 0;
		// Outside the global view, referenced names are always shown; in it, the tsRef preference
		// decides.
		boolean showRef = prefs.getBoolean("tsRef", true) || !showGlobal;
		boolean showEmpty = prefs.getBoolean("tsEmpty", true);
		boolean hideIndexed = !prefs.getBoolean("tsIndexed", true);

		visibleNames = new ArrayList();
		Set allNames = TaskerVariables.getStoredNames(context, false, true);

		if (showRef && scopeNames != null)
			visibleNames.addAll(scopeNames);

		// A stored name joins unless it is already listed or excluded. A name ending in a digit
		// also needs its stripped parent to be in scope or not excluded, so an indexed name whose
		// parent is excluded and out of scope is dropped.
		if (showGlobal) {
			for (Iterator i = allNames.iterator(); i.hasNext(); ) {
				String name = (String) i.next();
				String indexParent = TaskerVariables.endsWithDigit(name) ? TaskerVariables.stripDigitSuffix(name) : null;

				if (!visibleNames.contains(name))
					if (!excludedNames.contains(name) && 
							((indexParent == null) ||
									scopeNames.contains(indexParent) || !excludedNames.contains(indexParent)))
						visibleNames.add(name);
			}
		} else {
			// Here the only stored names added are indexed names whose stripped parent is in
			// scope; the rest come from scopeNames.
			for (Iterator i = allNames.iterator(); i.hasNext(); ) {
				String name = (String) i.next();
				if (TaskerVariables.endsWithDigit(name)) {
					String stripped = TaskerVariables.stripDigitSuffix(name);
					if (scopeNames.contains(stripped) && !visibleNames.contains(name))
						visibleNames.add(name);
				}
			}
		}

		// After a removal the index steps back, so the element that shifted into the slot is also
		// checked. For example, removing index 2 moves the old index 3 there and the loop visits 2
		// again.
		for (int position = 0; position < visibleNames.size(); position++) {
			String vname = (String) visibleNames.get(position);

			boolean remove = false;
			if (hideIndexed && TaskerVariables.endsWithDigit(vname))
				remove = true;
			// Undefined names and names with an empty stored value both count as empty.
			if (!remove && !showEmpty && (!TaskerVariables.isVarDefined(context, vname) || TextUtils.isEmpty(TaskerVariables.getStoredOrEmpty(context, vname))))
				remove = true;
			if (!remove && !TextUtils.isEmpty(filterText) && !vname.toLowerCase().contains(filterText.toLowerCase()))
				remove = true;

			// Names with an escaped prefix are removed whatever the settings.
			if (!remove && TaskerVariables.isEscapedPrefix(vname))
				remove = true;
			if (remove) {
				visibleNames.remove(position);
				--position;
			}
		}

		TaskerVariables.sortNatural(visibleNames);

		notifyDataSetChanged();
	}

	/**
	 * Does not rebuild the list; call refresh afterwards.
	 */
	public void setFilter(String filterText_) {
		filterText = filterText_;
	}

	// adapter
	@Override
	public int getCount() {
		// Throws until refresh has built visibleNames.
		return visibleNames.size();
	}

	@Override
	public Object getItem(int position) {
		return new VariableListItem((String) visibleNames.get(position));
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever refresh reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		VariableViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.variable_list_item, null);
			holder = new VariableViewHolder(this);

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.value = (TextView) convertView.findViewById(R.id.value);
			holder.listItem = (LinearLayout) convertView.findViewById(R.id.list_item);

			convertView.setTag(holder);

		} else {
			holder = (VariableViewHolder) convertView.getTag();
		}

		// Views are recycled, so the selection background is reapplied on every bind.
		applySelectionBackground(position, holder.listItem);

		String vname = (String) visibleNames.get(position);
		String value = TaskerVariables.getStringValue(context, vname);

		holder.name.setText(vname);
		if (value == null)
			holder.value.setText("");
		else {
			// Long values are cut to exactly 500 characters: a 600-character value shows its first
			// 497 characters plus "...".
			String tempValue = (value.length() > 500) ? value.substring(0, 497) + "..." : value;
			holder.value.setText(tempValue);
		}

		holder.name.setTextColor(ThemeColors.getNameColor(context));
		holder.value.setTextColor(ThemeColors.getValueColor(context));
		ThemeColors.applyTheme(prefs, holder.name);

		return convertView;

	}


}
