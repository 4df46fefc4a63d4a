package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One element of a scene, or the scene's container that holds them. Stored form: "type" (an
 * ItemType name), "name", "x", "y", "w", "h" (0 = its own size), "text" (list entries separated
 * by ","; an image's ItemIcon name), "colour", "task" (the task its tap runs, -1 none) and "delay"
 * (ms after showing when it runs its task and fades in, 0 none); "hidden" when it is not shown.
 */
public class SceneItem implements View.OnClickListener {

    /**
     * Opaque ARGB, used when no colour is stored.
     */
    private static final int DEFAULT_COLOUR = 0xFF90A4AE;

    final ItemType type;
    final String name;
    int x, y, w, h;
    String text;
    final int colour;
    final int task;
    final long delay;
    final List<SceneItem> items;

    private View view = null;
    private ElementEventListener listener = null;

    SceneItem(BundleWrapper data) {
        // valueOf throws on a missing or unknown type name.
        type = ItemType.valueOf(data.getString("type"));
        name = data.getString("name");
        x = data.getInt("x");
        y = data.getInt("y");
        w = data.getInt("w");
        h = data.getInt("h");
        text = data.getString("text");
        colour = data.has("colour") ? data.getInt("colour") : DEFAULT_COLOUR;
        // Without "task" the element runs nothing.
        task = data.has("task") ? data.getInt("task") : -1;
        // Read as an int and widened. toData narrows it back to int.
        delay = data.getInt("delay");
        // No "hidden" key means the element is shown.
        visible = !data.getBoolean("hidden");
        // A null item list marks an element rather than a container.
        items = null;
    }

    /** The container of a scene's elements. */
    SceneItem(List<SceneItem> items) {
        type = null;
        name = Names.getPlaceholderName();
        x = y = w = h = 0;
        text = null;
        colour = DEFAULT_COLOUR;
        task = -1;
        delay = 0;
        this.items = items;
        // Ids are numbered from 1 in list order, so 3 elements get ids 1, 2 and 3, and nextId(0)
        // then gives 4.
        for (int i = 0; i < items.size(); i++)
            items.get(i).id = i + 1;
    }

    public View getView() {
        return view;
    }

    public boolean isAttached() {
        // True only while the view is in a window.
        return view != null && view.isAttachedToWindow();
    }

    public Handler getHandler() {
        // makeView must already have run, otherwise view is null.
        return view.getHandler();
    }

    /**
     * Makes the element's view (the container's with every element's view in it) for ctx; each
     * element's events go to listener.
     */
    View makeView(Context ctx, ElementEventListener listener) {
        this.listener = listener;
        if (items != null) {
            FrameLayout root = new FrameLayout(ctx);
            for (SceneItem item : items) {
                // Width or height 0 becomes wrap_content. Placement comes from margins measured
                // from the top left.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        item.w > 0 ? item.w : ViewGroup.LayoutParams.WRAP_CONTENT,
                        item.h > 0 ? item.h : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
                lp.leftMargin = item.x;
                lp.topMargin = item.y;
                // The same listener goes to every element.
                root.addView(item.makeView(ctx, listener), lp);
            }
            view = root;
        } else {
            view = newView(ctx);
            // INVISIBLE, not GONE, so a hidden element keeps its space.
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            // AdapterView throws on setOnClickListener, so lists and spinners get no tap task.
            if (task != -1 && !(view instanceof AdapterView))
                view.setOnClickListener(this);
        }
        return view;
    }

    private View newView(Context ctx) {
        switch (type) {
        case TEXT:
            return withText(new TextView(ctx));
        case BUTTON:
            return withText(new Button(ctx));
        case TEXTEDIT:
            return withText(new EditText(ctx));
        case CHECKBOX:
            return withText(new CheckBox(ctx));
        case TOGGLE:
            ToggleButton toggle = new ToggleButton(ctx);
            // Both states show the same text.
            toggle.setTextOn(text);
            toggle.setTextOff(text);
            toggle.setChecked(false);
            return toggle;
        case IMAGE:
            ImageView image = new ImageView(ctx);
            Drawable d = text != null ? new ItemIcon(text).resolve(ctx) : null;
            // When the icon cannot be resolved, the image is a plain colour fill.
            image.setImageDrawable(d != null ? d : new ColorDrawable(colour));
            return image;
        case SLIDER:
            return new SeekBar(ctx);
        case PICKER:
            return new NumberPicker(ctx);
        case SPINNER:
            return withEntries(new Spinner(ctx));
        case LIST:
            return withEntries(new ListView(ctx));
        case OVAL:
            ShapeDrawable oval = new ShapeDrawable(new OvalShape());
            oval.getPaint().setColor(colour);
            View ov = new View(ctx);
            ov.setBackground(oval);
            return ov;
        case RECT:
            View rect = new View(ctx);
            rect.setBackground(rectDrawable(ctx));
            return rect;
        default: // MAP, whose maps engine is not part of the project
            View v = new View(ctx);
            v.setBackground(new ColorDrawable(colour));
            return v;
        }
    }

    private TextView withText(TextView tv) {
        tv.setText(text);
        return tv;
    }

    private View withEntries(AdapterView list) {
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, entries()));
        return list;
    }

    private List<String> entries() {
        // "a,b,c" gives three entries. split drops trailing empty strings, so "a,b," gives two.
        // Null text gives none.
        return text == null ? new ArrayList<String>() : Arrays.asList(text.split(","));
    }

    /** A tap runs the element's task. */
    @Override
    public void onClick(View v) {
        // A tap starts success actions at index 0.
        fire("tap", 0);
    }

    /**
     * Runs the element's task (a delayed element, once shown); successIndex is where any success
     * actions start.
     */
    public void execute(Context ctx, ActionContext actionContext, int successIndex) {
        fire("delay", successIndex);
    }

    private void fire(String eventType, int successIndex) {
        // An element that was never shown has no listener, so its event is logged and dropped.
        if (listener == null) {
            AppLog.warn("SceneItem", name + ": " + eventType + ": not shown");
            return;
        }
        ArrayList pairs = new ArrayList();
        // The task receives %element_name, and %event_type as "tap" or "delay".
        pairs.add(new BundleEntry("%element_name", name));
        pairs.add(new BundleEntry("%event_type", eventType));
        listener.handleEvent(task, null, successIndex, pairs);
    }

    // The scene editor's members (SceneEdit). An element's id, pin, focus and foreground state
    // last while it is edited; its visibility is stored ("hidden").

    private boolean visible = true, pinned = false, focused = false, foreground = true;
    private int id = 0;
    private TaskState scene = null;

    /** A RECT element's drawable: a RoundRectBitmap of its size, or its colour when sizeless. */
    private Drawable rectDrawable(Context ctx) {
        RoundRectBitmap shape = new RoundRectBitmap();
        // The full ARGB is written as eight hex digits, so 0xFF90A4AE becomes "#FF90A4AE".
        shape.setFillColour(String.format("#%08X", colour));
        // Without both sizes, or when createBitmap returns null, the fill is the plain colour.
        Bitmap b = w > 0 && h > 0 ? shape.createBitmap(ctx, w, h, null, name) : null;
        return b == null ? new ColorDrawable(colour) : new BitmapDrawable(ctx.getResources(), b);
    }

    /** A new element of that type at the editor's touch-down point. */
    static SceneItem create(SceneEdit edit, ItemType type) {
        BundleWrapper data = new BundleWrapper(new Bundle());
        data.putString("type", type.name());
        // Named after the type and the count plus one, so a third BUTTON is "BUTTON3".
        data.putString("name", type.name() + (edit.container.items.size() + 1));
        data.putInt("x", edit.downX);
        data.putInt("y", edit.downY);
        SceneItem item = new SceneItem(data);
        // Gets an id above every existing id.
        item.id = edit.container.nextId(0);
        return item;
    }

    /** The stored form of the element. */
    BundleWrapper toData() {
        BundleWrapper data = new BundleWrapper(new Bundle());
        data.putString("type", type.name());
        data.putString("name", name);
        data.putInt("x", x);
        data.putInt("y", y);
        data.putInt("w", w);
        data.putInt("h", h);
        data.putString("text", text);
        data.putInt("colour", colour);
        data.putInt("task", task);
        data.putInt("delay", (int) delay);
        // The stored flag is the inverse of visible, so a shown element stores false.
        data.toBundle().putBoolean("hidden", !visible);
        return data;
    }

    /** A copy of the element, with its id (its view is not copied). */
    SceneItem copy(boolean withState) {
        // Copies go through the stored form. Focus and the view are not copied, visibility is.
        SceneItem c = new SceneItem(toData());
        c.id = id;
        if (withState) {
            c.pinned = pinned;
            c.foreground = foreground;
        }
        return c;
    }

    SceneItem getItem(int i) {
        return items.get(i);
    }

    /** An id above every element's id. */
    int nextId(int old) {
        // Starting from old keeps the result above it too. Ids 1 and 4 give 5 with old 0, and 8
        // with old 7.
        int max = old;
        for (SceneItem item : items)
            max = Math.max(max, item.id);
        return max + 1;
    }

    /** The text a new element of type starts with. */
    String defaultText(Resources res, ItemType type) {
        // Shape and map elements have no text.
        return type == ItemType.RECT || type == ItemType.OVAL || type == ItemType.MAP ? null : type.name();
    }

    void setContent(String content) {
        text = content;
    }

    ItemType getItemType() {
        return type;
    }

    int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    void setX(int x) {
        this.x = x;
    }

    void setY(int y) {
        this.y = y;
    }

    void setSize(int w, int h) {
        this.w = w;
        this.h = h;
    }

    /** Sizes the element to the canvas, at its top left. */
    void setBackgroundSize(int w, int h) {
        x = y = 0;
        setSize(w, h);
    }

    boolean isVisible() {
        return visible;
    }

    void setVisible(boolean v) {
        visible = v;
    }

    boolean isFocused() {
        return focused;
    }

    void setFocused(boolean f) {
        focused = f;
    }

    /** Focuses the element of that id, and no other. */
    void focus(int id) {
        // Only the element with that id is focused. No match leaves none focused.
        for (SceneItem item : items)
            item.focused = item.id == id;
    }

    void togglePin() {
        pinned = !pinned;
    }

    void setForeground(boolean f) {
        foreground = f;
    }

    void setScene(TaskState scene) {
        this.scene = scene;
    }

    /** Shows the element's place, size, visibility and focus on its view. */
    void refresh() {
        if (view == null)
            return;
        // Only FrameLayout params are updated. Other params keep the view's old place and size.
        if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            lp.leftMargin = x;
            lp.topMargin = y;
            lp.width = w > 0 ? w : ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = h > 0 ? h : ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(lp);
        }
        if (type == ItemType.RECT)
            view.setBackground(rectDrawable(view.getContext()));
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // Focus is shown through the view's activated state.
        view.setActivated(focused);
        view.invalidate();
    }

    /** Draws the element again (the container: every element) for scene. */
    void redraw(SceneEdit edit, TaskState scene, int flags) {
        // A container refreshes each of its elements, not its own view.
        if (items == null)
            refresh();
        else
            for (SceneItem item : items)
                item.refresh();
    }
}
