/*
 * Extends the argument table with a code, kind, group and help file name, and searches arrays of
 * such specs against a filter. collectMatches walks the specs and their display names in step,
 * loads each spec's help file when doHelp is set, and adds a FeatureItem to the list when the
 * filter matches a code name of an argument, the display name or the help text.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

public class ActionSpec extends ArgSpec
{
	private int kind;
	private String fileName;
	public int code;
	public int group;

	/**
	 * The first four parameters fill this class; step and args go unchanged to ArgSpec, which
	 * splits args into per-argument records.
	 */
	public ActionSpec(int code, int k, int g, String fn, int step, Object... args)
	{
		super(step, args);
		this.code = code;
		kind = k;
		fileName = fn;
		group = g;
	}

	public final int getKind() { return kind; }
	public final String getFileName() { return fileName; }


	public static void collectMatches(final Context c, final FeatureFilter f,
			final FeatureType ft,
			final String[] names, final String featureFilename, final ActionSpec[] as, 
			final boolean doHelp, final List l)
	{
		// need to match code name or help

		final File helpDir =
				HTMLView.getHelpDir(LanguageCodes.toHelpLanguage(AppPrefs.getLanguage(c)));

		// names must be at least as long as as, since names[j] is the display name of as[j].
		for (int j = 0; j < as.length; j++)
		{
			final ActionSpec s = as[j];
			final String name = names[j];
			String helpText = null;
			if (doHelp)
			{
				final String helpFileName = s.getFileName();
				if (helpFileName != null)
				{
					final File helpFile = new File(helpDir, HasArgsEdit.helpFilePath(featureFilename, helpFileName));
					if (helpFile.exists())
						helpText = AppPrefs.readFile(helpFile);
				}
			}

			boolean keepItem = false;

			// Only type 0 arguments are searched for code names, and the loop stops at the first
			// match through keepItem.
			for (int i = 0; i < s.size() && !keepItem; i++)
			{	
				if (s.getType(i) == 0)
				{
					String[] codeNames = null;

					// These are exact class checks, so a subclass of any of the three spec classes
					// gets no code names here.
					if (as[j].getClass().equals(ActionItemSpec.class))
					{
						codeNames = ActionCodes.getArgCodeNames(c.getResources(), s.code, i, null);
					}
					else if (s.getClass().equals(EventItemSpec.class))
					{
						codeNames = EventCodes.getArgCodeNames(c.getResources(), s.code, i);
					}
					else if (s.getClass().equals(StateItemSpec.class))
					{
						codeNames = CodeUtil.getArgCodeNames(c.getResources(), s.code, i);
					}

					if (codeNames != null)
					{
						for (int ci = 0; ci < codeNames.length && !keepItem; ci++)
						{
							keepItem = f.matches(codeNames[ci]);
						}
					}
				}
			}

			// helpText stays null when doHelp is false, the spec has no help file name or the file
			// does not exist, and f.matches then receives null.
			if (keepItem || f.matches(name) || f.matches(helpText))
			{
				final FeatureItem fi = new FeatureItem(ft, name, true, null);

				// Removes the HTML head, the H3 heading holding the item's own name (quoted so
				// regex characters in the name match literally) and the closing tags, leaving the
				// body text as the description.
				if (helpText != null)
					fi.description = helpText.replaceFirst("<html>.*<body>", "").replaceFirst("<H3>" + Pattern.quote(name) + "</H3>", "").replaceFirst("</P></body></html>", "");
				l.add(fi);
			}
		}
	}
}
