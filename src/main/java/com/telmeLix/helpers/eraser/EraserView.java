package com.telmeLix.helpers.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/** The erasing canvas of the background eraser (to be completed under the background-eraser issue). */
public class EraserView extends View {
    public interface EraseInterface {
        void touchStart(float x, float y);

        void touchUp();

        void successFlood(boolean fromUndo);

        void successColorFill(boolean fromUndo);
    }

    public Bitmap startBitmap, tmpBitmap, bmpForCanvas, colorFlood;
    public Canvas c;
    public boolean enableDrawCircles, drawAll, eraser, floodFill, colorFill;
    public float scale = 1;
    public int OFFSET;
    private EraseInterface listener;

    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyInstance(EraseInterface listener) {
        this.listener = listener;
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

    public void requestUndoFloodFill() {
    }

    public void requestRedoFloodFill() {
    }

    public void requestUndoColorFill() {
    }

    public void requestRedoColorFill() {
    }

    public void onStop() {
    }
}
