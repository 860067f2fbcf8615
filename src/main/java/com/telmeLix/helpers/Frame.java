/*
 * Holds a fixed description of one frame choice (drawable resource, name, prefix, aspect,
 * redniBroj, patern flag, colour and texture resource) plus a width and height that can be changed
 * after construction.
 */
package com.telmeLix.helpers;

/** A frame laid over the work area: drawable <prefix><w>_<h>_<n>, plain or recoloured (colour or texture). */
public class Frame {
    private final int resource;
    private final String name;
    private final String prefix;
    private final String aspect;
    private final int redniBroj;
    private final boolean patern;
    private final int color;
    private final int textureResource;
    /**
     * The constructor does not set these; they stay 0 until the setters run, so read them only
     * after the frame has been sized.
     */
    private int frameWidth, frameHeight;

    /**
     * Stores every argument as given; no value is checked or derived.
     */
    public Frame(int resource, String name, String prefix, String aspect, int redniBroj, boolean patern, int color, int textureResource) {
        this.resource = resource;
        this.name = name;
        this.prefix = prefix;
        this.aspect = aspect;
        this.redniBroj = redniBroj;
        this.patern = patern;
        this.color = color;
        this.textureResource = textureResource;
    }

    public int getResource() { return resource; }
    public String getPrefix() { return prefix; }
    public int getRedniBroj() { return redniBroj; }
    public boolean isPatern() { return patern; }
    public int getColor() { return color; }
    public int getTextureResource() { return textureResource; }
    public int getFrameWidth() { return frameWidth; }
    public void setFrameWidth(int frameWidth) { this.frameWidth = frameWidth; }
    public int getFrameHeight() { return frameHeight; }
    public void setFrameHeight(int frameHeight) { this.frameHeight = frameHeight; }
}
