/*
 * Holds per-argument metadata as parallel arrays built from a flat varargs list, and uses each
 * argument's type number to create parameter objects, unpack them from a BundleWrapper or pack
 * them into one. createArgs, unpackArg and packArgs share one type mapping (0 code, 1 ActionArg, 2
 * list, 3 code and id, 4 id, 5 vars, 6 action), and packArgs casts the list entry at each argument
 * index to the class for that type. Static helpers parse colon-separated type strings and map
 * argument names to file or folder type tags.
 */
package net.ixletro.android.tasker;

import java.util.List;

public class ArgSpec
{
	/**
	 * Parallel arrays indexed by argument number; the constructor gives them all the same length.
	 */
	private int[] types;
	private int[] codes;
	private String[] names;
	private int[] flags;
	private int[] defaults;
	private int[] limits;

	private static final String TAG = "SpecCommon";

	/**
	 * Reads args as n records of step items each; step must be at least 4, and leftover items
	 * past n*step are ignored. Example: step 5 with 10 items gives 2 args.
	 */
	public ArgSpec(int step, Object... args)
	{
		// per arg: type, code, name, flags [, default [, limit]]
	
		int n = args.length / step;
		types = new int[n];
		codes = new int[n];
		names = new String[n];
		limits = new int[n];
		defaults = new int[n];
		flags = new int[n];

		for (int i = 0; i < n; i++)
		{
			int item = i * step;

			// An item of the wrong class at any of these positions makes the cast throw
			// ClassCastException.
			final int type = ((Integer)args[item]).intValue();
			final int code = ((Integer)args[item + 1]).intValue();
			final String name = (String)args[item + 2];
			final int flag = ((Integer)args[item + 3]).intValue();
			// Example: a step 6 record (1, 7, "file", 1, 0, 255) gives type 1, code 7, name file,
			// flags 1 (private), default 0 and limit 255; with step 4 the default is 0 and the
			// limit -1.
			int def = 0;
			if (step >= 5)
				def = ((Integer)args[item + 4]).intValue();
			int limit = -1;
			if (step >= 6)
				limit = ((Integer)args[item + 5]).intValue();


			types[i] = type;
			flags[i] = flag;
			codes[i] = code;
			names[i] = name;
			defaults[i] = def;
			limits[i] = limit;
		}
	}

	public final String getName(int j) { return names[j]; }

	public final void unpackArg(int i, BundleWrapper b, List l)
	{	
		// Each recognised type adds one parameter to l; an unknown type is logged and nothing is
		// added.
		switch (types[i])
		{
			case 0:
				l.add(new CodeParam(b));
				break;
			case 2:
				l.add(new ListParam(b));
				break;
			case 4:
				l.add(new IdParam(b));
				break;
			case 3:
				l.add(new CodeAndIdParam(b));
				break;
			case 5:
				l.add(new VarsParam(b));
				break;
			case 6:
				l.add(new ActionParam(b));
				break;
			case 1:
				// b may be null, in which case the version counts as 0 and no slash fix applies.
				final int sourceVersion =
									b != null ? b.getVersion() : 0;
				// The slash fix applies only when bit 8 of the stored version is set and
				// ActionArg.needsSlashFix accepts the type string that lookup gives for this
				// argument's name.
				final boolean fixInitialSlash =
						(sourceVersion & 8) > 0
							&&
						ActionArg.needsSlashFix(lookup(names[i]));
					
				l.add(new ActionArg(b, fixInitialSlash));
				break;
			default:
				AppLog.error(TAG, " unpackArg: unknown arg type: " + Integer.toString(types[i]));
				break;
		}
	}

	public final void createArgs(List l)
	{
		// Adds fresh parameters in argument order, one per recognised type.
		for (int i = 0; i < size(); i++)
		{
			switch (types[i])
			{
			case 0:
				l.add(new CodeParam());
				break;
			case 2:
				l.add(new ListParam());
				break;
			case 4:
				l.add(new IdParam());
				break;
			case 3:
				l.add(new CodeAndIdParam());
				break;
			case 5:
				l.add(new VarsParam());
				break;
			case 6:
				l.add(new ActionParam());
				break;
			case 1:
				l.add(new ActionArg());
				break;
			default:
				AppLog.error(TAG, "createArgs: bad arg type: " + types[i]);
				break;
			}
		}
	}

