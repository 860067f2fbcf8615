package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/** Colour splash canvas (to be completed under the colour-splash issue). */
public class ScratchView extends View {
    public Bitmap tmpBitmap, bmpForCanvas, startBitmap, mFillCache;
    public Canvas c, mFillCanvas;
    public ArrayList<Path> paths = new ArrayList<>(), undonePaths = new ArrayList<>();
    public ArrayList<Paint> paints = new ArrayList<>(), undonePaints = new ArrayList<>();
    public boolean eraser, drawAll, firstSizeChanged;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScratchWidth(float width) {
    }

    public void setDraw() {
        eraser = false;
    }

    public void setErase() {
        eraser = true;
    }

    public void onClickUndo() {
    }

    public void onClickRedo() {
    }

    public void onStop() {
    }
}
