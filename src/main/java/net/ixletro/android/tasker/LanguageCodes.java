package net.ixletro.android.tasker;

/**
 * Languages that the help pages come in.
 */
public final class LanguageCodes {

    private static final String[] HELP_LANGUAGES = { "en" };

    private LanguageCodes() {
    }

    /** The language itself when help comes in it, else English. */
    public static String toHelpLanguage(String language) {
        for (String l : HELP_LANGUAGES)
            if (l.equals(language))
                return l;
        // Null or unknown codes fall back to "en"; the match is case-sensitive.
        return HELP_LANGUAGES[0];
    }
}