	public final void packArgs(BundleWrapper b, List l, int v)
	{
		for (int i = 0; i < size(); i++)
		{
			final int type = types[i];
			// Each argument is stored under a key built from "arg" and its index.
			final String name = BundleWrapper.indexedKey("arg", i);

			switch (type)
			{
			case 0:
				b.put(name, ((CodeParam)l.get(i)).pack(0));
				break;
			case 2:
				b.put(name, ((ListParam)l.get(i)).pack(0));
				break;
			case 4:
				b.put(name, ((IdParam)l.get(i)).pack(0));
				break;
			case 3:
				b.put(name, ((CodeAndIdParam)l.get(i)).pack(0));
				break;
			case 5:
				b.put(name, ((VarsParam)l.get(i)).pack(0));
				break;
			case 6:
				b.put(name, ((ActionParam)l.get(i)).pack(0));
				break;
			case 1:
				// Here the slash fix depends on bit 4 of v, while unpackArg tests bit 8 of the
				// bundle's version.
				final boolean fixInitialSlash =
						(v & 4) > 0
							&&
						ActionArg.needsSlashFix(lookup(names[i]));
				b.put(name,
						((ActionArg)l.get(i)).pack(v, fixInitialSlash));
				break;
			default:
				AppLog.error(TAG, "packArgs: unknown arg type: " + Integer.toString(type));
				break;
			}
		}
	}

	public final PrivacySetting getVisibility(int i)
	{
		// Bit 1 of the flags marks a private argument; other bits play no part here.
		return (flags[i] & 1) > 0 ? PrivacySetting.Private : PrivacySetting.Public;
	}

	public final int getLimit(int i)
	{
		return limits[i];
	}

	public final int getType(int i) { return types[i]; }

	public final int size() 
	{
		return types == null ? 0 : types.length;
	}

	public final int getDefault(int i) { return defaults[i]; }
	public final int getCode(int i) { return codes[i]; }

	// The type strings are colon-separated. An empty string gets a fixed default from each method.

	public static String getTypeTag(String type) {
		// Example: "a:1:2" gives "a", and a string without a colon is returned whole.
		if (type.equals(""))
			return "t";
		String[] parts = type.split(":");
		return parts[0];
	}
	
	public static int parseSecondInt(String type) {
		if (type.equals(""))
			return 1;
		String[] parts = type.split(":");
		// Example: "x:5" gives 5; a string without a colon throws ArrayIndexOutOfBoundsException
		// and a non-numeric second part throws NumberFormatException.
		return new Integer(parts[1]);
	}
	
	public static int parseSecondIntOrMax(String type) {
		if (type.equals(""))
			return Integer.MAX_VALUE;
		String[] parts = type.split(":");
		// Same parsing as parseSecondInt; only the empty-string result differs.
		return new Integer(parts[1]);
	}
	
	public static int parseFirstIntOrMin(String type) {
		if (type.equals(""))
			return Integer.MIN_VALUE;
		String[] parts = type.split(":");
		// Example: "3:9" gives 3; a non-numeric first part throws NumberFormatException.
		return new Integer(parts[0]);
	}
	
	public static int parseThirdOrFirstInt(String type) {
		if (type.equals(""))
			return Integer.MIN_VALUE;
		String[] parts = type.split(":");
		// Example: "1:9:4" gives 4, "1:9:?" gives Integer.MIN_VALUE, and "1:9" falls back to the
		// first part, giving 1.
		return parts.length > 2 ?
				(parts[2].equals("?") ? Integer.MIN_VALUE : new Integer(parts[2])) :
					parseFirstIntOrMin(type);
	}
	
	public static boolean isKnown(String type) {        
		// Empty counts as known; "?" alone or a "?" third part makes it unknown, so "1:9:?" is
		// unknown while "?:9" is known.
		if (!type.equals(""))
		{
			if (type.equals("?"))
				return false;
			String[] parts = type.split(":");
			if (parts.length >= 3 && parts[2].equals("?"))
				return false;
		}
		return true;
	}

	public static String typeToName(int type) {
		String n = "?";
		
		// An unrecognised type is logged and still returns "?".
		switch (type) {
			case 0: n = "int"; break;
			case 1: n = "str"; break;
			case 2: n = "app"; break;
			case 3: n = "bool"; break;
			case 4: n = "icon"; break;
			case 5: n = "bundle"; break;
			case 6: n = "scene"; break;
			default: 
				AppLog.error("AC", "bad argument type: " + type);
		}
		
		return n;
	}

	/**
	 * The type string of an argument by its name: "f" for a file, "d" for a folder, "" (text) for
	 * the rest.
	 */
	public static String lookup(String argName) {
		if ("file".equals(argName) || "path".equals(argName))
			return "f";
		return "dir".equals(argName) ? "d" : "";
	}
}
