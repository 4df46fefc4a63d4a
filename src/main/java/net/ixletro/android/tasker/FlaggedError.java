package net.ixletro.android.tasker;

public class FlaggedError extends ActionSpec {
    public int flags2;
    public FlaggedError(int c, int n, int t, int f, String a, Object... d) {
        super(c, n, t, a, 5, d); 
        flags2 = f;
    }
    
    /**
     * Flag bits in flags2: 1 means optional, 2 private, 4 internal. They may be combined.
     */
    public final boolean isPrivate() { return (flags2 & 2) != 0; }
    public final boolean isPrivateOrOptional() { return isPrivate() || isOptional(); }
    public final boolean isOptional() { return (flags2 & 1) != 0; } 
    public final boolean isInternal() { return (flags2 & 4) != 0; } 
}
