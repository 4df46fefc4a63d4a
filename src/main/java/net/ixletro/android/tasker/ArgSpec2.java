package net.ixletro.android.tasker;

/**
 * Parses colon-separated type strings. An empty string gets a fixed default from each method.
 */
public final class ArgSpec2 {
    
    public static String getTypeTag(String type) {
        if (type.equals(""))
            return "t";
        String[] parts = type.split(":");
        return parts[0];
    }
    
    public static int parseSecondInt(String type) {
        if (type.equals(""))
            return 1;
        String[] parts = type.split(":");
        // Throws when the string has no colon or the second field is not an integer.
        return new Integer(parts[1]);
    }
    
    public static int parseSecondIntOrMax(String type) {
        if (type.equals(""))
            return Integer.MAX_VALUE;
        String[] parts = type.split(":");
        return new Integer(parts[1]);
    }
    
    public static int parseFirstIntOrMin(String type) {
        if (type.equals(""))
            return Integer.MIN_VALUE;
        String[] parts = type.split(":");
        return new Integer(parts[0]);
    }
    
    /**
     * Uses the third field when there is one. A "?" there gives MIN_VALUE, and with two or fewer
     * fields the first field is used. Example: "1:5:9" gives 9, and "3:5" gives 3.
     */
    public static int parseThirdOrFirstInt(String type) {
        if (type.equals(""))
            return Integer.MIN_VALUE;
        String[] parts = type.split(":");
        return parts.length > 2 ?
                (parts[2].equals("?") ? Integer.MIN_VALUE : new Integer(parts[2])) :
                    parseFirstIntOrMin(type);
    }
    
    /**
     * The string is unknown if it is "?" or its third field is "?". An empty string counts as
     * known.
     */
    public static boolean isKnown(String type) {        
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

    /**
     * Unknown codes are logged and returned as "?".
     */
    public static String typeToName(int type) {
        String n = "?";
        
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
