package com.telmeLix;

import com.telmeLix.helpers.collage.CollageArea;

/** The collage editor (to be completed under the collage issue). */
public class CollageEditorActivity extends EditorActivity {
    public CollageArea currCollage;

    public void makeFrame() {
    }

    public void makeFrame(int textureRes) {
    }
}
