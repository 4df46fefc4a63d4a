/*
 * Orders Integer codes by their labels, read from the labels map as string resource ids and
 * compared ignoring case, while two chosen codes are pushed after every labelled one.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.util.Comparator;
import java.util.Map;

final class LabelComparator implements Comparator
{
	final int sortLastCode;
	final int sortNextToLastCode;
	final Context context;
	final Map labels;

	LabelComparator(int sortLast, int sortNextToLast, Context c, Map ls)
	{
		sortLastCode = sortLast;
		sortNextToLastCode = sortNextToLast;
		context = c;
		labels = ls;
	}

	// both special codes sort after all labelled ones, sortLastCode at the very end
	@Override
	public final int compare(Object arg1, Object arg2)
	{
		final Integer a1 = (Integer)arg1;
		final Integer a2 = (Integer)arg2;

		int compResult = 0;

		// The sortLastCode checks come first, so comparing sortNextToLastCode with sortLastCode
		// reaches the second branch and returns -1.
		if (a1.intValue() == sortLastCode)
		{
			compResult = 1;
		}
		else if (a2.intValue() == sortLastCode)
		{
			compResult = -1;
		}
		else if (a1.intValue() == sortNextToLastCode)
		{
			compResult = 1;
		}
		else if (a2.intValue() == sortNextToLastCode)
		{
			compResult = -1;
		}
		else
		{
			// Every other code must have an entry in labels, since a null from the map throws when
			// unboxed.
			String s1 = ResourceStrings.get(context, ((Integer)labels.get(a1)).intValue());
			String s2 = ResourceStrings.get(context, ((Integer)labels.get(a2)).intValue());
			compResult = s1.compareToIgnoreCase(s2);
		}

		return compResult;
	}
}
