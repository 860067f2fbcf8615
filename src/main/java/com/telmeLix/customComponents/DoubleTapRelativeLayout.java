package com.telmeLix.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Holds a face area and zooms onto a double-tapped face (to be completed under the face-swap issue). */
public class DoubleTapRelativeLayout extends RelativeLayout implements FaceArea.OnSelectInterface, SwapFaceArea.OnSelectInterface {
    public DoubleTapRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSelectImage(int id) {
    }

    @Override
    public void onDoubleTap(float x, float y, float scale) {
    }
}
