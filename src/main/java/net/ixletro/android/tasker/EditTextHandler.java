/*
 * Handler that fills an edit field of the editor with one of the given texts, chosen by an index
 * carried in the message data.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

final class EditTextHandler extends Handler
{
	final ActionEdit editor;
    final String[] texts;
    final int viewIndex;
    
    EditTextHandler(ActionEdit editor, String[] texts, int viewIndex)
    {
    	this.editor = editor;
    	this.texts = texts;
    	this.viewIndex = viewIndex;
    }
    
    @Override
    public final void handleMessage(Message msg)
    {
    	// Only message code 1 is acted on; any other code is ignored.
    	if (msg.what == 1)
    	{
    		// A missing "index" key gives 0 from Bundle.getInt, so texts[0] is used; an index
    		// outside the array throws.
    		int index = msg.getData().getInt("index");
	        String text = texts[index];
	        // A viewIndex of -1 targets the editor's last focused field; any other value indexes
	        // editTexts directly.
	        EditText editText = (viewIndex == -1) ? editor.getEditText(editor.lastFocusedField) : editor.editTexts[viewIndex];
	        if (editText != null)
	        {
	            AppUtil.setText(editText, text);
	        }    			    		                    	
    	}
    }
}
