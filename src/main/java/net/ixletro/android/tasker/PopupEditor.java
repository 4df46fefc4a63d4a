/*
 * A focusable popup that collects one string in an EditText, with an optional prompt above it and
 * an accept view. The constructor inflates the layout, seeds the field with initialValue and
 * styles it for the light or dark theme. Callers chain the fluent setters, then call show or
 * showAtAnchor, which place the popup relative to an anchor view and possibly a list row. The
 * accept and editor-action listeners receive this popup, and storeValue copies the text into value
 * and sets changed, which also stops PopupUpdateHandler's repositioning. After dismissal, value is
 * read against initialValue, and release drops the view references, so no view-based method may be
 * called after it.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

// like a pop-up menu, but with single EditText for user input
// provides callback when dismissed

public final class PopupEditor extends PopupWindow
{
    EditText editText;
    TextView promptView;

    /**
     * Optional list row being edited, used only by showAtAnchor to choose placement. -1 means no
     * row.
     */
    ListView listView = null;
    int listPosition = -1;

    private String initialValue = null;
    /**
     * Stays null until storeValue runs, so isTextUnset can tell a never-accepted edit from an
     * accepted empty string.
     */
    String value = null;

    /**
     * Set by storeValue and markChanged. Once true, PopupUpdateHandler stops calling update.
     */
    boolean changed = false;

    /**
     * Added to the showAsDropDown offsets. xOffset has no setter and stays 0.
     */
    private int yOffset = 0, xOffset = 0;

    public PopupEditor(Context context, String initialValue)
    {
        // The final true makes the window focusable, which the EditText needs to receive typed
        // input.
        super(LayoutInflater.from(context).inflate(R.layout.popup_edittext, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        this.initialValue = initialValue;

        View contentView = getContentView();

        promptView = (TextView)contentView.findViewById(R.id.prompt);
        editText = (EditText)contentView.findViewById(R.id.text);

        View acceptView = contentView.findViewById(R.id.accept);

        // A null or empty initial value leaves the field blank. Otherwise the whole text is
        // selected so typing replaces it.
        if (!TextUtils.isEmpty(initialValue))
        {
            editText.setText(initialValue);
            editText.selectAll();
        }

        acceptView.setOnClickListener(new AcceptClickListener(this));

        setClippingEnabled(true);
        // Together with ALWAYS_VISIBLE and ADJUST_PAN below, this asks for the soft keyboard on
        // show and pans the window rather than resizing it.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        int mode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        mode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        setSoftInputMode(mode);

        boolean lightTheme = ThemeColors.isLightTheme(context);

        editText.setOnEditorActionListener(new EditorActionListener(this));
        
        setBackgroundDrawable(context.getResources().getDrawable(lightTheme ? R.drawable.cust_menu_dropdown_panel_holo_light : R.drawable.cust_menu_dropdown_panel_holo_dark));

        int editTextAppearance = lightTheme ? android.R.style.TextAppearance_Holo_Widget_PopupMenu_Large : R.style.TextAppearance_PopupWindowDarkAB;
        editText.setTextAppearance(context, editTextAppearance);
    }

    // detaches the text watcher and drops the view references
    static void release(PopupEditor popup)
    {
        if (popup.textWatcher != null)
        {
            // The failure is caught so the references below are still cleared.
            try
            {
                popup.editText.removeTextChangedListener(popup.textWatcher);
            }
            catch (Exception e)
            {
            }

            popup.textWatcher = null;
        }

        popup.listView = null;
        popup.listPosition = -1;
        popup.editText = null;
        popup.promptView = null;
    }

    /**
     * Always returns true, whatever the second argument.
     */
    static boolean markChanged(PopupEditor popup, boolean unused)
    {
        popup.changed = true;
        return true;
    }

    static void storeValue(PopupEditor popup)
    {
        popup.value = AppUtil.getText(popup.editText);
        popup.changed = true;
    }

    public final PopupEditor setList(ListView listView, int listPosition)
    {
        this.listView = listView;
        this.listPosition = listPosition;

        return this;
    }

    public final PopupEditor setPrompt(int resId)
    {
        // -1 means no prompt. The prompt view is then left as the layout defines it.
        if(resId != -1)
        {
            String ps = ResourceStrings.format(promptView.getContext(), resId, new Object[0]);
            promptView.setVisibility(View.VISIBLE);
            PopupListWindow.applyPopupTextStyle(promptView, ps);
        }

        return this;
    }

    public final void show(View v, boolean aboveVsBelowAnchor)
    {
        showAtAnchor(v, null, aboveVsBelowAnchor);
    }

    public final void showAtAnchor(View v, View fallbackAnchor, boolean aboveVsBelowAnchor)
    {
        Configuration config = editText.getContext().getResources().getConfiguration();

        boolean softKey = true;
        // A soft keyboard is assumed unless the device reports a keyboard that is not hidden.
        if ((config.keyboard != Configuration.KEYBOARD_NOKEYS) && (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO))
        {
            softKey = false;
        }

        // The row must lie within 0 to getCount()-1.
        boolean haveListPosition = ((listView != null) && (listPosition >= 0) && (listPosition < listView.getCount()));

        if(softKey && haveListPosition)
        {
            final int lastVis = listView.getLastVisiblePosition();
            final int firstVis = listView.getFirstVisiblePosition();

            AppLog.log("PET", "listItem: " + listPosition + "firstvis " + firstVis + " lastVis: " + lastVis);
            
            // Example: firstVis 10 and listPosition 11 gives 11-10=1<2. The row is near the top of
            // the visible rows, so placement switches to below the anchor.
            if (!aboveVsBelowAnchor && ((listPosition - firstVis) < 2))
            {
                AppLog.log("PET", "use top offsets");
                aboveVsBelowAnchor = true;
            }
            else if((fallbackAnchor != null) && ((lastVis - listPosition) < 4))
            {
                AppLog.log("PET", "use bottom anchor");
                v = fallbackAnchor; 
            }
            
        }

        AppLog.log("PET", "soft: " + softKey + " have anchor: " + (v != null) + " show top " + aboveVsBelowAnchor + " have list " + haveListPosition);
        // True drops the popup below the anchor, overlapping it by 10dp.
        if (aboveVsBelowAnchor)
        {
            showAsDropDown(v, xOffset, yOffset - ThemeColors.dp(10));
        }
        else
        {
            // Example: a 60 px anchor lifts the popup by 60 px plus 55dp, above the anchor and 50
            // px to the right. v must be non-null on this path because getHeight is called.
            int vspace = ThemeColors.dp(48);

            showAsDropDown(v, xOffset + 50, yOffset - v.getHeight() - vspace - ThemeColors.dp(7));
        }

        // Only above-anchor placement with a soft keyboard starts the repeated update loop, first
        // after 300 ms.
        if(!aboveVsBelowAnchor && softKey )
        {
            // keep re-positioning the popup for a while after showing it
            new PopupUpdateHandler(this, v).sendEmptyMessageDelayed(0, 300); 
        }
        
    }

    public final PopupEditor setYOffset(int yOffset)
    {
        this.yOffset = yOffset;
        return this;
    }

    public final PopupEditor setHintResource(int resId)
    {
        if(resId != -1)
        {
            editText.setHint(ResourceStrings.format(editText.getContext(), resId, new Object[0]));
        }

        return this;
    }

    /**
     * Allows up to 15 lines and requests no IME action. The title resource is not read here.
     */
    public final PopupEditor configureMultiline(int titleResId)
    {
        editText.setSingleLine(false);
        editText.setMaxLines(15);
        editText.setImeOptions(EditorInfo.IME_NULL);

        return this;
    }

    public final void attachTextWatcher()
    {
        // The watcher is kept in a field so release can remove it.
        textWatcher = new FirstLetterCapitalizer(this);

        editText.addTextChangedListener(textWatcher);
    }

    public final PopupEditor setText(String text)
    {
        if (text != null)
            AppUtil.setText(editText, text);

        return this;
    }

    public final PopupEditor setDismissCallback(DismissCallback dc)
    {
        setOnDismissListener(new PopupEditorDismissListener(this, dc));

        return this;
    }

    TextWatcher textWatcher = null;

    public final boolean isTextUnset()
    {
        return value == null;
    }

    public final String getTrimmedText()
    {
        // Returns null when no value was stored.
        return (value == null) ? value : value.trim();
    }

    public final boolean isModified()
    {
        // Compares null-safely. Initial "abc" with value "abc" is unmodified, while value null
        // with initial "abc" counts as modified.
        return !(value == null ? initialValue == null : value.equals(initialValue));
    }
}
