package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Set;

/**
 * An icon named by the app drawable's resource name. Stored form: the name under "n".
 */
public class IconHolder extends Requirements {

    private String name;

    public IconHolder() {
        // A null name marks the holder as empty; see isEmpty.
        name = null;
    }

    public IconHolder(BundleWrapper data) {
        name = data.getString("n");
    }

    public boolean isEmpty() {
        return name == null;
    }

    /** The icon sized to width x height dp, or null when the app has no drawable of that name. */
    public Drawable toDrawable(Context ctx, int width, int height) {
        // Looks only in the app's own package; getIdentifier returns 0 when no drawable has that
        // name.
        int id = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
        if (id == 0) {
            AppLog.warn("IconHolder", "no drawable " + name);
            return null;
        }
        Drawable d = ctx.getDrawable(id);
        // Width and height are in dp and become pixels through ThemeColors.dp.
        d.setBounds(0, 0, ThemeColors.dp(width), ThemeColors.dp(height));
        return d;
    }

    /** An icon that is drawn by the app itself needs nothing installed. */
    public void addRequirements(Set set) {
    }
}
