/*
 * Tracks whether an object's needs are met for an action, condition or event code, and holds a
 * privacy setting that is saved to and loaded from a BundleWrapper. Each check method clears the
 * failed flag, gathers Requirement objects based on the concrete class, and stops at the first
 * unsatisfied one. isFailed then reports that outcome. Classes are matched exactly, so a further
 * subclass of ActionArg, AppItem or IconHolder adds no requirements here.
 */
package net.ixletro.android.tasker;

import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

public abstract class Requirements {
  /**
   * Result of the latest check; false until a check runs.
   */
  private boolean failed = false;

  /**
   * Unset means savePrivacy writes nothing.
   */
  private PrivacySetting privacy = PrivacySetting.Unset;

  public Requirements() {
  }

  public Requirements(BundleWrapper wrapper, String prefix, int distributionCode) {
    loadPrivacy(wrapper, prefix, distributionCode);
  }

  public final void checkConditions(PackageManager pm, ActionContext actionContext,
      int code, int distributionCode) {
    // Cleared first so an earlier failure does not stay set after a passing check.
    failed = false;

    Set<Requirement> requirements = new HashSet<Requirement>();

    // A requirement is added only for an exact ActionArg that has a plugin, with a plugin code
    // according to CodeUtil and distribution code 1. In every other case the set stays empty and
    // the check passes.
    if (getClass() == ActionArg.class) {
      ActionArg ai = (ActionArg) this;
      if (CodeUtil.isPluginCode(code) &&
          distributionCode == 1 &&
          ai.hasPlugin()) {
        requirements.add(new Requirement(RequirementType.ConditionPlugin, code, ai.getPlugin()));
      }
    }

    for (Requirement r : requirements) {
      if (!r.isSatisfied(pm, actionContext, null)) {
        failed = true;
        break;
      }
    }
  }

  public final void checkActions(PackageManager pm, ActionContext actionContext,
      int code, int distributionCode, String model, String sceneUuid, ExecutionContext c) {
    failed = false;

    Set<Requirement> requirements = collectRequirements(null, code, distributionCode, model);
    if (requirements != null) {
      for (Requirement r : requirements) {
        if (!r.isSatisfied(pm, actionContext, c)) {
          // don't fail so long as only need is for a scene shown, we're showing a scene and it's the one required
          if (sceneUuid != null && r.getType() == RequirementType.Scene &&
              sceneUuid.equals(r.getTarget()))
            continue;

          failed = true;
          break;
        }
      }
    }
  }

  public final void savePrivacy(BundleWrapper wrapper) {
    if (privacy != PrivacySetting.Unset)
      wrapper.putString("privacy", privacy.toString());
  }

  public final void loadPrivacy(BundleWrapper wrapper, String prefix, int distributionCode) {
    if (wrapper != null) {
      wrapper.setPrefix(prefix);
      if (wrapper.containsKey("privacy"))
        privacy = PrivacySetting.valueOf(wrapper.getString("privacy"));
    }
  }

  /**
   * Adds to the given set, or creates one when it is null and this class contributes something. It
   * returns null when set is null and nothing applies, for example an AppItem without a package
   * name; checkActions treats that null as no requirements.
   */
  public final Set collectRequirements(Set set, int code, int distributionCode, String model) {
    Class c = getClass();
    if (c == ActionArg.class) {
      ActionArg ai = (ActionArg) this;

      if (set == null)
        set = new HashSet<Requirement>();
      ai.addRequirements(set, code, distributionCode, model);

      if (ActionCodes.isPluginCode(code) &&
          distributionCode == 1 &&
          ai.hasPlugin()) {
        set.add(new Requirement(RequirementType.ActionPlugin, code, ai.getPlugin()));
      }
    } else if (c == AppItem.class) {
      AppItem ai = (AppItem) this;
      if (ai.hasPackageName()) {
        if (set == null)
          set = new HashSet<Requirement>();
        set.add(new Requirement(RequirementType.App, ai.getPackageName()));
      }
    } else if (c == IconHolder.class) {
      if (set == null)
        set = new HashSet<Requirement>();
      IconHolder ih = (IconHolder) this;
      ih.addRequirements(set);
    }
    return set;
  }

  public final void checkEvents(PackageManager pm, ActionContext actionContext, int code,
      int distributionCode) {
    failed = false;

    Set<Requirement> requirements = new HashSet<Requirement>();

    if (getClass() == ActionArg.class) {
      ActionArg ai = (ActionArg) this;
      // Same rule as checkConditions, except that EventCodes decides which codes are plugin codes.
      if (EventCodes.isPluginCode(code) &&
          distributionCode == 1 &&
          ai.hasPlugin()) {
        requirements.add(new Requirement(RequirementType.EventPlugin, code, ai.getPlugin()));
      }
    }

    for (Requirement r : requirements) {
      if (!r.isSatisfied(pm, actionContext, null)) {
        failed = true;
        break;
      }
    }
  }

  public final boolean isFailed() {
    return failed;
  }

}
