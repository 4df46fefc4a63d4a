package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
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
 * (ms after showing when it runs its task and fades in, 0 none).
 */
public class SceneItem implements View.OnClickListener {

    private static final int DEFAULT_COLOUR = 0xFF90A4AE;

    final ItemType type;
    final String name;
    final int x, y, w, h;
    final String text;
    final int colour;
    final int task;
    final long delay;
    final List<SceneItem> items;

    private View view = null;
    private EventListener2 listener = null;

    SceneItem(BundleWrapper data) {
        type = ItemType.valueOf(data.getString("type"));
        name = data.getString("name");
        x = data.getInt("x");
        y = data.getInt("y");
        w = data.getInt("w");
        h = data.getInt("h");
        text = data.getString("text");
        colour = data.has("colour") ? data.getInt("colour") : DEFAULT_COLOUR;
        task = data.has("task") ? data.getInt("task") : -1;
        delay = data.getInt("delay");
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
    }

    public View getView() {
        return view;
    }

    public boolean isAttached() {
        return view != null && view.isAttachedToWindow();
    }

    public Handler getHandler() {
        return view.getHandler();
    }

    /**
     * Makes the element's view (the container's with every element's view in it) for ctx; each
     * element's events go to listener.
     */
    View makeView(Context ctx, EventListener2 listener) {
        this.listener = listener;
        if (items != null) {
            FrameLayout root = new FrameLayout(ctx);
            for (SceneItem item : items) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        item.w > 0 ? item.w : ViewGroup.LayoutParams.WRAP_CONTENT,
                        item.h > 0 ? item.h : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
                lp.leftMargin = item.x;
                lp.topMargin = item.y;
                root.addView(item.makeView(ctx, listener), lp);
            }
            view = root;
        } else {
            view = newView(ctx);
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
            toggle.setTextOn(text);
            toggle.setTextOff(text);
            toggle.setChecked(false);
            return toggle;
        case IMAGE:
            ImageView image = new ImageView(ctx);
            Drawable d = text != null ? new ItemIcon(text).resolve(ctx) : null;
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
        default: // RECT, and MAP, whose maps engine is not part of the project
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
        return text == null ? new ArrayList<String>() : Arrays.asList(text.split(","));
    }

    /** A tap runs the element's task. */
    @Override
    public void onClick(View v) {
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
        if (listener == null) {
            AppLog.warn("SceneItem", name + ": " + eventType + ": not shown");
            return;
        }
        ArrayList pairs = new ArrayList();
        pairs.add(new BundleEntry("%element_name", name));
        pairs.add(new BundleEntry("%event_type", eventType));
        listener.handleEvent(task, null, successIndex, pairs);
    }
}
