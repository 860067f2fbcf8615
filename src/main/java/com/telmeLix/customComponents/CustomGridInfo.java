package com.telmeLix.customComponents;

/** One cell of a grid dialog: a colour, a drawable, a value or an ordinal, by its TelmeLix type. */
public class CustomGridInfo {
    public int type;
    public int id;
    public int color;
    public int resource;
    public String resourceName;
    public String value;
    /**
     * BLENDER_CHOSE treats it as counting from 1.
     */
    public int redniBroj;
    public boolean isSeleted;
    public long timestamp;

    /**
     * Only type and id are set here; the other fields start at 0, null or false.
     */
    public CustomGridInfo(int type, int id) {
        this.type = type;
        this.id = id;
    }
}
