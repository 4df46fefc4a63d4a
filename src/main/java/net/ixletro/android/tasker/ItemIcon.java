package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * An icon given by name: a drawable of the app, else an image file path.
 */
public final class ItemIcon {

    private final String name;

    ItemIcon(String name) {
        this.name = name;
    }

    /** The icon's drawable, or null when the name gives none. */
    public Drawable resolve(Context ctx) {
        int id = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
        // An app drawable wins over a file of the same name.
        if (id != 0)
            return ctx.getDrawable(id);
        // createFromPath returns null when the file cannot be read or decoded.
        return Drawable.createFromPath(name);
    }
}
