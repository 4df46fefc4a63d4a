/*
 * Both tables are sized from their enum's values() and filled once in the static initializer.
 */
package net.ixletro.android.tasker;

// ordinal lookup tables for switches over the scene element enums
final class TaskerSwitchMaps
{
	/**
	 * Indexed by ordinal; any constant not assigned below keeps the default value 0. For example,
	 * Position maps to 2.
	 */
	static final int[] sceneElementPropertyMap = new int[SceneElementProperty.values().length];
	static final int[] sceneElementTypeMap;
	
	static
	{
		// Each assignment has its own try block. If a constant is absent from the enum at run
		// time, the resulting NoSuchFieldError is swallowed, so only that entry stays 0.
		try {
			sceneElementPropertyMap[SceneElementProperty.Value.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			sceneElementPropertyMap[SceneElementProperty.Position.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			sceneElementPropertyMap[SceneElementProperty.Size.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			sceneElementPropertyMap[SceneElementProperty.Visibile.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		// Allocated after the property table is filled. Entries run from 1 for TEXTEDIT to 12 for
		// LIST, in the order assigned below.
		sceneElementTypeMap = new int[ItemType.values().length];
		try {
			sceneElementTypeMap[ItemType.TEXTEDIT.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			sceneElementTypeMap[ItemType.TEXT.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			sceneElementTypeMap[ItemType.BUTTON.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			sceneElementTypeMap[ItemType.IMAGE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			sceneElementTypeMap[ItemType.SLIDER.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			sceneElementTypeMap[ItemType.SPINNER.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			sceneElementTypeMap[ItemType.PICKER.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			sceneElementTypeMap[ItemType.CHECKBOX.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			sceneElementTypeMap[ItemType.TOGGLE.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			sceneElementTypeMap[ItemType.RECT.ordinal()] = 10;
		} catch (NoSuchFieldError e) {}
		try {
			sceneElementTypeMap[ItemType.OVAL.ordinal()] = 11;
		} catch (NoSuchFieldError e) {}
		try {
			// As the last entry, LIST takes 12; any ItemType not listed here reads as 0.
			sceneElementTypeMap[ItemType.LIST.ordinal()] = 12;
		} catch (NoSuchFieldError e) {}
	}
}
