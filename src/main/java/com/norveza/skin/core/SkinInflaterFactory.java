/*
 * For each tag, onCreateView scans its attributes. When any supported one points at a resource, it
 * builds the view itself and maps the view to its SkinAttribute list; otherwise it returns null
 * and the view is not tracked. applySkin replays every recorded attribute, addSkinView and
 * removeSkinView edit the map for views made in code, and clean empties it. The map holds its
 * views strongly until they are removed or cleaned.
 */
package com.norveza.skin.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import com.norveza.skin.attr.SkinAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Inflates the screen's views and keeps those whose background, textColor or src refers to a
 * resource, so {@link #applySkin} can set them again when the skin changes.
 */
public class SkinInflaterFactory implements LayoutInflater.Factory {

    /**
     * Tried in this order for tag names without a dot, such as TextView.
     */
    private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    /**
     * One attribute list per view, looked up by the view object itself.
     */
    private final Map<View, List<SkinAttribute>> mSkinViews = new HashMap<View, List<SkinAttribute>>();

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        List<SkinAttribute> skinAttrs = new ArrayList<SkinAttribute>();
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attrName = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);
            // Only values starting with "@" refer to a resource; a literal such as a colour code
            // has nothing to read again from a skin.
            if (SkinAttribute.isSupported(attrName) && value != null && value.startsWith("@")) {
                // 0 means the value did not resolve to a resource id, so the attribute is skipped.
                int id = attrs.getAttributeResourceValue(i, 0);
                if (id != 0) {
                    try {
                        // The type name, such as color or drawable, is what SkinAttribute.apply
                        // later uses to choose a colour or a drawable lookup.
                        skinAttrs.add(new SkinAttribute(attrName, id, context.getResources().getResourceTypeName(id)));
                    } catch (RuntimeException e) {
                        // not an app resource: left as inflated
                    }
                }
            }
        }
        // Null hands the tag back to the inflater, which makes the view without it being tracked.
        if (skinAttrs.isEmpty()) {
            return null;
        }
        View view = createView(name, context, attrs);
        // When createView fails, the inflater makes the view and its skinnable attributes are not
        // kept.
        if (view != null) {
            mSkinViews.put(view, skinAttrs);
        }
        return view;
    }

    private View createView(String name, Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            // A dotted name is already a full class name, so no prefix is added.
            if (name.indexOf('.') >= 0) {
                return inflater.createView(name, null, attrs);
            }
            for (String prefix : PREFIXES) {
                try {
                    // For example, "ImageView" is tried first as android.widget.ImageView; only
                    // ClassNotFoundException moves on to the next prefix.
                    return inflater.createView(name, prefix, attrs);
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
        } catch (ClassNotFoundException | InflateException e) {
            // the inflater makes it itself
        }
        return null;
    }

    /**
     * The order across views is unspecified, because the map is a HashMap; within one view,
     * attributes apply in the order they were recorded.
     */
    public void applySkin() {
        for (Map.Entry<View, List<SkinAttribute>> entry : mSkinViews.entrySet()) {
            for (SkinAttribute attr : entry.getValue()) {
                attr.apply(entry.getKey());
            }
        }
    }

    /**
     * Attributes are appended, so adding the same one twice makes it apply twice. They are applied
     * at once, so the view matches the current skin before the next applySkin.
     */
    public void addSkinView(View view, List<SkinAttribute> attrs) {
        if (view == null || attrs == null) {
            return;
        }
        List<SkinAttribute> list = mSkinViews.get(view);
        if (list == null) {
            list = new ArrayList<SkinAttribute>();
            mSkinViews.put(view, list);
        }
        list.addAll(attrs);
        for (SkinAttribute attr : attrs) {
            attr.apply(view);
        }
    }

    /** Drops the view's attributes of the given classes, or all of them when none are given. */
    public void removeSkinView(View view, List<Class> filterAttrs) {
        List<SkinAttribute> list = mSkinViews.get(view);
        if (list == null) {
            return;
        }
        if (filterAttrs == null || filterAttrs.isEmpty()) {
            mSkinViews.remove(view);
            return;
        }
        for (Iterator<SkinAttribute> it = list.iterator(); it.hasNext(); ) {
            // Matching is by exact class, so a subclass of a listed class stays. A list emptied
            // this way leaves the view in the map.
            if (filterAttrs.contains(it.next().getClass())) {
                it.remove();
            }
        }
    }

    public void clean() {
        mSkinViews.clear();
    }
}
