/*
 * Specializes the editor for face-swap results. On the first window-focus event it centers the
 * swapped image in the work area and hides the progress indicator. It also replaces the yes/no
 * dialog handler: confirming either leaves the editor after resetting shared state, or wipes the
 * brush layer. The stopSelf override defers to the base class only while memoryClean is false.
 */
package com.telmeLix;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.models.Constants;

public class FaceSwapEditorActivity extends EditorActivity {
    /**
     * Guards the one-time setup. onWindowFocusChanged fires on every focus gain and loss, so
     * without this flag the image would be added again each time.
     */
    boolean faceSwapFirstInit = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (faceSwapFirstInit) {
            // Sets lookAtLastValues and the last position, scale and angle before addImage runs.
            // The position is half the container's layout width and height; for example, 1080x1350
            // gives lastX 540 and lastY 675.
            workArea.lookAtLastValues = true;
            workArea.lastX = centerContainer.getLayoutParams().width / 2;
            workArea.lastY = centerContainer.getLayoutParams().height / 2;
            workArea.lastScaleX = 1.0f;
            workArea.lastScaleY = 1.0f;

            workArea.lastAngle = 0.0f;
            if (FaceSwap.getInstance().finalImage != null) {
                // Adds a mutable copy of the face-swap result, so edits in the work area do not
                // alter FaceSwap's finalImage bitmap.
                workArea.addImage(FaceSwap.getInstance().finalImage.copy(FaceSwap.getInstance().finalImage.getConfig(), true), WorkAreaView.TYPE_PHOTO, TelmeLix.FACE_SWAP_IMG);
            }
            workArea.invalidate();
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();

            faceSwapFirstInit = false;
        }
    }


    @Override
    public void setDialogClickListener() {
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Only the positive button acts; any other button just closes the dialog.
                    case DialogInterface.BUTTON_POSITIVE:
                        // 0: start a new project, 1: clear the brush drawing
                        switch (yesNoChooseMeaning) {
                            case 0:
                                TelmeLix.isStartedFromEditor = false;
                                TelmeLix.resetToDefaults();
                                workArea.removeAllImages();
                                finish();
                                break;
                            case 1:
                                // Erases the brush pixels with PorterDuff CLEAR. The path and
                                // paint lists and both undo stacks are emptied too, so undo and
                                // redo cannot bring the strokes back, and their icons switch to
                                // disabled.
                                workArea.mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                workArea.paths.clear();
                                workArea.paints.clear();
                                workArea.undonePaints.clear();
                                workArea.undonePaths.clear();
                                toolOption4.setImageResource(getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
                                toolOption5.setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));
                                workArea.setDraw();
                                workArea.invalidate();
                                // Both lists were just cleared, so this holds here. The trash icon
                                // is the image view at index drawResIDs.size().
                                if (workArea.undonePaths.size() == 0 && workArea.paths.size() == 0)
                                    getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                                break;
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void stopSelf() {
        // When memoryClean is set, the base-class cleanup is skipped entirely.
        if (!memoryClean) {
            super.stopSelf();
        }
    }
}
