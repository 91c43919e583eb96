/*
 * Inflates menus and tints each item's icon with the theme's action bar title text colour. The
 * constructor resolves that colour once through three chained style lookups and stores it.
 * inflate() then applies it to every top-level item through tintItem(), which can also be called
 * on its own for items added later.
 */
package com.cynero.truk.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cynero.truk.R;

public class TintedMenuInflater {
    private int mTintColour;
    private MenuInflater mInflater;

    public TintedMenuInflater(Context context) {
        this(context, new MenuInflater(context));
    }

    public TintedMenuInflater(Context context, MenuInflater inflater) {
        mInflater = inflater;

        // Get the style resource id from the themed actionbar style
        TypedArray actionbarStyle = context.obtainStyledAttributes(new int[] { R.attr.actionBarStyle });
        int actionbarStyleResId = actionbarStyle.getResourceId(0, 0);
        actionbarStyle.recycle();

        // Get the style resource id from the themed title style
        TypedArray titleTextStyle = context.obtainStyledAttributes(actionbarStyleResId, new int[] { R.attr.titleTextStyle });
        int titleTextStyleResId = titleTextStyle.getResourceId(0, 0);
        titleTextStyle.recycle();

        // Get the actual text color
        TypedArray textColourAttr = context.obtainStyledAttributes(titleTextStyleResId, new int[] { android.R.attr.textColor });
        // If the title style has no textColor, the tint is 0, a fully transparent colour.
        mTintColour = textColourAttr.getColor(0, 0);
        textColourAttr.recycle();
    }

    public void inflate(int menuRes, Menu menu) {
        mInflater.inflate(menuRes, menu);

        // Tint all the menu items
        for (int i = 0; i < menu.size(); ++i) {
            tintItem(menu.getItem(i));
        }
    }

    public void tintItem(MenuItem item) {
        if (item.getIcon() != null) {
            // mutate() keeps the filter from changing the shared drawable that other users of the
            // same icon resource also draw.
            Drawable icon = item.getIcon().mutate();
            // MULTIPLY scales each icon pixel by the tint, so white areas take the tint colour and
            // black areas stay black.
            icon.setColorFilter(mTintColour, PorterDuff.Mode.MULTIPLY);
        }
    }
}
