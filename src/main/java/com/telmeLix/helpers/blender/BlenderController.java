/*
 * Positions and scales a blend mask over the second of two image areas, driven by touch drags and
 * pinch gestures. It also loads the two images and swaps them on background tasks. Touch and scale
 * callbacks update the committed centre (currentX/currentY) and scale (scaleBlender), then call
 * changeBlender, which renders the mask into a bitmap that blender2 receives through setFinalMask.
 * changeBlenderMask saves the outgoing mask's centre and scale into per-mask arrays and restores
 * the stored values for the incoming one. Much of the state it reads lives in static fields on
 * BlenderEditorActivity and TelmeLix, which the touch, scale and task code all share.
 */
package com.telmeLix.helpers.blender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telmeLix.BlenderEditorActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;

public class BlenderController implements EditorActivity.EditorChanges {

    public int currentMainType;
    public BlenderMasks blenderMasks;
    private Context mContext;
    public Bitmap image;
    private Canvas canvas;
    private float mX;
    private float mY;
    private Bitmap pomBM;
    public boolean haveChanges = false;
    public String path;
    private EditorActivity editorActivity;

    private BlenderArea blender1, blender2;

    public static String PATH_FIRST, PATH_SECOND;

    /**
     * Registers this controller as the activity's change listener, so main type, image and
     * selection updates arrive through the callbacks below, and builds the pinch detector that
     * only acts while the blender itself is selected.
     */
    public BlenderController(Context context, BlenderMasks blendMasks, BlenderArea blender1, BlenderArea blender2,
                             EditorActivity eActivity) {
        this.mContext = context;
        this.blenderMasks = blendMasks;
        this.blender1 = blender1;
        this.blender2 = blender2;
        this.editorActivity = eActivity;
        editorActivity.setListener(this);

        mScaleDetector = new ScaleGestureDetector(editorActivity, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleFactor = detector.getScaleFactor();
                if (BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_BLENDER) {

                    // Clamps by rewriting the base scale so that base times factor lands exactly
                    // on the limit; e.g. maxScale 3, scaleBlender 2, factor 2 gives 4 ≥ 3, so
                    // scaleBlender becomes 1.5 and currentScaleBlender becomes 3.
                    if (scaleBlender * scaleFactor >= blenderMasks.maxScale)
                        scaleBlender = blenderMasks.maxScale / scaleFactor;
                    else if (scaleBlender * scaleFactor <= blenderMasks.minScale)
                        scaleBlender = blenderMasks.minScale / scaleFactor;

                    currentScaleBlender = scaleBlender * scaleFactor;
                    // Passing -1 to changeBlender keeps the last rendered centre (mX, mY), so the
                    // mask grows or shrinks in place.
                    blenderMasks.changeMask(-1, currentScaleBlender);
                    blender2.setFinalMask(changeBlender(-1, -1));
                    blender2.invalidate();

                    // isScale makes the next ACTION_MOVE skip its drag step, and dontMove blocks
                    // dragging until ACTION_UP, so a pinch never also moves the mask.
                    isScale = true;
                    dontMove = true;
                }

                // Returning false keeps the detector from resetting its reference span, so
                // getScaleFactor stays relative to the start of the gesture, which is why it is
                // multiplied by the committed base scale rather than accumulated.
                return false;

            }
        });
    }

    /**
     * x and y hold the latest touch point clamped to the view, firstTouchX/Y are the drag origin,
     * and currentX/currentY and scaleBlender are the values committed when a gesture ends.
     */
    float x, y, currentX, currentY, firstTouchX, firstTouchY, scaleBlender = 1;
    public float currentScaleBlender = 1;
    Paint paint;
    Matrix matrix2;

    /**
     * Builds a fresh ARGB_4444 bitmap the size of the mask area on each call and draws the mask
     * into it through the matrix that BlenderMasks sets for the centre (mX, mY). It returns null
     * when the masks are missing or have no size.
     */
    public Bitmap changeBlender(float x, float y) {

        // A pair of -1 values means "reuse the last centre"; any other pair becomes the new
        // rendered centre.
        if (x != -1 && y != -1) {
            mX = x;
            mY = y;
        }

        if (blenderMasks == null || blenderMasks.width <= 0 || blenderMasks.height <= 0)
            return null;

        pomBM = Bitmap.createBitmap(blenderMasks.width, blenderMasks.height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(pomBM);

        paint = new Paint();
        matrix2 = new Matrix();
        paint.setFilterBitmap(true);
        paint.setDither(false);

        blenderMasks.setMatrixTranslation(mX, mY, matrix2);

        canvas.drawBitmap(blenderMasks.mask, matrix2, paint);

        return pomBM;
    }

    float scaleFactor;
    /**
     * Indexed by zero-based mask position and sized from the numOfBlenders string resource; null
     * until the first changeBlenderMask call.
     */
    float[] lastBlenderX, lastBlenderY, lastBlenderScale;
    float currentScale = 1;

    /**
     * Switches the active mask to index pos, or with -1 resets to the centre at scale 1, after
     * storing the outgoing mask's state.
     */
    public void changeBlenderMask(int pos) {

        // On first use, every slot starts at scale 1 centred in the mask area, using integer
        // halves (e.g. width 1081 gives 540).
        if (lastBlenderX == null) {
            lastBlenderX = new float[Integer.valueOf(editorActivity.getString(R.string.numOfBlenders))];
            lastBlenderY = new float[Integer.valueOf(editorActivity.getString(R.string.numOfBlenders))];
            lastBlenderScale = new float[Integer.valueOf(editorActivity.getString(R.string.numOfBlenders))];
            for (int i = 0; i < Integer.valueOf(editorActivity.getString(R.string.numOfBlenders)); i++) {
                lastBlenderScale[i] = 1;
                lastBlenderX[i] = blenderMasks.width / 2;
                lastBlenderY[i] = blenderMasks.height / 2;
            }
        } else {
            try {
                // The slot comes from the text after "_" minus one, e.g. "blender_3" gives index
                // 2; PREVIOUS_BLENDER wins over CURRENT_BLENDER when set.
                lastBlenderX[Integer.parseInt((TelmeLix.PREVIOUS_BLENDER != null ? TelmeLix.PREVIOUS_BLENDER : TelmeLix
                        .CURRENT_BLENDER).split("_")
                        [1]) - 1] = currentX;
                lastBlenderY[Integer.parseInt((TelmeLix.PREVIOUS_BLENDER != null ? TelmeLix.PREVIOUS_BLENDER : TelmeLix
                        .CURRENT_BLENDER).split("_")
                        [1]) - 1] = currentY;
                lastBlenderScale[Integer.parseInt((TelmeLix.PREVIOUS_BLENDER != null ? TelmeLix.PREVIOUS_BLENDER : TelmeLix
                        .CURRENT_BLENDER).split("_")
                        [1]) - 1] = scaleBlender;
            } catch (Exception e) {
                lastBlenderX[0] = currentX;
                lastBlenderY[0] = currentY;
                lastBlenderScale[0] = scaleBlender;
            }
        }

        // Drops any width scaling left by the previous mask's gestures.
        blenderMasks.widthForStep = blenderMasks.width;

        currentScale = 1;
        currentScaleBlender = 1;
        // With pos -1 the stored arrays are not read, so the mask is shown centred at scale 1.
        blenderMasks.changeMask(pos, pos >= 0 ? lastBlenderScale[pos] : 1);
        currentX = pos >= 0 ? lastBlenderX[pos] : blenderMasks.width / 2;
        currentY = pos >= 0 ? lastBlenderY[pos] : blenderMasks.height / 2;
        scaleBlender = pos >= 0 ? lastBlenderScale[pos] : 1;
        blender2.setFinalMask(changeBlender(currentX, currentY));
        // Stores the choice in the same "blender_N" form that the index parsing above expects,
        // with N = pos + 1.
        if (pos >= 0) PreferencesManager.getInstance(mContext).setStringValue("Blenderkey", "blender_" + (pos + 1));

        blender2.invalidate();
    }

    /**
     * Re-centres the current mask at scale 1 and still saves the outgoing state first.
     */
    public void update() {
        changeBlenderMask(-1);
    }

    public View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Clamps the touch point to the view; e.g. with width 800, an x of -12 becomes 0 and
            // 850 becomes 800.
            x = event.getX() < 0 ? 0 : (event.getX() > v.getWidth() ? v.getWidth() : event.getX());
            y = event.getY() < 0 ? 0 : (event.getY() > v.getHeight() ? v.getHeight() : event.getY());

            // Outside the BLENDER main type, events are still consumed (the method returns true)
            // but have no effect.
            if (currentMainType == TelmeLix.BLENDER) {
                // The detector sees every event before the switch, so onScale can set
                // isScale/dontMove before ACTION_MOVE runs.
                mScaleDetector.onTouchEvent(event);

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_POINTER_UP:

                        // When the first finger lifts, the last rendered centre is committed and
                        // moves are blocked until ACTION_UP, so the remaining finger cannot jump
                        // the mask relative to a stale firstTouch.
                        if (event.getActionIndex() == 0) {
                            firstFingerUp = true;
                            dontMove = true;
                            if (BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_BLENDER) {
                                blenderMasks.widthForStep = (int) (blenderMasks.width * blenderMasks.lastScale);
                                currentX = mX;
                                currentY = mY;
                                scaleBlender = currentScaleBlender;
                            }
                        }
                        // Commits the pinch result on any pointer lift, whichever finger it was.
                        scaleBlender = currentScaleBlender;
                        anyFingerUp = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (haveChanges) {
                            haveChanges = false;
                        }
                        // Commits the dragged centre as the new base unless it was already
                        // committed at pointer-up (dontMove). widthForStep follows the mask's last
                        // scale.
                        if (BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_BLENDER) {
                            if (!dontMove) {
                                blenderMasks.widthForStep = (int) (blenderMasks.width * blenderMasks.lastScale);
                                currentX = mX;
                                currentY = mY;
                                scaleBlender = currentScaleBlender;
                            }
                        } else {
                            firstFingerUp = true;
                            currentScale = 1;
                        }
                        dontMove = false;
                        break;

                    case MotionEvent.ACTION_DOWN:
                        anyFingerUp = false;

                        // Captures the drag origin only when no pinch or pointer-up block is
                        // active.
                        if (!dontMove) {
                            currentScale = 1;

                            if (BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_BLENDER) {
                                firstTouchX = x;
                                firstTouchY = y;
                            }
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (dontMove) {
                            return true;
                        }

                        if (BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_BLENDER) {

                            // A committed x of exactly 0 is treated as unset and replaced by the
                            // area's centre.
                            if (currentX == 0) {
                                currentX = blenderMasks.width / 2;
                                currentY = blenderMasks.height / 2;
                            }

                            // After a scale event, one move is skipped and the flag cleared, so
                            // the drag resumes from the following event.
                            if (!isScale) {

                                if(dontMove){
                                    firstTouchX = x;
                                    firstTouchY = y;
                                    dontMove = false;
                                }

                                // New centre = committed centre + finger offset; e.g. currentX
                                // 400, firstTouchX 100 and x 160 render at 460.
                                blender2.setFinalMask(changeBlender(currentX + x - firstTouchX, currentY + y - firstTouchY));

                                blender2.invalidate();

                                // When the rendered centre crosses a limit, the base is moved just
                                // inside it and the origin is reset to the finger, so later
                                // movement continues from the edge; e.g. minX 50 and mX 40 give
                                // currentX 51.
                                if (blenderMasks.isOverscrole) {
                                    if (blenderMasks.minX >= mX) {
                                        currentX = blenderMasks.minX + 1;
                                        firstTouchX = x;
                                    } else if (blenderMasks.maxX <= mX) {
                                        currentX = blenderMasks.maxX - 1;
                                        firstTouchX = x;
                                    }

                                    if (blenderMasks.minY >= mY) {
                                        currentY = blenderMasks.minY + 1;
                                        firstTouchY = y;
                                    } else if (blenderMasks.maxY <= mY) {
                                        currentY = blenderMasks.maxY - 1;
                                        firstTouchY = y;
                                    }
                                }
                            } else {
                                isScale = false;
                            }

                        }

                        break;
                }
            }
            return true;
        }
    };

    /**
     * Swaps the two photos: paths and filter positions are exchanged first, then the views'
     * displayed images. changeImageInProgress is true while this runs.
     */
    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            changeImageInProgress = true;
            editorActivity.progressBar.setVisibility(View.VISIBLE);
            Animation rotation = AnimationUtils.loadAnimation(editorActivity, R.anim.rotate_picture);
            // Spinner repeats up to 200 times until onPostExecute or onCancelled clears it.
            rotation.setRepeatCount(200);
            editorActivity.progressBar.startAnimation(rotation);

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {

            // Exchanges the static paths and filter positions so every reader sees the images in
            // swapped order.
            String pom = PATH_FIRST;
            PATH_FIRST = PATH_SECOND;
            PATH_SECOND = pom;

            int fil = BlenderEditorActivity.filterPositionFirst;
            BlenderEditorActivity.filterPositionFirst = BlenderEditorActivity.filterPositionSecond;
            BlenderEditorActivity.filterPositionSecond = fil;
            // selectedPath keeps pointing at whichever slot is selected, which now holds the other
            // image.
            if (BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_FIRST_IMAGE)
                TelmeLix.selectedPath = PATH_FIRST;
            else
                TelmeLix.selectedPath = PATH_SECOND;

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // the views' lists change on the UI thread, which draws them
            BlenderArea.Img img2 = blender1.getLastImage();
            BlenderArea.Img img1 = blender2.getLastImage();

            // Each area ends with only the other area's last image; earlier entries in its list
            // are dropped.
            blender2.images.clear();
            blender2.images.add(img2);

            blender1.images.clear();
            blender1.images.add(img1);

            haveChanges = false;
            editorActivity.progressBar.setVisibility(View.GONE);
            editorActivity.progressBar.clearAnimation();

            // Re-renders the mask at its last centre over the new second image.
            blender2.setFinalMask(changeBlender(-1, -1));

            blender2.invalidate();
            blender1.invalidate();

            changeImageInProgress = false;
        }

        /**
         * Hides the spinner without touching the image lists.
         */
        @Override
        protected void onCancelled() {

            editorActivity.progressBar.setVisibility(View.GONE);
            editorActivity.progressBar.clearAnimation();
        }

    }

    @Override
    public void onCurrentMainTypeChange(int mainType) {
        currentMainType = mainType;
    }

    @Override
    public void onImageChange(Bitmap image) {
        this.image = image;
    }

    /**
     * Writes the shared static that onTouch and onScale read to decide between dragging the mask
     * and other modes.
     */
    @Override
    public void onWhatIsSelectedChanges(int type) {
        BlenderEditorActivity.WHAT_IS_SELECTED = type;
    }

    /**
     * On API 11 and up the thread pool is used, so the swap is not queued behind other tasks on
     * the default serial executor.
     */
    public void changeImages() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
        } else
            new InitTask().execute((Boolean[]) null);
    }

    /**
     * Loads both photos into the areas and then activates the mask named by CURRENT_BLENDER.
     */
    public class LoadTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            path = editorActivity.allPath[1];
            // Setting blender masks
            blenderMasks = new BlenderMasks(EditorActivity.centerContainer.getLayoutParams().width,
                    EditorActivity.centerContainer.getLayoutParams().height, editorActivity);
            editorActivity.progressBar.setVisibility(View.VISIBLE);
            Animation rotation = AnimationUtils.loadAnimation(editorActivity, R.anim.rotate_picture);
            rotation.setRepeatCount(200);
            editorActivity.progressBar.startAnimation(rotation);

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // The image loading is done in onProgressUpdate, which runs on the UI thread.
            publishProgress();
            TelmeLix.selectedPath = editorActivity.allPath[1];

            return true;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            blender1.removeAllImages();
            blender1.addImage(PATH_FIRST, BlenderArea.TYPE_PHOTO, PATH_FIRST);

            blender2.removeAllImages();
            blender2.addImage(PATH_SECOND, BlenderArea.TYPE_PHOTO, PATH_SECOND);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Unlike changeBlenderMask, there is no fallback here: CURRENT_BLENDER must be
            // non-null and in "name_N" form, e.g. "blender_2" selects index 1.
            changeBlenderMask(Integer.parseInt(TelmeLix.CURRENT_BLENDER.split("_")[1]) - 1);
            editorActivity.progressBar.setVisibility(View.GONE);
            editorActivity.progressBar.clearAnimation();
        }

        @Override
        protected void onCancelled() {

            editorActivity.progressBar.setVisibility(View.GONE);
            editorActivity.progressBar.clearAnimation();
        }

    }

    private ScaleGestureDetector mScaleDetector;

    public boolean changeImageInProgress = false;

    /**
     * Does nothing unless the activity holds at least two paths; the first two go to both this
     * controller and BlenderEditorActivity before loading starts.
     */
    public void loadImages() {
        if (editorActivity != null && editorActivity.allPath != null && editorActivity.allPath.length > 1) {
            PATH_FIRST = editorActivity.allPath[0];
            PATH_SECOND = editorActivity.allPath[1];
            BlenderEditorActivity.PATH_FIRST = editorActivity.allPath[0];
            BlenderEditorActivity.PATH_SECOND = editorActivity.allPath[1];

            new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Gesture flags: isScale skips one move after a pinch, dontMove blocks dragging until
     * ACTION_UP, and the finger flags record lifts.
     */
    boolean isScale = false, dontMove = false, firstFingerUp = false, anyFingerUp = false;

    /**
     * Clears both areas, recycles the last rendered mask and drops the stored per-mask state, so
     * the next changeBlenderMask reinitialises every slot to the centre at scale 1.
     */
    public void onStop() {
        if (blender1 != null)
            blender1.clearWorkArea();
        if (blender2 != null)
            blender2.clearWorkArea();

        if (pomBM != null) {

            pomBM.recycle();
            pomBM = null;
        }

        lastBlenderX = null;
        lastBlenderY = null;
        lastBlenderScale = null;

        if (blenderMasks != null)
            blenderMasks.onStop();
    }
}
