/*
 * Runs a picture-in-picture editor. A full-size background view sits under a second image view
 * that is clipped by a mask drawable and covered by a frame drawable. Both drawables are picked by
 * the shared frame number TelmeLix.CURRENT_PIP from resources named "pip_N_mask" and "pip_N".
 * onCreate counts the "pip_" drawables to bound that number, firstInitWindow lays out the first
 * frame whose pair exists, and the previous/next buttons step the number and rebuild the layout
 * through ChangeTask. Filters go through GPUImage onto the selected image of whichever view the
 * tool menu points at, starting from a stored base bitmap once one exists rather than from the
 * last filtered result. Gallery screens return a picked path that replaces the background or the
 * inner image.
 */
package com.telmeLix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.galleries.PipGallery;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageBoxBlurFilter;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.mirror.MaskableFrameLayout;
import com.telmeLix.helpers.pip.PiPController;
import com.telmeLix.helpers.pip.PipAreaView;
import com.telmeLix.models.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

public class PipEditorActivity extends EditorActivity {
    /**
     * Fills the whole center container; firstInitWindow sizes it to width and height and flags it
     * as the background view before its init.
     */
    public PipAreaView backgroundPip;
    /**
     * Inner image clipped by maskableMask; hidden until firstInitWindow finds a frame, then
     * resized to the mask's inner box on every frame change.
     */
    public PipAreaView pip;
    /**
     * Copied from centerContainer's layout params in firstInitWindow and passed to PiPController;
     * the padding math then reads the controller's own width and height.
     */
    int width;
    int height;
    PiPController piPController;
    /**
     * Paths handed to both views' init. It starts as allPath, and after a new inner image is
     * picked it holds only that path, so ChangeTask's re-init keeps the new image.
     */
    ArrayList<String> imagesPath = new ArrayList<>();
    MaskableFrameLayout maskableMask;
    ImageView topImage;
    LinearLayout pipLayout;
    ImageView pipOption1;
    ImageView pipOption2;
    ImageView pipOption3;
    /**
     * Parallel lists filled by listRaw: the same index holds a drawable's field name and its
     * resource id.
     */
    public ArrayList<String> names;
    public ArrayList<Integer> resources;
    /**
     * Highest frame number the navigation allows, set to half the count of "pip_" drawables.
     */
    public int numberOfPip;
    public RelativeLayout pipContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the parent's setup already sees this activity's
        // layout.
        displayLayout = R.layout.activity_pip_editor;
        super.onCreate(savedInstanceState);
        listRaw("pip_", getApplicationContext());
        // Each frame contributes a frame drawable and a mask drawable, both starting with "pip_",
        // so halving the count gives the frame count: 6 matching drawables give 3. populatePip
        // runs after this because it compares CURRENT_PIP with numberOfPip to dim the next button.
        numberOfPip = resources.size() / 2;
        populatePip();
    }


    /**
     * Collects by reflection every R.drawable field whose name starts with prefix and resolves its
     * id by name. Both lists are replaced on each call, so repeated calls do not accumulate
     * entries. With no match both lists end empty and numberOfPip becomes 0.
     */
    public void listRaw(String prefix, Context context) {
        Field[] fields = R.drawable.class.getFields();
        if (resources != null)
            resources.clear();
        resources = new ArrayList<>();

        if (names != null)
            names.clear();
        names = new ArrayList<>();


        for (Field field : fields) {
            if (field.getName().startsWith(prefix)) {
                String type = fields[0].getGenericType().toString();  // "int" etc.
                int id = context.getResources().getIdentifier(field.getName(),
                        "drawable", context.getPackageName());
                names.add(field.getName());
                resources.add(id);
            }
        }
    }


    @Override
    public void initView() {
        pipContainer = (RelativeLayout) findViewById(R.id.pipContainer);
        backgroundPip = (PipAreaView) findViewById(R.id.backgroundPip);
        backgroundPip.setEditorActivity(this);
        pip = (PipAreaView) findViewById(R.id.pip);
        // Stays hidden until firstInitWindow finds a frame whose mask and frame drawables both
        // exist.
        pip.setVisibility(View.GONE);
        maskableMask = (MaskableFrameLayout) findViewById(R.id.maskableMask);
        topImage = (ImageView) findViewById(R.id.topImage);
        pipLayout = (LinearLayout) findViewById(R.id.pipLayout);
        pipOption1 = (ImageView) findViewById(R.id.pipOption1);
        pipOption1.setOnClickListener(pipClickListener);

        pipOption2 = (ImageView) findViewById(R.id.pipOption2);
        pipOption2.setOnClickListener(pipClickListener);
        pipOption3 = (ImageView) findViewById(R.id.pipOption3);
        pipOption3.setOnClickListener(pipClickListener);
        // pip_filter and filterPosition are static, so they outlive an earlier editor instance;
        // clearing them here keeps a previous session's filter out of this one.
        pip_filter = null;
        filterPosition = -1;

        super.initView();
    }


    View.OnClickListener pipClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            populatePipOptions(view);
        }
    };


    /**
     * Resets all three option icons to their plain drawables, then marks the tapped one and
     * rebuilds the tool menu for it. Option 1 shows previous, next and edit in three slots;
     * options 2 and 3 show filter and change-image in two slots with the third slot hidden.
     * Options 2 and 3 also set selectBackground, WHAT_IS_SELECTED and TelmeLix.selectedPath to the
     * background or inner view's last image, and setImageWithFilter later branches on that
     * selection.
     */
    public void populatePipOptions(View optionSelected) {
        pipOption1.setImageResource(getResources().getIdentifier("icon_picture_in_picture", "drawable", getPackageName()));
        pipOption2.setImageResource(getResources().getIdentifier("icon_picture_in_picture2", "drawable", getPackageName()));
        pipOption3.setImageResource(getResources().getIdentifier("icon_picture_in_picture3", "drawable", getPackageName()));
        switch (optionSelected.getId()) {

            case R.id.pipOption1:
                // A second tap on option 1 while the frame chooser is already the selection
                // reopens the chooser dialog.
                if (WHAT_IS_SELECTED == TelmeLix.PIP_CHOSE) {
                    openDialog(TelmeLix.PIP_CHOSE, false);
                }
                pipOption1.setImageResource(getResources().getIdentifier("icon_picture_in_picture_sel", "drawable", getPackageName()));
                getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("previous_btn", "drawable", getPackageName()));
                getImageViewByNumber(1, false).setTag(TelmeLix.PIP_PREVIOUS);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
                // The previous button is dimmed at frame 1 and the next button at numberOfPip;
                // clickedOnSomethingElse uses the same bounds to ignore taps.
                if (TelmeLix.CURRENT_PIP == 1) {
                    getImageViewByNumber(1, false).setAlpha(0.5f);
                }
                getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("next_btn", "drawable", getPackageName()));
                getImageViewByNumber(2, false).setTag(TelmeLix.PIP_NEXT);
                getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
                if (TelmeLix.CURRENT_PIP == numberOfPip) {
                    getImageViewByNumber(2, false).setAlpha(0.5f);
                }

                getImageViewByNumber(3, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
                getImageViewByNumber(3, false).setTag(TelmeLix.PIP_CHOSE);
                getImageViewByNumber(3, false).setVisibility(View.VISIBLE);
                toolMenuLayout.setWeightSum(3.f);
                WHAT_IS_SELECTED = TelmeLix.PIP_CHOSE;
                notifyWhatIsSelectChange(WHAT_IS_SELECTED);
                break;
            case R.id.pipOption2:
                pipOption2.setImageResource(getResources().getIdentifier("icon_picture_in_picture2_sel", "drawable", getPackageName()));
                toolMenuLayout.setWeightSum(2.f);
                getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
                getImageViewByNumber(1, false).setTag(TelmeLix.FILTER);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(1, false).setAlpha(1f);
                getImageViewByNumber(3, false).setVisibility(View.GONE);
                getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
                getImageViewByNumber(2, false).setTag(TelmeLix.PIP_CHANGE_BACKGROUND);
                getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(2, false).setAlpha(1f);
                selectBackground = true;
                WHAT_IS_SELECTED = TelmeLix.PIP_BACKGROUND;
                notifyWhatIsSelectChange(WHAT_IS_SELECTED);
                TelmeLix.selectedPath = backgroundPip.getLastImage().path;
                break;
            case R.id.pipOption3:
                pipOption3.setImageResource(getResources().getIdentifier("icon_picture_in_picture3_sel", "drawable", getPackageName()));
                toolMenuLayout.setWeightSum(2.f);
                getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
                getImageViewByNumber(1, false).setTag(TelmeLix.FILTER);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(1, false).setAlpha(1f);
                getImageViewByNumber(3, false).setVisibility(View.GONE);
                getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
                getImageViewByNumber(2, false).setTag(TelmeLix.PIP_CHANGE_PIP);
                getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(2, false).setAlpha(1f);
                selectBackground = false;
                WHAT_IS_SELECTED = TelmeLix.PIP_PIP;
                notifyWhatIsSelectChange(WHAT_IS_SELECTED);
                TelmeLix.selectedPath = pip.getLastImage().path;
                break;

        }
    }


    @Override
    public void firstInitWindow() {
        // Scans forward from the current frame number for the first frame whose mask and frame
        // drawables both resolve (getIdentifier returns 0 for a missing name), sets it up and
        // stops; a missing pair advances CURRENT_PIP. Being a do-while, the body runs once even if
        // CURRENT_PIP already exceeds numberOfPip. If no pair is found, piPController stays unset
        // and CURRENT_PIP ends past numberOfPip.
        do {

            if (getResources().getIdentifier("pip_" + TelmeLix.CURRENT_PIP + "_mask", "drawable", getPackageName()) != 0
                    && (getResources().getIdentifier("pip_" + TelmeLix.CURRENT_PIP, "drawable", getPackageName()) != 0)) {
                maskableMask.setMask(getResources().getIdentifier("pip_" + TelmeLix.CURRENT_PIP + "_mask", "drawable", getPackageName()));

                Glide.with(this)
                        .load(getResources().getIdentifier("pip_" + TelmeLix.CURRENT_PIP, "drawable", getPackageName()))
                        .into(topImage);


                width = centerContainer.getLayoutParams().width;
                height = centerContainer.getLayoutParams().height;
                // piPController is created only here; ChangeTask and stopSelf read it afterwards.
                piPController = new PiPController(this, width, height, scale);
                int maskResourceId = getResources().getIdentifier("pip_" + TelmeLix.CURRENT_PIP + "_mask", "drawable", getPackageName());
                int[] border = piPController.getMaskBorder(maskResourceId);
                // Mask border values are in mask bitmap pixels and are scaled to the container by
                // the controller-to-mask size ratio, multiplying before the integer division to
                // keep precision. With a 100-pixel-wide mask, a controller width of 500 and
                // border[0] = 20, the top padding is 20 * 500 / 100 = 100. With a mask height of
                // 100, a controller height of 500 and border[3] = 80, the right padding is 500 -
                // 400 = 100. ChangeTask.onProgressUpdate repeats this formula, so the two must
                // stay in step.
                maskableMask.setPadding(border[1] * piPController.height / piPController.mask.getHeight(), border[0] * piPController.width / piPController.mask.getWidth(), piPController.height - (border[3] * piPController.height / piPController.mask.getHeight()), piPController.width - (border[2] * piPController.width / piPController.mask.getWidth()));
                pip.setVisibility(View.VISIBLE);
                pip.setEditorActivity(this);
                // The inner view's size is the distance between the scaled opposite borders, the
                // same span the padding leaves open: scaled borders of 100 and 400 give 300.
                pip.setCenterContainerHeight((border[2] * piPController.width / piPController.mask.getWidth()) - (border[0] * piPController.width / piPController.mask.getWidth()));
                pip.setCenterContainerWidth((border[3] * piPController.height / piPController.mask.getHeight()) - (border[1] * piPController.height / piPController.mask.getHeight()));
                backgroundPip.setCenterContainerHeight(height);
                backgroundPip.setCenterContainerWidth(width);
                // allPath comes from the parent; both views are initialized from the same list.
                Collections.addAll(imagesPath, allPath);
                backgroundPip.backgroundView = true;
                backgroundPip.init(imagesPath, null);
                pip.init(imagesPath, null);
                progressBar.setVisibility(View.GONE);
                progressBar.clearAnimation();
                break;
            }
            TelmeLix.CURRENT_PIP++;

        } while (TelmeLix.CURRENT_PIP <= numberOfPip);
    }

    @Override
    public boolean checkIfSpecificTypeIsSelect() {
        // Reports whether the picture-in-picture tool should be shown. That holds only when
        // Constants has pip enabled and PIP is the current main type, and in that case the menu is
        // rebuilt at once.
        if (Constants.getInstance(getApplicationContext()).isPip() && currentMainType == TelmeLix.PIP) {
            populatePip();
            return true;
        }
        return false;
    }

    @Override
    public void clearSpecificLayout() {
        pipLayout.setVisibility(View.GONE);
        super.clearSpecificLayout();
    }

    /**
     * Builds the default state: main type PIP, option 1 highlighted, and the tool menu holding
     * previous, next and edit in three slots. It dims previous at frame 1 and next at numberOfPip.
     * setPadding takes raw pixels.
     */
    public void populatePip() {
        toolMenuLayout.setVisibility(View.VISIBLE);
        currentMainType = TelmeLix.PIP;
        changeMainType(currentMainType);
        pipOption1.setImageResource(getResources().getIdentifier("icon_picture_in_picture_sel", "drawable", getPackageName()));
        pipOption2.setImageResource(getResources().getIdentifier("icon_picture_in_picture2", "drawable", getPackageName()));
        pipOption3.setImageResource(getResources().getIdentifier("icon_picture_in_picture3", "drawable", getPackageName()));
        refreshAlloptions(TelmeLix.PIP);
        pipLayout.setVisibility(View.VISIBLE);
        WHAT_IS_SELECTED = TelmeLix.PIP;
        notifyWhatIsSelectChange(WHAT_IS_SELECTED);
        pipLayout.setPadding(20, 0, 0, 0);
        getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("previous_btn", "drawable", getPackageName()));
        getImageViewByNumber(1, false).setTag(TelmeLix.PIP_PREVIOUS);
        getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
        if (TelmeLix.CURRENT_PIP == 1) {
            getImageViewByNumber(1, false).setAlpha(0.5f);
        }
        getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("next_btn", "drawable", getPackageName()));
        getImageViewByNumber(2, false).setTag(TelmeLix.PIP_NEXT);
        getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
        if (TelmeLix.CURRENT_PIP == numberOfPip) {
            getImageViewByNumber(2, false).setAlpha(0.5f);
        }

        getImageViewByNumber(3, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
        getImageViewByNumber(3, false).setTag(TelmeLix.PIP_CHOSE);
        getImageViewByNumber(3, false).setVisibility(View.VISIBLE);
        toolMenuLayout.setWeightSum(3.f);
    }

    @Override
    public void visibilityToGone() {
        pipLayout.setVisibility(View.GONE);
    }

    @Override
    public void selectSpecificType() {
        populatePip();
    }

    @Override
    public void clickedOnSomethingElse(View v, int type) {
        // The view is looked up again by id to cast it to ImageView for the footer highlight.
        ImageView v1 = (ImageView) findViewById(v.getId());
        // Highlights the footer button. Tapping it again while PIP is already the previous main
        // type also opens the frame chooser with option 1 selected, and populatePip then resets
        // the menu in either case.
        if (type == TelmeLix.PIP) {
            refreshAlloptions(type);
            toolMenuLayout.setWeightSum(6.f);
            v1.setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
            currentMainType = type;
            changeMainType(currentMainType);
            if (previousMainType == currentMainType) {
                openDialog(TelmeLix.PIP_CHOSE, false);
                populatePipOptions(findViewById(R.id.pipOption1));
            }
            populatePip();
        }
        else if (type == TelmeLix.PIP_CHANGE_BACKGROUND) {
            // Both change actions open the gallery limited to one pick, using the type as the
            // request code so onActivityResult can tell which view receives the image.
            Intent intent = new Intent(this, MirrorGallery.class);
            intent.putExtra("startNewActivity", false);
            NewMainActivity.CURRENT_MAX_SELECT = 1;
            startActivityForResult(intent, TelmeLix.PIP_CHANGE_BACKGROUND);
        } else if (type == TelmeLix.PIP_CHANGE_PIP) {
            Intent intent = new Intent(this, MirrorGallery.class);
            intent.putExtra("startNewActivity", false);
            NewMainActivity.CURRENT_MAX_SELECT = 1;
            startActivityForResult(intent, TelmeLix.PIP_CHANGE_PIP);
        } else if (type == TelmeLix.PIP_PREVIOUS) {
            // Stepping stops at the bounds 1 and numberOfPip. After a step, the opposite button
            // returns to full opacity and currentImage is dimmed when the new number reaches the
            // bound. CURRENT_PIP changes before changePip, which starts no new task while one is
            // running.
            if (TelmeLix.CURRENT_PIP == 1) {
                return;
            }
            TelmeLix.CURRENT_PIP--;
            changePip();
            getImageViewByTypeInTag(TelmeLix.PIP_NEXT, false).setAlpha(1f);
            if (TelmeLix.CURRENT_PIP == 1) {
                currentImage.setAlpha(0.5f);
            }
        } else if (type == TelmeLix.PIP_NEXT) {
            if (TelmeLix.CURRENT_PIP == numberOfPip) {
                return;
            }
            TelmeLix.CURRENT_PIP++;
            changePip();
            getImageViewByTypeInTag(TelmeLix.PIP_PREVIOUS, false).setAlpha(1f);
            if (TelmeLix.CURRENT_PIP == numberOfPip) {
                currentImage.setAlpha(0.5f);
            }
        } else if (type == TelmeLix.PIP_CHOSE) {
            openDialog(TelmeLix.PIP_CHOSE, false);
            populatePipOptions(findViewById(R.id.pipOption1));
        }
    }


    @Override
    protected void refreshPipIfExist(int tag) {
        // Recomputes both navigation buttons' opacity from CURRENT_PIP, only for the frame chooser
        // tag: frame 1 dims previous, numberOfPip dims next, and any other frame leaves both at
        // full opacity.
        if (tag == TelmeLix.PIP_CHOSE) {
            if (TelmeLix.CURRENT_PIP == numberOfPip) {
                getImageViewByTypeInTag(TelmeLix.PIP_NEXT, false).setAlpha(0.5f);
            } else {
                getImageViewByTypeInTag(TelmeLix.PIP_NEXT, false).setAlpha(1f);
            }
            if (TelmeLix.CURRENT_PIP == 1) {
                getImageViewByTypeInTag(TelmeLix.PIP_PREVIOUS, false).setAlpha(0.5f);
            } else {
                getImageViewByTypeInTag(TelmeLix.PIP_PREVIOUS, false).setAlpha(1f);
            }
        }
    }

    /**
     * Set when a new background has just been loaded, so that setImageWithFilter stores the next
     * filtered result as the background's base bitmap; that call clears it.
     */
    boolean newBackgroundImage = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            // Only the first returned path is used, as the gallery was opened with
            // CURRENT_MAX_SELECT = 1. Any result other than RESULT_OK leaves everything unchanged.
            String[] picked_path = intent.getStringArrayExtra("all_path");
            if (requestCode == TelmeLix.PIP_CHANGE_BACKGROUND) {
                backgroundPip.getLastImage().reloadImage(picked_path[0]);
                TelmeLix.selectedPath = picked_path[0];
                newBackgroundImage = true;
                // A new background is blurred right away with a box blur recorded as filter
                // position 2. The blur lands on the background only while WHAT_IS_SELECTED is
                // PIP_BACKGROUND, which option 2 sets before its change button appears.
                setImageWithFilter(getApplicationContext(), new GPUImageBoxBlurFilter(), 2);
                backgroundPip.invalidate();
            } else if (requestCode == TelmeLix.PIP_CHANGE_PIP) {
                PipAreaView.Img img = pip.getLastImage();
                img.reloadImage(picked_path[0]);
                TelmeLix.selectedPath = picked_path[0];
                // The new inner image starts unfiltered. imagesPath is narrowed to its path so a
                // later frame change re-initializes the inner view with it instead of the original
                // selection.
                img.filterPosition = -1;
                pip_filter = null;
                imagesPath.clear();
                imagesPath.add(picked_path[0]);
                pip.invalidate();
            }
        }
    }

    /**
     * Static, so shared across instances and kept after the activity ends; initView resets it. It
     * holds the background's filter position.
     */
    public static int filterPosition = -1;
    /**
     * Last filter and position chosen for the inner image. They are stored before the image check,
     * so they change even when no image qualifies.
     */
    static public GPUImageFilter pip_filter;
    static public int pipFilterPosition;

    @Override
    public void setImageWithFilter(Context mContext, GPUImageFilter filter, int position) {
        if (WHAT_IS_SELECTED == TelmeLix.PIP_BACKGROUND) {
            backgroundPip.selectLastImageByType(1);
            if (backgroundPip.isImageSelected() && backgroundPip.getSelectedImage().resourceType == 1) {
                PipAreaView.Img img = backgroundPip.getSelectedImage();
                Bitmap b;
                Bitmap tmp_bitmap;
                if (img.nativeBitmap != null) {
                    tmp_bitmap = img.nativeBitmap.copy(img.nativeBitmap.getConfig(), true);

                } else {
                    // With no base yet, the current bitmap is the source. Unless a new background
                    // was just loaded, it is also saved as the base before filtering.
                    tmp_bitmap = img.b.copy(img.b.getConfig(), true);
                    if (!newBackgroundImage) {
                        img.nativeBitmap = img.b.copy(img.b.getConfig(), true);
                    }
                }
                backgroundPip.lookAtLastValues = true;
                GPUImage mGPUImage = new GPUImage(mContext);
                mGPUImage.setGLSurfaceView(new GPUImageGLSurfaceView(mContext));
                mGPUImage.setImage(tmp_bitmap);
                mGPUImage.setFilter(filter);
                b = mGPUImage.getBitmapWithFilterApplied();
                img.b = b;
                // For a freshly loaded background, the filtered result itself becomes the base, so
                // its blur stays under later filters.
                if (newBackgroundImage) {
                    img.nativeBitmap = img.b.copy(img.b.getConfig(), true);
                }
                newBackgroundImage = false;
                img.drawable = new BitmapDrawable(getResources(), b);
                img.filterPosition = position;
                filterPosition = position;
                backgroundPip.invalidate();
                // The source copy is needed only for the GPU pass and is recycled once the result
                // is stored in img.b.
                tmp_bitmap.recycle();
            }
        } else {
            pip_filter = filter;
            pipFilterPosition = position;
            pip.selectLastImageByType(1);
            if (pip.isImageSelected() && pip.getSelectedImage().resourceType == 1) {
                PipAreaView.Img img = pip.getSelectedImage();
                Bitmap b;
                Bitmap tmp_bitmap;
                if (img.nativeBitmap != null) {
                    tmp_bitmap = img.nativeBitmap.copy(img.nativeBitmap.getConfig(), true);

                } else {
                    tmp_bitmap = img.b.copy(img.b.getConfig(), true);
                    // The inner view has no new-image flag, so its first filter call always saves
                    // the current bitmap as the base.
                    img.nativeBitmap = img.b.copy(img.b.getConfig(), true);
                }
                pip.lookAtLastValues = true;

                GPUImage mGPUImage = new GPUImage(mContext);
                mGPUImage.setGLSurfaceView(new GPUImageGLSurfaceView(mContext));
                mGPUImage.setImage(tmp_bitmap);
                mGPUImage.setFilter(filter);
                b = mGPUImage.getBitmapWithFilterApplied();
                img.b = b;
                img.drawable = new BitmapDrawable(getResources(), b);
                img.filterPosition = position;
                pip.invalidate();
                tmp_bitmap.recycle();
            }
        }
    }

    /**
     * True from ChangeTask.onPreExecute until onPostExecute or onCancelled, so changePip starts at
     * most one task at a time.
     */
    boolean changeInProgress = false;

    /**
     * Starts ChangeTask unless one is running. From Honeycomb on it asks for the thread pool
     * executor, since plain execute there runs tasks serially on one shared thread. The params are
     * null because the task reads none.
     */
    public void changePip() {

        if (!changeInProgress) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new ChangeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
            } else {
                new ChangeTask().execute((Boolean[]) null);
            }
        }

    }

    /**
     * Rebuilds the inner view for the current CURRENT_PIP. onPreExecute hides the mask and frame
     * and swaps their drawables on the UI thread, doInBackground computes the mask border off it,
     * and two progress steps then apply the layout and reload the images on the UI thread in that
     * order. It depends on the piPController made in firstInitWindow.
     */
    public class ChangeTask extends AsyncTask<Boolean, Integer, Boolean> {

        int[] border;
        int maskResourceId;
        int shapeResourceId;

        @Override
        protected void onPreExecute() {
            changeInProgress = true;
            maskableMask.setVisibility(View.INVISIBLE);
            topImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.invalidate();
            startAnimationForProgress();
            // The ids are resolved once here, so the border computed later belongs to the frame
            // chosen when the task started, even if CURRENT_PIP changes meanwhile.
            maskResourceId = getResources().getIdentifier("pip_" + TelmeLix.CURRENT_PIP + "_mask", "drawable", getPackageName());
            shapeResourceId = getResources().getIdentifier("pip_" + TelmeLix.CURRENT_PIP, "drawable", getPackageName());
            maskableMask.setMask(maskResourceId);


            Glide.with(PipEditorActivity.this/* context */)
                    .load(shapeResourceId)
                    .into(topImage);
        }

        @Override
        protected Boolean doInBackground(final Boolean... params) {

            border = piPController.getMaskBorder(maskResourceId);

            // 10 and 20 are step markers, not percentages, and arrive in publish order: 10 applies
            // padding and size, then 20 re-initializes the images.
            publishProgress(10);
            publishProgress(20);
            return true;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progress[0] == 10) {
                maskableMask.setPadding(border[1] * piPController.height / piPController.mask.getHeight(), border[0] * piPController.width / piPController.mask.getWidth(), piPController.height - (border[3] * piPController.height / piPController.mask.getHeight()), piPController.width - (border[2] * piPController.width / piPController.mask.getWidth()));
                // The inner view is cleared before resizing so the re-init at step 20 starts
                // empty.
                pip.clearPiPAreaView();
                pip.setCenterContainerHeight((border[2] * piPController.width / piPController.mask.getWidth()) - (border[0] * piPController.width / piPController.mask.getWidth()));
                pip.setCenterContainerWidth((border[3] * piPController.height / piPController.mask.getHeight()) - (border[1] * piPController.height / piPController.mask.getHeight()));
            }else if(progress[0] == 20){
                // Reuses imagesPath, which holds only the newest picked inner image once one was
                // chosen.
                pip.init(imagesPath, null);
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            maskableMask.setVisibility(View.VISIBLE);
            topImage.setVisibility(View.VISIBLE);
            progressBar.clearAnimation();
            progressBar.setVisibility(View.GONE);
            changeInProgress = false;
        }

        @Override
        protected void onCancelled() {
            // Restores the same visible state as onPostExecute, so a cancelled task leaves neither
            // changeInProgress set nor the frame hidden.
            maskableMask.setVisibility(View.VISIBLE);
            topImage.setVisibility(View.VISIBLE);
            progressBar.clearAnimation();
            progressBar.setVisibility(View.GONE);
            changeInProgress = false;
        }
    }


    @Override
    public void openActivityToAddNewImage() {
        // Opens the pip gallery for a single image with request code 1, flagging
        // TelmeLix.WANT_TO_ADD_NEW_IMAGES first.
        TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
        Intent intent = new Intent(this, PipGallery.class);
        intent.putExtra("startNewActivity", false);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivityForResult(intent, 1);
    }

    @Override
    public void openActivityOnFinish() {
        // Opens the pip gallery with startNewActivity true as a plain start; no result is awaited.
        Intent intent = new Intent(this, PipGallery.class);
        intent.putExtra("startNewActivity", true);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivity(intent);
    }


    @Override
    protected void stopSelf() {
        // Frees the views, the controller's mask bitmap and the drawable lists, guarded by
        // memoryClean, then hands over to super.stopSelf. piPController is null-checked because it
        // exists only after firstInitWindow found a frame. The mask is nulled after recycling so a
        // repeated pass skips it.
        if (!memoryClean) {
            if (backgroundPip != null)
                backgroundPip.clearPiPAreaView();
            if (pip != null)
                pip.clearPiPAreaView();
            if (piPController != null && piPController.mask != null) {
                piPController.mask.recycle();
                piPController.mask = null;
            }
            if (names != null)
                names.clear();
            if (resources != null)
                resources.clear();
            super.stopSelf();
        }
    }
}
