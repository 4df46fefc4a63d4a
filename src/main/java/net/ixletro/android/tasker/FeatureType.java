package net.ixletro.android.tasker;

/**
 * Kinds of feature search results.
 */
public enum FeatureType {
    /**
     * Each FeatureItem carries one of these as its type.
     */
    FeatureVar, FeatureState
}
