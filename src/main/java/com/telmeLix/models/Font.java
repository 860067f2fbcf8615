package com.telmeLix.models;

/** A font offered in the text editor: a file under assets/fonts/. */
public class Font {
    /**
     * Stored exactly as passed in; a null or empty name is kept unchanged.
     */
    private final String file;

    public Font(String file) {
        this.file = file;
    }

    /**
     * Returns the stored name as given, with no checking or changes.
     */
    public String getFile() {
        return file;
    }
}
