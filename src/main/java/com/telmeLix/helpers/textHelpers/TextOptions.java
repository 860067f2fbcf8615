/*
 * Plain value holder for a text item's string, font name, fill and outline colours with their own
 * opacities, and outline width. copy builds a separate instance, so editing one does not change
 * the other.
 */
package com.telmeLix.helpers.textHelpers;

/** The look of a text item on the work area. */
public class TextOptions {
    public String text;
    public String font;
    public int textColor;
    public int textOpacity;
    public int outlineColor;
    public int outlineOpacity;
    public float outlineWidth;

    public TextOptions(String text, String font, int textColor, int textOpacity, int outlineColor, int outlineOpacity, float outlineWidth) {
        this.text = text;
        this.font = font;
        this.textColor = textColor;
        this.textOpacity = textOpacity;
        this.outlineColor = outlineColor;
        this.outlineOpacity = outlineOpacity;
        this.outlineWidth = outlineWidth;
    }

    public TextOptions copy() {
        return new TextOptions(text, font, textColor, textOpacity, outlineColor, outlineOpacity, outlineWidth);
    }
}
