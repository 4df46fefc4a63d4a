/*
 * Sorts variable names into three groups: local names first, then system names, then all others.
 * Local names and the remaining names are compared naturally, and system names case-insensitively.
 * A name that is both local and system sorts with the local names.
 */
package net.ixletro.android.tasker;

import java.util.Comparator;

final class VariableSortComparator implements Comparator
{

	@Override
	public int compare(Object a, Object b)
	{
		String aString = (String) a;
		String bString = (String) b;

		// local first
		boolean aLocal = TaskerVariables.isLocalName(aString);
		boolean bLocal = TaskerVariables.isLocalName(bString);
		if (aLocal && bLocal)
			return TaskerVariables.compareNatural(aString, bString);
		else if (aLocal)
			return -1;
		else if (bLocal)
			return 1;

		// then system names
		boolean aPersist = NameUtils.isSystemName(aString);
		boolean bPersist = NameUtils.isSystemName(bString);
		if (aPersist && bPersist)
			return aString.compareToIgnoreCase(bString);
		else if (aPersist)
			return -1;
		else if (bPersist)
			return 1;

		// finally, simple
		return TaskerVariables.compareNatural(aString, bString);
	}
}
