/*
 * Upper-cases the first letter typed after the variable prefix character, so prefix plus "a"
 * becomes prefix plus "A". PopupEditor.attachTextWatcher registers it on the popup's field.
 */
package net.ixletro.android.tasker;

import android.text.Editable;
import android.text.TextWatcher;

final class FirstLetterCapitalizer implements TextWatcher
{
    final PopupEditor popup;

    FirstLetterCapitalizer(PopupEditor popup)
    {
        this.popup = popup;
    }

    public final void afterTextChanged(Editable s)
    {
        // capitalise first letter after the variable prefix
        if((s.length() == 2) && (s.charAt(0) == TaskerVariables.PREFIX_CHAR))
        {
            try
            {
                char c = s.toString().charAt(1);
                if (Character.isLowerCase(c))
                {
                    // These edits fire afterTextChanged again. The delete leaves length 1 and the
                    // insert leaves an upper-case letter, so neither pass changes anything
                    // further.
                    s.delete(1, 2);
                    s.insert(1, String.valueOf(Character.toUpperCase(c)).subSequence(0, 1));
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

}
