/*
 * Holds a font's id, display name and source key, and builds its Typeface once, in the
 * constructor.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.graphics.Typeface;

/** A font row of the text editor: "normal", "bold", "italic" or a file under assets/fonts/. */
public class FontItem {
    public int id;
    public String name;
    public String file;
    public Typeface typeface;

    public FontItem(int id, String name, String file, Context context) {
        this.id = id;
        this.name = name;
        this.file = file;
        // The three keywords are matched exactly and case-sensitively; a null file throws a
        // NullPointerException here.
        if (file.equals("bold")) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        } else if (file.equals("italic")) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        } else if (file.equals("normal")) {
            typeface = Typeface.DEFAULT;
        } else {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + file);
            } catch (Exception e) {
                typeface = Typeface.DEFAULT;
            }
        }
    }
}
