package net.ixletro.android.tasker;

import android.content.pm.PackageManager;

/**
 * One need of an item: a plugin or app package that must be installed, or a scene.
 */
public final class Requirement {

    private final RequirementType type;
    private final int code;
    private final String target;

    public Requirement(RequirementType type, int code, String target) {
        this.type = type;
        this.code = code;
        this.target = target;
    }

    public Requirement(RequirementType type, String target) {
        // A code of -1 marks a requirement with no code.
        this(type, -1, target);
    }

    public RequirementType getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    /** Packages must be installed; a scene need is met only by the scene being shown, which checkActions allows. */
    public boolean isSatisfied(PackageManager pm, ActionContext actionContext, ExecutionContext task) {
        return type != RequirementType.Scene && PackageUtils.isPackageInstalled(pm, target);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Requirement))
            return false;
        Requirement r = (Requirement) o;
        // Type, code and target must all match, and two null targets count as equal. Keep this in
        // step with hashCode.
        return type == r.type && code == r.code && (target == null ? r.target == null : target.equals(r.target));
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with a null target hashing to 0. For example, code -1
        // adds -31 before the target's hash.
        return (type.hashCode() * 31 + code) * 31 + (target == null ? 0 : target.hashCode());
    }

    @Override
    public String toString() {
        return type + " " + target;
    }
}
