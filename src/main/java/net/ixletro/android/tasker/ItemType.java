package net.ixletro.android.tasker;

/**
 * The kinds of scene element (SceneItem); an element is stored with the constant's name.
 */
public enum ItemType {
    /**
     * Stored by name, so renaming a constant changes what is written.
     */
    BUTTON, CHECKBOX, IMAGE, LIST, MAP, OVAL, PICKER, RECT, SLIDER, SPINNER, TEXT, TEXTEDIT, TOGGLE
}
