package com.telmeLix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telmeLix.customComponents.CollageBackgroundDialog;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.collage.CollageArea;

import java.util.ArrayList;
import java.util.Collections;

/** The collage editor: one CollageArea per cell of the chosen mask, under the work area; the border is the canvas background. */
public class CollageEditorActivity extends EditorActivity {
    public CollageArea currCollage;

    @Override
    public void firstInitWindow() {
        int w = centerContainer.getLayoutParams().width, h = centerContainer.getLayoutParams().height;
        for (int i = 0; i < allPath.length && i < NewCollageGallery.bitmaps.size(); i++) {
            CollageArea area = new CollageArea(this);
            area.setEditorActivity(this);
            area.setWidth(w);
            area.setHeight(h);
            area.setFinalMask(Bitmap.createScaledBitmap(NewCollageGallery.bitmaps.get(i), w, h, false));
            area.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            centerContainer.addView(area, i, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            area.init(new ArrayList<>(Collections.singletonList(allPath[i])), new int[]{1, 1});
            currCollage = area;
        }
    }

    @Override
    public void openDialog(int place, boolean artStickerButton) {
        if (place != TelmeLix.BACKGROUND) {
            super.openDialog(place, artStickerButton);
        } else if (!TelmeLix.isDialogUp) {
            CollageBackgroundDialog backgroundDialog = new CollageBackgroundDialog(this, this, place, () -> false);
            backgroundDialog.show();
            backgroundDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** Back: the collage gallery is still open under the editor. */
    @Override
    public void openActivityOnFinish() {
    }

    public void makeFrame() {
        centerContainer.setBackgroundColor(TelmeLix.CURRENT_BACKGROUND);
    }

    public void makeFrame(int textureRes) {
        BitmapDrawable texture = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), textureRes));
        texture.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        centerContainer.setBackground(texture);
        isBackgroundChanged = true;
    }
}
