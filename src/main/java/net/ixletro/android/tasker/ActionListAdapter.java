/*
 * Shows the actions of one ExecutionContext as list rows and hides every action that sits inside a
 * collapsed block. visibleRows maps each list position to an action index, and getCount, getItemId
 * and getItem all go through it. It must be rebuilt through notifyDataSetChanged or
 * notifyDataSetInvalidated after actions move or a block's expand state changes. getView fills a
 * recycled row from its action: name, one-based number, up to four argument columns, type or
 * expand icon, condition, label, annotation, nesting markers and a run-status dot. moveItem and
 * getItemIds widen a collapsed block's row to the whole index range it hides, and clearContext
 * releases everything, which ends the adapter's use.
 */
package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class ActionListAdapter extends SelectableAdapter implements ChangeNotifier {
    private ExecutionContext task;
	SharedPreferences prefs;
	Drawable expandedIcon, collapsedIcon;
	
	private Resources resources;
	
	/**
	 * Action indices in ascending order, one per shown row; position p shows action
	 * visibleRows[p].
	 */
	private List visibleRows = new ArrayList();
	/**
	 * -1 means none; getView compares these with action indices, not list positions.
	 */
	private int selectedId = -1, dragId = -1;
	/**
	 * Static, so each new adapter's constructor replaces these icons for every instance.
	 */
	private static Drawable playIcon;
	private static Bitmap errorBitmap, okBitmap;
	OnChangeListener changeListener = null;
	private View.OnTouchListener touchListener = null;
	BroadcastReceiver receiver = null;
	/**
	 * Marker layout params built on first use, index 0 for phones and 1 for tablets, and shared by
	 * every marker view of that kind.
	 */
	private LinearLayout.LayoutParams[] dragLayoutParams = new LinearLayout.LayoutParams[2];
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams iconParams, typeIconParams;
	
	LayoutHelper layoutHelper;
	
	public ActionListAdapter(Context c, LayoutHelper lh, ExecutionContext task) { 
		super(c, "ALA");

		layoutHelper = lh;
		
		this.task = task;
		inflater = LayoutInflater.from(c);
		resources = c.getResources();
		prefs = AppPrefs.getPrefs(c);
		
		playIcon = ThemeColors.getDrawable(c, R.attr.iconMediaPlay);
		int s = ThemeColors.dp(10);		
		int err = ThemeColors.resolveColor(c, R.attr.colourRed);
		int ok = ThemeColors.resolveColor(c, R.attr.colourGreen);
		int text = ThemeColors.getTextColour(c);
        // One circle transform makes both 10dp status dots: first filled with the theme green,
        // then refilled red, both with a 1dp border in the text colour.
        CircleBitmapTransform bc = new CircleBitmapTransform(ColorUtil.colorToHex(ok));
        bc.setBorderColour(ColorUtil.colorToHex(text));
		bc.setBorderWidth(ThemeColors.dp(1));
		okBitmap = bc.transform(c, s, s, null);
		bc.setFillColour(ColorUtil.colorToHex(err));
		errorBitmap = bc.transform(c, s, s, null);
		
		expandedIcon = ThemeColors.getDrawable(c, R.attr.iconExpanded);
		collapsedIcon = ThemeColors.getDrawable(c, R.attr.iconCollapsed);

		touchListener = new TypeIconTouchListener(this);
			
        // Registered here and unregistered in clearContext; the adapter is passed so variable
        // changes can reach it.
        receiver = new VariableChangeReceiver(this);
        TaskerVariables.registerVarReceiver(context, receiver);

        iconParams = new LinearLayout.LayoutParams(ThemeColors.dp(42), ThemeColors.dp(42));
        iconParams.gravity = Gravity.CENTER;
        typeIconParams = new LinearLayout.LayoutParams(ThemeColors.dp(26), ThemeColors.dp(26));
        typeIconParams.gravity = Gravity.TOP;

        // Every block starts expanded, so the first rebuild shows every action.
        resetStates();
		rebuildVisibleRows();
		
		precalcConditions();
	}
	
    /**
     * Green for a matching condition, red for a non-matching one, white for For, and 0 (fully
     * transparent) for any other kind.
     */
    private int conditionColour(ConditionKind ck) {
        switch (ck) {
            case IfMatches:
                return ThemeColors.resolveColor(context, R.attr.colourGreen);
                
            case IfNotMatches:
                return ThemeColors.resolveColor(context, R.attr.colourRed);
                
            case For:
                return Color.WHITE;
                
            default:
                return 0;
            
        }
        
    }
    
    /**
     * Expand state 0 means expanded; any other value counts as collapsed.
     */
    private static boolean isExpanded(Action t) { return t.getExpandState() == 0; }
    private boolean isCollapsed(Action t) { return !isExpanded(t); }
    
	/**
	 * Stores each action's evaluation result; because && short-circuits, disabled actions get
	 * false without being evaluated.
	 */
	private void precalcConditions() {
		for (Action t : task.getActions()) {
            t.setPrecalcResult(t.isEnabled() && t.evaluate(context, false, null, null, "precalc"));
		}
	}
	
	private void resetStates() {
		for (Action t : task.getActions()) {
			t.setExpandState(0);
		}
	}
	
	/**
	 * Keeps action i only when none of the actions that task.getBlockActions(i, true, false,
	 * false) returns is collapsed, so one collapsed block hides every action whose list contains
	 * it.
	 */
	private void rebuildVisibleRows() {
		visibleRows.clear();
		
		for (int i = 0; i < task.getActionCount(); i++) {
			// decide if this row should be displayed:
			// if not in a collapsed block of rows, you're visible.
			boolean visible = true;
			Action t = null;
			
			List<Action> rList = task.getBlockActions(i, true, false, false);
			for (int j = 0; j < rList.size(); j++) {
				t = rList.get(j);

				if (isCollapsed(t)) {
					visible = false;
					break;
				}
			}
			
			if (visible)
				visibleRows.add(i);
		}
	}
	
	
	@Override
	public final void clearContext() {
		// Receiver is nulled after unregistering, so a second call does not unregister it again.
		if (receiver != null) {
		    context.unregisterReceiver(receiver);
		    receiver = null;
		}

		super.clearContext();

        if (layoutHelper != null) {
            layoutHelper.release();
            layoutHelper = null;
        }
		
		// After these are dropped, getCount and getView would dereference null fields, so the
		// adapter must not be used again.
		expandedIcon = null;
		collapsedIcon = null;
		task = null;
		inflater = null;
		resources = null;
		prefs = null;
		visibleRows = null;
		changeListener = null;
		touchListener = null;
		dragLayoutParams = null;
		iconParams = null;
		typeIconParams = null;
	}
	
	public final void setDragId(int id) { dragId = id; }
    /**
     * Takes list positions but moves by action index. Example: visible rows are 0, 1, 5, 6 and
     * action 1 is a collapsed block hiding 2 to 4. Dragging position 0 onto position 1 moves
     * forward, so idTo becomes getItemId(2) - 1 = 4 and action 0 lands after the whole group.
     */
    public final void moveItem(int posFrom, int posTo) {
        int idFrom = (int)getItemId(posFrom), idTo = (int)getItemId(posTo);

        Action tFrom = (Action)getItem(posFrom), tTo = (Action)getItem(posTo);

        // if moved forward onto a collapsed group, place after entire group
        if (ActionCodes.isBlockCode(tTo.getCode()) && isCollapsed(tTo) && idFrom < idTo)
            idTo = (posTo == (getCount() - 1) ? task.getActionCount()-1 : (int)getItemId(posTo+1) - 1);

        // A collapsed source block moves as the range from its own index up to, but not including,
        // the next visible row's index, or up to the action count when it is the last row.
        if (ActionCodes.isBlockCode(tFrom.getCode()) && isCollapsed(tFrom)) {
            int idFromEnd = (posFrom == (getCount() - 1) ?
                task.getActionCount() : // end
                (int)getItemId(posFrom+1)); // one after group
            
            task.moveBlock(idFrom, idFromEnd, idTo);
        }
        else {
            task.moveItem(idFrom, idTo);
        }
        
        // Goes through this class's override, so visible rows and condition results are rebuilt
        // before the list redraws.
        notifyDataSetChanged();
    }	
	
	@Override
	public final void setOnChangeListener(OnChangeListener listener) { changeListener = listener; }	
	/**
	 * True calls the superclass directly and skips this class's rebuild of visible rows and
	 * condition results; false goes through the override and rebuilds both.
	 */
	public final void refresh(boolean updateAfterChange) {
	    if (updateAfterChange)
	        super.notifyDataSetInvalidated();
	    else
	        notifyDataSetInvalidated();
	}
	
	/**
	 * Without forOperation, returns the selected list positions unchanged. With it, returns action
	 * indices and widens each selected collapsed block to every index it hides. Example: visible
	 * rows 0, 1, 5, action 1 collapsed and position 1 selected give 1, 2, 3, 4.
	 */
	public final List getItemIds(boolean forOperation) {
		List l = getSelectedPositions();
		
		if (forOperation) {
			List lExtra = new ArrayList();
			
			for (Object o : l) {
			    int posStart = ((Integer)o).intValue();
			    
			    int itemId = (int)getItemId(posStart);
			    
			    Action t = (Action)getItem(posStart);			        
			    if (ActionCodes.isBlockCode(t.getCode()) && isCollapsed(t)) {
			        int idEnd = (posStart == (getCount() - 1) ?
			                task.getActionCount() : // end
			                (int)getItemId(posStart+1));              // one after group

        			// idEnd is exclusive.
        			for (int i = itemId; i < idEnd; i++)
        				lExtra.add(i);
        			
			    }
			    else
			    	lExtra.add(itemId);
			}
			
			l = lExtra;
		}
		
		return l;
	}

    public final void setSelectedId(int selectedId) { this.selectedId = selectedId; }
    /**
     * True while either a step is selected or a drag is in progress.
     */
    public final boolean hasSelection() { return selectedId != -1 || dragId != -1; } 
	/**
	 * Resolves getItemIds(true), so a selected collapsed block brings all its hidden actions
	 * along.
	 */
	public final List getItems(boolean includeChildren) {
		List idList = getItemIds(true);
		List itemlist = new LinkedList();
		for (int i = 0; i < idList.size(); i++)
		    itemlist.add(task.getActionAt((Integer)idList.get(i)));
		return itemlist;
	}	
	
	@Override
	public final int getCount() { return visibleRows.size(); }
	@Override
	public final Object getItem(int position) { return task.getActionAt((int)getItemId(position)); }
	@Override
	public final long getItemId(int position) {
	    // Position must be below getCount(); the returned id is the action index, not the
	    // position.
	    Integer o = (Integer)visibleRows.get(position); 
	    return o.intValue();
	}
	    
	@Override
	public final View getView(final int position, View cv, ViewGroup parent) {
		ActionViewHolder viewHolder;
		        
        // Child views are looked up only for a new row; a recycled row reuses the holder from its
        // tag, so every later step must set or reset each view it touches.
        if (cv == null) {
            cv = inflater.inflate(R.layout.action_list_item, null);

            viewHolder = new ActionViewHolder(this);
            viewHolder.actionNameText = (TextView)cv.findViewById(R.id.actionname_text);
            viewHolder.actionNumText = (TextView)cv.findViewById(R.id.actionnum_text);
            viewHolder.markerLayout = (LinearLayout)cv.findViewById(R.id.marker_layout);
            viewHolder.conditionMarker = cv.findViewById(R.id.action_condition_marker);
            
            viewHolder.argTexts = new TextView[4];
            viewHolder.argTexts[0] = (TextView)cv.findViewById(R.id.arg1_text); 
            viewHolder.argTexts[1] = (TextView)cv.findViewById(R.id.arg2_text);
            viewHolder.argTexts[2] = (TextView)cv.findViewById(R.id.arg3_text);
            viewHolder.argTexts[3] = (TextView)cv.findViewById(R.id.arg4_text);
            int tc = ThemeColors.getTextColour(context);
            for (int i = 0; i < viewHolder.argTexts.length; i++)
                    viewHolder.argTexts[i].setTextColor(tc);
            
            viewHolder.conditionText = (TextView)cv.findViewById(R.id.condition_text);
            viewHolder.conditionLayout = (LinearLayout)cv.findViewById(R.id.condition_layout);
            viewHolder.conditionTextIf = (TextView)cv.findViewById(R.id.condition_text_if);
            viewHolder.annotationLayout = (LinearLayout)cv.findViewById(R.id.annotation_layout);
            viewHolder.annotationText = (TextView)cv.findViewById(R.id.annotation_text);
            viewHolder.annotationCopyButton = (ImageButton)cv.findViewById(R.id.annotation_copy_button);
            viewHolder.argsLayout = (LinearLayout)cv.findViewById(R.id.args_layout);
            viewHolder.actionLabel = (TextView)cv.findViewById(R.id.action_label);
            
            viewHolder.argLabels = new TextView[4];
            viewHolder.argLabels[0] = (TextView)cv.findViewById(R.id.arg1_label); 
            viewHolder.argLabels[1] = (TextView)cv.findViewById(R.id.arg2_label);
            viewHolder.argLabels[2] = (TextView)cv.findViewById(R.id.arg3_label);
            viewHolder.argLabels[3] = (TextView)cv.findViewById(R.id.arg4_label);
            viewHolder.stepIcon = (ImageView)cv.findViewById(R.id.step_icon);
            int lc = ThemeColors.getSecondaryTextColour(context);
            for (int i = 0; i < viewHolder.argLabels.length; i++)
                viewHolder.argLabels[i].setTextColor(lc);
            viewHolder.actionTypeIcon = (ImageView)cv.findViewById(R.id.action_type_icon);
            viewHolder.rootLayout = (LinearLayout)cv.findViewById(R.id.root_layout);
            viewHolder.problemIcon = (ImageView)cv.findViewById(R.id.problem_icon);
            viewHolder.dragMargin = cv.findViewById(R.id.drag_margin);
            cv.setTag(viewHolder);
        }
        else
		    viewHolder = (ActionViewHolder)cv.getTag();
		
		applySelectionBackground(position, viewHolder.rootLayout);
		
    	LayoutHelper.adjustMargin(context, viewHolder.dragMargin,  true, parent.getWidth(), 52, ThemeColors.getMarginSize(context));
		
		Action top = (Action)getItem(position);
		
		int iColumn = 0;
		
		int typeCode = top.getCode();
		
		// name
        String sRow;
        // Code 300 rows show no name; code 35, and code 43 with a condition, use fixed resource
        // strings.
        if (typeCode == 300)
            sRow = "";
        else if (typeCode == 35)
            sRow = ResourceStrings.get(resources, 907);
		else if (typeCode == 43 && top.hasCondition()) {
		    
		    sRow = top.getName() + " " + ResourceStrings.get(resources, 792);
		}
		else
		    sRow = top.getName();
    		
		viewHolder.actionNameText.setText(sRow);            
		viewHolder.actionNameText.setTextColor(ThemeColors.getTextColour(context));
		
        // num
		long id = getItemId(position);
		// Shows the action index plus one, so the numbers skip over actions hidden in collapsed
		// blocks.
		viewHolder.actionNumText.setText(Long.toString(id + 1) + ".");
		

		// args
		boolean populatedArgs = false;
        
		// Code 43 keeps the argument area's space (INVISIBLE), while codes 37 and 300 remove it
		// (GONE).
		viewHolder.argsLayout.setVisibility((typeCode == 43 ? View.INVISIBLE : (typeCode == 37 || typeCode == 300 ? View.GONE : View.VISIBLE)));

        // Codes 664 and 30 put a single summary text, with no label, into the first column.
        if (typeCode == 664) {
            viewHolder.argTexts[0].setText(top.getFirstArgText());
            viewHolder.argLabels[0].setText("");
            iColumn = 1;
            populatedArgs = true;
        }
        else if (typeCode == 30) {
            viewHolder.argTexts[0].setText(top.getDisplayText(resources));
            viewHolder.argLabels[0].setText("");
            iColumn = 1;
            populatedArgs = true;
        }

		if (!populatedArgs ) {
			// each arg has its own column
			for (int j = 0; j < top.getArgCount() && j < 4; j++, iColumn++) {
				// For code 643, only the first argument is shown once that argument's code is
				// above 0.
				if (typeCode == 643 && j > 0) {
					if (top.getArg(0).getCode() > 0)
						break;						
				}
				
				if (typeCode == 135) {
	    			// For code 135, ActionCodes decides from the first argument's code which of
	    			// the other arguments are shown.
	    			if (!ActionCodes.isArgShown(top.getArg(0).getCode(), j)) {
						viewHolder.argTexts[iColumn].setText("");
						viewHolder.argLabels[iColumn].setText("");
						continue;
					}
				}
				
				String argShort = top.getArgValue(resources, j);
                String sLabel;
                // An empty value gets no label. With the taskEditArgLabels preference (default
                // on), the label is the argument's name plus a space, with a leading space after
                // the first column, so j = 1 with name X gives " X ". With it off, only a ", "
                // separator goes before every column after the first.
                if (TextUtils.isEmpty(argShort))
                    sLabel = "";
                else if (prefs.getBoolean("taskEditArgLabels", true)) {
                    sLabel = ActionCodes.getArgLabel(resources, typeCode, j) + " ";
				    if (j > 0)
				        sLabel = " " + sLabel;
				}
				else
				    sLabel = (j == 0 ? "" : ", ");
				
				viewHolder.argTexts[iColumn].setText(argShort);
				viewHolder.argLabels[iColumn].setText(sLabel);
			}				
		}	

		// Clears the columns a recycled row kept from its previous action.
		for (int i = iColumn; i < 4; i++) {
			viewHolder.argTexts[i].setText("");
			viewHolder.argLabels[i].setText("");
		}
		
		// type icon
        int iconVis = View.INVISIBLE;
		// Block actions get the expanded or collapsed icon, 42dp and centred, which toggles on
		// click and is also bound by the layout helper unless the layout is locked.
		if (ActionCodes.isBlockCode(typeCode)) {
		    viewHolder.actionTypeIcon.setImageDrawable(isExpanded(top) ? expandedIcon : collapsedIcon);

            // expand/contract group feature
			if (!LayoutHelper.isLocked(context))
			    layoutHelper.bindIcon(viewHolder.actionTypeIcon, position, changeListener);
			viewHolder.actionTypeIcon.setOnClickListener(new ExpandClickListener(this, top, viewHolder.actionTypeIcon));
			viewHolder.actionTypeIcon.setLayoutParams(iconParams);
			viewHolder.actionTypeIcon.setPadding(0, 0, 0, 0);
            iconVis = View.VISIBLE;
		}
        else if (typeCode != 300 && prefs.getBoolean("taskEditTypeIcon", true)) {
            Drawable d = null;
            if (ActionCodes.hasPackageIcon(typeCode))
                d = NameUtils.getIcon(PluginType.Action, context.getPackageManager(), typeCode);
            // Falls back to the theme's setting or action icon when no package icon is returned.
            if (d == null)
                d = resources.getDrawable(ThemeColors.getAttrResId(context, ActionCodes.isSettingCode(typeCode) ? R.attr.iconSetting : R.attr.iconAction));
			viewHolder.actionTypeIcon.setImageDrawable(d);
			viewHolder.actionTypeIcon.setLayoutParams(typeIconParams);
			viewHolder.actionTypeIcon.setPadding(0, ThemeColors.dp(4), 0, 0);
			viewHolder.actionTypeIcon.setClickable(false);
			viewHolder.actionTypeIcon.setOnTouchListener(touchListener);
            iconVis = View.VISIBLE;
		}				

		// INVISIBLE rather than GONE keeps the icon's space when none is shown.
		viewHolder.actionTypeIcon.setVisibility(iconVis);

		int visConditionLayout = View.GONE;
		int visConditionTexts = View.GONE;

		if (top.hasCondition()) {			
			ConditionText ct = top.getCondition();
			
            String sPrefix = "";
            // Code 35 and other codes use different resource prefixes; codes 37 and 43 show no
            // prefix.
            if (typeCode == 35)
                sPrefix = ResourceStrings.get(resources, 1609) + " ";
            else if (typeCode != 37 && typeCode != 43)
                sPrefix = ResourceStrings.get(resources, 1266) + " ";
			
			viewHolder.conditionTextIf.setText(sPrefix);
			viewHolder.conditionText.setText(ct.getText(resources));
			viewHolder.conditionLayout.setVisibility(View.VISIBLE);
            
			visConditionLayout = View.VISIBLE;
			
			// Enabled actions get a green marker when isIfMatch is true and a red one otherwise;
			// disabled actions get a transparent one.
			if (top.isEnabled()) {
                
                // condition layout highlighting
                int iColour = 0;
                if (top.isIfMatch())
                    iColour = conditionColour(ConditionKind.IfMatches);
                else
                    iColour = conditionColour(ConditionKind.IfNotMatches);
                
                viewHolder.conditionMarker.setBackgroundColor(iColour);
            }
            else
                viewHolder.conditionMarker.setBackgroundColor(0);
            
            visConditionTexts = View.VISIBLE;
		}
		
		// anything to put in label?
		int visActionLabel = View.GONE;
		// Shown only with the taskEditActionLabels preference (default on); the label text is
		// parsed as HTML, with a border chosen for light or dark themes.
		if (top.hasLabel() && prefs.getBoolean("taskEditActionLabels", true)) {
		    viewHolder.actionLabel.setText(Html.fromHtml(top.getLabel() + " "));
		    viewHolder.actionLabel.setBackgroundResource(ThemeColors.isLightTheme(context) ? R.drawable.xml_label_border_light : R.drawable.xml_label_border_dark);
		    visActionLabel = View.VISIBLE;
		}
		
		viewHolder.conditionLayout.setVisibility(visConditionLayout);
		viewHolder.actionLabel.setVisibility(visActionLabel);
		
		if (visConditionLayout == View.VISIBLE) {
			viewHolder.conditionTextIf.setVisibility(visConditionTexts);
            viewHolder.conditionText.setVisibility(visConditionTexts);
            viewHolder.conditionMarker.setVisibility(visConditionTexts);
		}
				
		// remove all existing from layout
		viewHolder.markerLayout.removeAllViews();		

        int visAnnotation = View.GONE;
        if (top.hasAnnotation()) {
            SpannableStringBuilder ss = top.getAnnotation();
            viewHolder.annotationText.setText(ss);
            // The copy button gets a new listener on each bind, so a recycled row copies the
            // current action's annotation.
            viewHolder.annotationCopyButton.setOnClickListener(new AnnotationCopyListener(this, ss));
            visAnnotation = View.VISIBLE;
        }

	    viewHolder.annotationLayout.setVisibility(visAnnotation);

		// markers for the enclosing blocks
		List<Action> rList = task.getBlockActions((int)id, true, true, true);

		// A disabled action gets a 5dp bar in the disabled colour. It is added first and every
		// block marker is then inserted at index 0, so the bar ends up last and the block markers
		// appear in reverse order of the getBlockActions list.
		if (!top.isEnabled()) {  // disabled action
			View view = new View(context);
	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ThemeColors.dp(5), LinearLayout.LayoutParams.MATCH_PARENT);
	        int inset = ThemeColors.dp(1);
	        lp.setMargins(inset, inset, inset, inset);
	        view.setLayoutParams(lp);
	        view.setBackgroundColor(ThemeColors.resolveColor(context, R.attr.colourActionDisabled));
	        viewHolder.markerLayout.addView(view, 0);
		}

		// forInif lets a code 43 row skip the marker only for its first code 37 entry. lastIndex
		// is the last entry that was not code 43, because those entries continue before it is
		// updated.
		boolean forInif = false;
		
		int lastIndex = -1;
		
		for (int i = 0; i < rList.size(); i++) {
			Action t = rList.get(i);
			int code = t.getCode();
			
			if (code == 43)
			    continue;
			
			if (typeCode == 43 && code == 37 && !forInif) {
				// a code 43 row gets no marker for its first code 37 entry
				forInif = true;
			}
			else {
				View view = new View(context);
				
				int lpi = AppPrefs.isTablet(context) ? 1 : 0;
				
				// Built once per kind: 5dp wide, a left margin of 20dp on phones or 25dp on
				// tablets, and 1dp at top and bottom.
				if (dragLayoutParams[lpi] == null) {
					int offset = ThemeColors.dp(lpi == 0 ? 25 : 30);
					int width = ThemeColors.dp(5);
					dragLayoutParams[lpi] = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
					int dp1 = ThemeColors.dp(1);
					dragLayoutParams[lpi].setMargins(offset - width, dp1, 0, dp1);
				}
				
				view.setLayoutParams(dragLayoutParams[lpi]);

				ConditionKind ck;
				
				// A code 37 entry is green only when, searching down from i, the first isIfMatch
				// entry above lastIndex sits at lastIndex + 1; otherwise it is red. Example:
				// lastIndex is 0, entry 1 is code 43 and i is 2. If entry 2 matches, the search
				// stops at 2, which is above 1, and gives red; if only entry 1 matches, it gives
				// green. With no code 43 entries between, this is just the entry's own isIfMatch.
				if (code == 37 || code == 43) {
				    // search back to the previous marker for a matching entry
				    int lastIf = i;
				    while (lastIf > lastIndex && !rList.get(lastIf).isIfMatch())
				        lastIf--;
				    if (lastIf <= lastIndex)
				        lastIf = -1;
				    
				    ck = (lastIf != -1 && lastIf <= (lastIndex + 1) ?
				            ConditionKind.IfMatches : ConditionKind.IfNotMatches);
				}
				else
				    ck = t.isIfMatch() ? ConditionKind.For : ConditionKind.IfNotMatches;
                
				view.setBackgroundColor(conditionColour(ck));
				
				// add to layout start
				viewHolder.markerLayout.addView(view, 0);
			}
			
			lastIndex = i;
		}
		
		// Hides the marker column entirely when no marker was added.
		viewHolder.markerLayout.setVisibility(viewHolder.markerLayout.getChildCount() == 0 ?
		        View.GONE : View.VISIBLE);			

		viewHolder.problemIcon.setVisibility(top.hasError(context) ? View.VISIBLE : View.GONE);
		
		

		float imageAlpha = 1.0f;
		int visStep = View.GONE;
		// The selected step shows the play icon and a dragged one shows it at half opacity.
		// Otherwise the status dot is green for OK or Disabled, red for any other status, and
		// hidden when there is no status.
		if (selectedId == id) {
			viewHolder.stepIcon.setImageDrawable(playIcon);
			visStep = View.VISIBLE;
		}
		else if (dragId == id) {
			visStep = View.VISIBLE;
			viewHolder.stepIcon.setImageDrawable(playIcon);
			imageAlpha = 0.5f;
		}
		else {
			ActionStatus tes = top.getStatus();
			if (tes != null) {
				visStep = View.VISIBLE;
				viewHolder.stepIcon.setImageBitmap((tes == ActionStatus.OK || tes == ActionStatus.Disabled) ? okBitmap : errorBitmap);
			}
		}

		viewHolder.stepIcon.setVisibility(visStep);
        viewHolder.stepIcon.setAlpha(imageAlpha);

		return cv;
	
	}

	/**
	 * Rebuilds visible rows and condition results before notifying, so getCount and getView see
	 * the new state.
	 */
	@Override
	public final void notifyDataSetChanged() { 
		rebuildVisibleRows();
		precalcConditions();
		super.notifyDataSetChanged();
	}
	
	@Override
	public final void notifyDataSetInvalidated() { 
		rebuildVisibleRows();
		precalcConditions();
		super.notifyDataSetInvalidated();
	}
	
}
