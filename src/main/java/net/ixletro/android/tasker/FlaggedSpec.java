/*
 * ActionSpec whose flags bitmask marks a spec as optional (bit 1), private (bit 2) or internal
 * (bit 4); isPrivateOrOptional is true when either of the first two bits is set.
 */
package net.ixletro.android.tasker;

public class FlaggedSpec extends ActionSpec {
    public int flags2;
    public FlaggedSpec(int code, int kind, int group, int flags, String fileName, Object... args) {
        super(code, kind, group, fileName, 5, args); 
        flags2 = flags;
    }
    
    public final boolean isPrivate() { return (flags2 & 2) != 0; }
    public final boolean isPrivateOrOptional() { return isPrivate() || isOptional(); }
    public final boolean isOptional() { return (flags2 & 1) != 0; } 
    public final boolean isInternal() { return (flags2 & 4) != 0; } 
}
