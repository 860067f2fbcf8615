/*
 * Runs the editing screen. A WorkAreaView canvas inside centerContainer holds layered photos,
 * stickers, text, a frame and freehand paths. Two footers of ImageViews switch between photo,
 * format, sticker, text and draw work: main options sit in slots 0–6 and tool options in slots
 * 1–6, and each tap on either footer is dispatched on the integer tag stored on the view. Text is
 * typed into a hidden EditText whose watcher re-renders the last text image through
 * makeBitmapByText. Until the first character arrives, a handler-driven runnable blinks a cursor
 * image, and a global layout listener infers keyboard show and hide from height changes. Much
 * state is shared through static fields here and on TelmeLix, so initStaticValues resets it on
 * every creation, and onWindowFocusChanged does the first sizing and work area setup once real
 * container sizes exist.
 */
package com.telmeLix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.telmeLix.adapters.FontAdapter;
import com.telmeLix.adapters.TextColorAdapter;
import com.telmeLix.customComponents.CustomDialog;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.gpuimage.GPUImageView;
import com.telmeLix.helpers.AdsHelper;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.FontItem;
import com.telmeLix.helpers.Frame;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.helpers.textHelpers.TextOptions;
import com.telmeLix.models.Constants;
import com.telmeLix.models.Font;

import java.util.ArrayList;
import java.util.Collections;

public class EditorActivity extends Activity implements WorkAreaView.OnSelectInterface, GPUImageView.OnPictureSavedListener, AdsHelper.AdsHelperListener {

    /**
     * Alpha of the text fill, 0 to 255. The opacity slider writes it while outlineSettings is
     * false, and initStaticValues and onNewText put it back to 255.
     */
    public static int CURRENT_OPACITY = 255;
    /**
     * Alpha of the text outline, 0 to 255. The opacity slider writes it only while outlineSettings
     * is true.
     */
    public static int CURRENT_OUTLINE_OPACITY = 255;
    /**
     * False until the text being typed has been rendered once. The watcher passes it as the last
     * argument of makeBitmapByText and then sets it true, so the first render of a new text gets
     * false and later keystrokes get true.
     */
    public static boolean lastValueValid = false;
    /**
     * True while the outline panel (textOption4) is open and false for the color panel
     * (textOption3). Color picks and the opacity slider read it to decide whether they change the
     * outline or the fill.
     */
    public static boolean outlineSettings = false;
    /**
     * The cursor runnable returns at once when this is false. Stopping the blink therefore needs
     * both this flag cleared and removeCallbacks, and every stop site in this class does both.
     */
    public static boolean isupdateTimerThreadRun;
    /**
     * Static so that the static changeLastSticker can reach the canvas without an activity
     * reference.
     */
    public static WorkAreaView workArea;
    public static int WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;
    public static ImageView currentImage;
    public static RelativeLayout centerContainer;
    public static RelativeLayout container;
    /**
     * Overwritten by setScale with a tenth of the screen width minus 10, e.g. 98 on a
     * 1080-pixel-wide screen.
     */
    public static int MARGIN = 100;
    /**
     * Set by the global layout listener when the measured keyboard height grows, and cleared by
     * closeEditText. onBackPressed and onTextSelected branch on it.
     */
    public static boolean isTextOptionsUp = false;
    /**
     * When true and text has already been typed, the blinking cursor is placed at the last text
     * image's center, scale and angle instead of at the container center.
     */
    public static boolean cursorLookAtLastPlace;
    public static String realAspectForColorSplash;
    public static boolean isSticker;
    /**
     * When true, the watcher re-renders the existing last text image using its stored TextOptions.
     * When false, a new text is rendered from the current global settings.
     */
    public static boolean startFromEditText;
    public static boolean isKeyboardVisible;
    public static int currentMainType;
    /**
     * Navigation bar height from getNavBarHeight, used as the baseline: when the measured height
     * difference equals it again, the keyboard is taken as closed.
     */
    public static int pomerajTastature;
    boolean blink;
    ImageView mainOption0;
    ImageView mainOption1;
    ImageView mainOption2;
    ImageView mainOption3;
    ImageView mainOption4;
    ImageView mainOption5;
    ImageView mainOption6;
    LinearLayout mainMenuLayout;
    public ImageView toolOption1;
    public ImageView toolOption2;
    public ImageView toolOption3;
    public ImageView toolOption4;
    public ImageView toolOption5;
    public ImageView toolOption6;
    RelativeLayout textManipulateLayout;
    RelativeLayout textLayout;
    RelativeLayout gridContainer;
    LinearLayout toolMenuLayout;
    /**
     * Latest contents of the hidden EditText. Tapping textOption1 starts the cursor blink only
     * while this is empty.
     */
    String currentText = "";
    ListView fontListView;
    RecyclerView gridTextColor;
    TextColorAdapter gridAdapter;
    public EditText hidenEdit;
    /**
     * A 30x120 bitmap tinted to the text color by changeCursorColor. The blink runnable adds and
     * removes it as a TYPE_CURSOR image.
     */
    Bitmap cursor;
    Bitmap bitmapForSize;
    public Bitmap backgroundImage;
    ImageView textOption1;
    ImageView textOption2;
    ImageView textOption3;
    ImageView textOption4;
    ImageView textOption5;
    EditorChanges editorChanges;
    SeekBar opacitySeekBar;
    SeekBar outlineSeekBar;
    LinearLayout opacitySlider;
    LinearLayout outlineSlider;
    DialogInterface.OnClickListener dialogClickListener;
    /**
     * Tells the shared dialogClickListener what the yes/no dialog was asked for: 0 means leave the
     * editor, 1 means clear the drawing. It must be set before the dialog is shown.
     */
    int yesNoChooseMeaning;
    FontAdapter fontAdapter;
    /**
     * True from onNewText until a character is typed or an existing text is selected. While true,
     * the color, font and slider handlers leave the last text image alone, so a new text does not
     * restyle the previous one.
     */
    boolean textNotAddedYet;
    /**
     * Previous and current values of root view height minus rootLayout height, shifted on each
     * global layout pass. Comparing them tells the keyboard opening from closing.
     */
    static int predhodnaVisinaTastature;
    static int trenutnaVisinaTastature;
    /**
     * True from initStaticValues until the first onWindowFocusChanged has sized the containers.
     * While true, setAspectRation skips its trailing requestLayout.
     */
    static boolean firstIn;
    public Handler customHandler;
    public ImageView progressBar;
    ImageButton buttonBack;
    ImageButton buttonFinish;
    public String[] allPath;
    RelativeLayout rootLayout;
    /**
     * onCreate inflates whatever layout id this holds, so a different layout must be assigned
     * before onCreate runs.
     */
    public int displayLayout = R.layout.activity_editor;
    int fontListColor;
    /**
     * While false, finishing in background-eraser mode with EraserController.CURRENT_BGD_SELECTED
     * equal to 2 or 3 removes the container background before the capture.
     */
    public boolean isBackgroundChanged;
    static int previousSelectedFont = -1;
    int previousMainType;
    float cursorX, cursorY;
    /**
     * Gate for the global layout listener: a keyboard shrink closes text editing only while this
     * is true. The font, color and outline panels hide the keyboard on purpose and set it false,
     * so editing stays open.
     */
    public static boolean permissionToCloseTextOptions;
    public Bitmap image;
    CustomDialog dialog;
    public boolean selectBackground = true;
    /**
     * Callback for the color grid. The picked color goes to the last text image as its fill or
     * outline color, depending on outlineSettings.
     */
    TextColorAdapter.CustomDialogInterface gridInterface = new TextColorAdapter.CustomDialogInterface() {
        @Override
        public boolean onTextColorClick(int color) {
            try {
                WorkAreaView.Img lastImg = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
                // Only text that has been typed or selected is restyled. A brand-new empty text
                // (textNotAddedYet) only changes nothing here.
                if (lastImg != null && !textNotAddedYet) {
                    TextOptions textOptions = ((TextOptions) lastImg.characteristic);
                    String text = textOptions.text;
                    WorkAreaView.isFirstText = false;
                    // Fill color path: the text color is replaced, the global default is updated,
                    // and the cursor is retinted so it matches the next text.
                    if (!outlineSettings) {
                        workArea.makeBitmapByText(text, CURRENT_OPACITY, color, textOptions.font, CURRENT_OUTLINE_OPACITY, textOptions.outlineColor, textOptions.outlineWidth, true);
                        TelmeLix.CURRENT_TEXT_COLOR = color;
                        changeCursorColor(color);
                    } else {
                        // Outline path: the text color is kept and the picked color becomes the
                        // outline color.
                        workArea.makeBitmapByText(text, CURRENT_OPACITY, textOptions.textColor, textOptions.font, CURRENT_OUTLINE_OPACITY, color, textOptions.outlineWidth, true);
                        TelmeLix.CURRENT_OUTLINE_COLOR = color;
                    }
                }
                // True reports that the pick was handled. Any exception while re-rendering is
                // printed and reported as false.
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    };
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the back and finish header buttons share this listener, so it dispatches on the
            // view id.
            if (v.getId() == R.id.buttonBack) {
                // Meaning 0 makes a yes answer leave the editor through dialogClickListener.
                yesNoChooseMeaning = 0;
                new AlertDialog.Builder(EditorActivity.this).setMessage(getString(R.string.GoBackFromEditorMessage)).setPositiveButton(getString(R.string.GoBackFromEditorYes), dialogClickListener).setNegativeButton(getString(R.string.GoBackFromEditorNo), dialogClickListener).show();
            } else if (v.getId() == R.id.buttonFinish) {
                // In background-eraser mode with an untouched background and choice 2 or 3, the
                // background resource is dropped so it is not baked into the captured image.
                if (Constants.getInstance(getApplicationContext()).isBackgroundEraser() && !isBackgroundChanged && (EraserController.CURRENT_BGD_SELECTED == 2 || EraserController.CURRENT_BGD_SELECTED == 3)) {
                    centerContainer.setBackgroundResource(0);
                }
                // Snapshot of centerContainer at its own size. It is null when the container has
                // no size yet, and then the previous finishBitmap stays.
                Bitmap bitmap = loadBitmapFromView(centerContainer);
                if (bitmap != null) {
                    // The previous result is recycled before being replaced, so only one finish
                    // bitmap is held at a time.
                    if (TelmeLix.finishBitmap != null) {
                        TelmeLix.finishBitmap.recycle();
                        TelmeLix.finishBitmap = null;
                    }
                    // A mutable copy is kept and the snapshot recycled, so TelmeLix.finishBitmap
                    // owns the only remaining bitmap.
                    TelmeLix.finishBitmap = bitmap.copy(bitmap.getConfig(), true);
                    bitmap.recycle();
                }
                EditorActivity.this.startActivity(new Intent(EditorActivity.this, FinishActivity.class));
                // FinishActivity is handed this editor instance through its static setter right
                // after the start request.
                FinishActivity.setEditor(EditorActivity.this);
            }
        }
    };
    View.OnClickListener mainButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // previousMainType is captured before anything changes, so a second tap on the same
            // main button (previous equal to current) counts as a repeat tap.
            previousMainType = currentMainType;
            ImageView currentViewImage = (ImageView) EditorActivity.this.findViewById(v.getId());
            // The tag is read as text and parsed, so every clickable option needs a numeric tag. A
            // null tag throws here.
            int index = Integer.parseInt(currentViewImage.getTag().toString());
            // Leaving any mode turns drawing off first. The DRAW branch turns it back on.
            WorkAreaView.DRAW_MODE = false;
            // Clears the brush and eraser highlights in tool slots 1 and 3 before the new footer
            // is built.
            getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
            // Tags from -2 to 5 are treated as main footer types. Every other tag falls to the
            // tool actions in the else branch.
            if (index >= -2 && index <= 5) {
                refreshAlloptions(index);
                visibilityToGone();
                // A weight sum of 6 makes the visible tool buttons share the bar in sixths.
                toolMenuLayout.setWeightSum(6);
                currentViewImage.setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
                currentMainType = index;
                changeMainType(currentMainType);
                if (index == TelmeLix.FORMAT) {
                    populateFormat();
                } else if (index == TelmeLix.PHOTO) {
                    // A repeat tap on PHOTO opens the gallery to add one more photo. It does not
                    // open in single-photo configs or when NUM_OF_SELECTED_IMAGES has reached
                    // MAX_PHOTOS.
                    if (previousMainType == currentMainType && !Constants.getInstance(getApplication()).isSinglePhoto() && TelmeLix.NUM_OF_SELECTED_IMAGES < TelmeLix.MAX_PHOTOS)// is double click
                    {
                        openActivityToAddNewImage();
                    }
                    populatePhotoFooter();
                    workArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
                } else if (index == TelmeLix.STICKERS) {
                    toolMenuLayout.setVisibility(View.VISIBLE);
                    isSticker = true;
                    // Tool slots follow Constants.stickersResIDs in order: the pair's first value
                    // is the icon resource and its second the action tag.
                    for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
                        getImageViewByNumber(i, false).setImageResource(Constants.stickersResIDs.get(i - 1).first);
                        getImageViewByNumber(i, false).setTag(Constants.stickersResIDs.get(i - 1).second);
                        getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                    }
                    // The sticker picker opens by itself for the very first sticker or on a repeat
                    // tap, as long as the count is below MAX_PHOTOS, which caps stickers too.
                    if ((TelmeLix.NUM_OF_STICKERS == 0 || previousMainType == currentMainType) && TelmeLix.NUM_OF_STICKERS < TelmeLix.MAX_PHOTOS)// first one or double click
                        openDialog(TelmeLix.ADD, false);
                    else {
                        if (TelmeLix.NUM_OF_STICKERS >= TelmeLix.MAX_PHOTOS) {
                            Toast.makeText(getApplicationContext(), getString(R.string.TooManyStickersMessage), Toast.LENGTH_SHORT).show();
                        }
                    }
                    workArea.selectLastImageByType(WorkAreaView.TYPE_STICKER);
                } else if (index == TelmeLix.TEXT) {
                    // The text footer reuses the sticker tool list, so ADD and EDIT there act on
                    // text because currentMainType is TEXT.
                    for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
                        getImageViewByNumber(i, false).setImageResource(Constants.stickersResIDs.get(i - 1).first);
                        getImageViewByNumber(i, false).setTag(Constants.stickersResIDs.get(i - 1).second);
                        getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                    }
                    // The keyboard opens for the first text or on a repeat tap, below the same
                    // MAX_PHOTOS cap.
                    if ((TelmeLix.NUM_OF_TEXT == 0 || previousMainType == currentMainType) && TelmeLix.NUM_OF_TEXT < TelmeLix.MAX_PHOTOS)// first one or double click
                    {
                        openKeyboardAndAllTextOptions();
                    }
                    workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT);
                } else if (index == TelmeLix.DRAW) {
                    toolMenuLayout.setVisibility(View.VISIBLE);
                    // Draw mode is set before setDraw so the work area starts taking strokes.
                    WorkAreaView.DRAW_MODE = true;
                    workArea.setDraw();
                    getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    for (int i = 1; i <= Constants.drawResIDs.size(); i++) {
                        getImageViewByNumber(i, false).setImageResource(Constants.drawResIDs.get(i - 1).first);
                        getImageViewByNumber(i, false).setTag(Constants.drawResIDs.get(i - 1).second);
                        getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                    }
                    // When the last draw slot is CLEAR and nothing is drawn or undone, its icon
                    // shows as disabled.
                    if (((int) getImageViewByNumber(Constants.drawResIDs.size(), false).getTag()) == TelmeLix.CLEAR) {
                        if (workArea.undonePaths.size() == 0 && workArea.paths.size() == 0) {
                            getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                        }
                    }
                    // Undo shows as disabled with no paths, and redo with no undone paths.
                    toolOption4.setImageResource(workArea.paths.size() == 0 ? getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()) : getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
                    toolOption5.setImageResource(workArea.undonePaths.size() == 0 ? getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()) : getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));
                    // Builds the color swatch for tool slot 2: a 120x120 square filled with
                    // CURRENT_DRAW_COLOR.
                    Bitmap bmp = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
                    bmp.eraseColor(TelmeLix.CURRENT_DRAW_COLOR);
                    Bitmap bmpMask = BitmapFactory.decodeResource(EditorActivity.this.getResources(), getResources().getIdentifier("icon_pick_color_mask", "drawable", getPackageName()));
                    // The result has the mask's size in ARGB_4444.
                    Bitmap output = Bitmap.createBitmap(bmpMask.getWidth(), bmpMask.getHeight(), Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(output);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setDither(false);
                    // The mask is drawn first, so its alpha defines the swatch shape.
                    canvas.drawBitmap(bmpMask, new Matrix(), paint);
                    Matrix matrix = new Matrix();
                    // Scales the 120x120 square to the mask size. For example, a 90x60 mask gives
                    // factors 0.75 and 0.5.
                    matrix.postScale((float) bmpMask.getWidth() / bmp.getWidth(), (float) bmpMask.getHeight() / bmp.getHeight());

                    // SRC_IN keeps the color only where the mask is opaque.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(bmp, matrix, paint);
                    Matrix matrix2 = new Matrix();
                    // DST_OVER draws the border behind the tinted shape, unscaled at the origin.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                    Bitmap bmpBorder = BitmapFactory.decodeResource(EditorActivity.this.getResources(), getResources().getIdentifier("icon_pick_color", "drawable", getPackageName()));
                    canvas.drawBitmap(bmpBorder, matrix2, paint);
                    // Slot 2 receives a copy, which is why the four working bitmaps can be
                    // recycled right below.
                    getImageViewByNumber(2, false).setImageBitmap(output.copy(output.getConfig(), true));
                    bmp.recycle();
                    bmpMask.recycle();
                    output.recycle();
                    bmpBorder.recycle();
                }
            } else {
                // currentImage is static and kept so the dialog's dismiss handler can read which
                // tool opened it.
                currentImage = (ImageView) EditorActivity.this.findViewById(v.getId());
                index = Integer.parseInt(currentImage.getTag().toString());
                // Aspect, background, frame and sticker tools simply open the dialog for their own
                // tag.
                if (index == TelmeLix.ASPECT || index == TelmeLix.BACKGROUND || index == TelmeLix.FRAME || index == TelmeLix.STICKERS) {
                    openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                } else if (index == TelmeLix.FILTER) // FILTER
                {
                    // Blender and PIP configs open the filter dialog without a selection. Other
                    // configs need a photo to be selected.
                    if (Constants.getInstance(getApplicationContext()).isBlender()) {
                        openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                    } else if (Constants.getInstance(getApplicationContext()).isPip()) {
                        openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                    } else {
                        if (workArea.isImageSelected()) {
                            if (workArea.getSelectedImage() != null && workArea.getSelectedImage().resourceType == WorkAreaView.TYPE_PHOTO) {
                                // A selected photo whose characteristic is the Integer
                                // FACE_SWAP_IMG is the face-swap image. IS_IMG_FROM_SWAP is raised
                                // before the dialog opens.
                                if (Constants.getInstance(getApplicationContext()).isFaceSwap() && workArea.getSelectedImage().characteristic instanceof Integer) {
                                    if ((int) workArea.getSelectedImage().characteristic == TelmeLix.FACE_SWAP_IMG) {
                                        TelmeLix.IS_IMG_FROM_SWAP = true;
                                    }
                                }
                                openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                            }

                        } else {
                            // With nothing selected, the last photo is selected first and the same
                            // checks follow.
                            workArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
                            if (workArea.getSelectedImage() != null && workArea.getSelectedImage().resourceType == WorkAreaView.TYPE_PHOTO) {
                                if (Constants.getInstance(getApplicationContext()).isFaceSwap() && Integer.valueOf(TelmeLix.FACE_SWAP_IMG).equals(workArea.getSelectedImage().characteristic)) {
                                    TelmeLix.IS_IMG_FROM_SWAP = true;
                                }
                                openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                            }
                        }
                    }
                } else if (index == TelmeLix.DUPLICATE) // DUPLICATE
                {
                    if (workArea.isImageSelected()) {
                        workArea.lookAtLastValues = true;
                        // Each duplicate is offset by scale*20 pixels and wraps around the canvas.
                        // With scale 2.625, lastX 1000 and width 1080, it becomes 1052.5 and then
                        // 1105 % 1080 = 25 on the next duplicate.
                        workArea.lastX = (workArea.lastX + scale * 20) % workArea.getWidth();
                        workArea.lastY = (workArea.lastY + scale * 20) % workArea.getHeight();
                        WorkAreaView.Img img = workArea.getSelectedImage();
                        // An image without a bitmap is not duplicated. The offset above has
                        // already been applied by then.
                        if (img.b == null) {
                            return;
                        }
                        int resourceType = img.resourceType;
                        // Text duplicates stop at MAX_PHOTOS, with a toast.
                        if (resourceType == WorkAreaView.TYPE_TEXT && TelmeLix.NUM_OF_TEXT == TelmeLix.MAX_PHOTOS) {
                            Toast.makeText(getApplicationContext(), getString(R.string.TooManyTextMessage), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // One copy is kept here and a second copy of it is handed to addImage, so
                        // the local copy can be recycled at the end.
                        Bitmap image = img.b.copy(img.b.getConfig(), true);
                        String path = img.path;
                        // addImage's result decides whether the text count may rise.
                        boolean canIncrement = workArea.addImage(image.copy(image.getConfig(), true), img.resourceType, img.characteristic);
                        // nativeBitmap carries the unfiltered source for later filters. Without
                        // one, the current bitmap stands in for it.
                        if (img.nativeBitmap != null) {
                            workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = img.nativeBitmap.copy(img.nativeBitmap.getConfig(), true);
                        } else {
                            workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = img.b.copy(img.b.getConfig(), true);
                        }
                        // Flip flags and the filter position travel with the copy so later filters
                        // and flips treat it like the original.
                        workArea.getImage(workArea.getNumOfImages() - 1).flipX = img.flipX;
                        workArea.getImage(workArea.getNumOfImages() - 1).flipY = img.flipY;
                        workArea.getImage(workArea.getNumOfImages() - 1).filterPosition = img.filterPosition;
                        workArea.selectLastImageByType(resourceType);
                        workArea.getImage(workArea.getNumOfImages() - 1).path = path;
                        // After a duplicate there are at least two items, so the trash icon is
                        // enabled.
                        if (getImageViewByTypeInTag(TelmeLix.TRASH, false) != null) {
                            getImageViewByTypeInTag(TelmeLix.TRASH, false).setImageResource(getResources().getIdentifier("icon_trash", "drawable", getPackageName()));
                        }
                        if (workArea.getImage(workArea.getNumOfImages() - 1).resourceType == WorkAreaView.TYPE_TEXT) {
                            if (canIncrement) {
                                TelmeLix.NUM_OF_TEXT++;
                            }
                        }
                        if (image != null) {
                            image.recycle();
                        }

                    }
                } else if (index == TelmeLix.TRASH) // TRASH
                {
                    // Trash acts on the topmost image's type, then removes the selected image of
                    // that type.
                    if (workArea.getLastImage() != null) {
                        int resourceType = workArea.getLastImage().resourceType;

                        if (resourceType == WorkAreaView.TYPE_PHOTO) {
                            int photoCount = workArea.countImagesByType(WorkAreaView.TYPE_PHOTO);
                            TelmeLix.NUM_OF_SELECTED_IMAGES = photoCount;
                            // At least one photo must remain. The toast shows once, and toastPhoto
                            // suppresses repeats until a successful deletion sets it back.
                            if (photoCount <= 1) {
                                if (toastPhoto) {
                                    toastPhoto = false;
                                    Toast.makeText(getApplicationContext(), getString(R.string.delete_last_photo), Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }
                            // With two photos, this deletion leaves one, so the trash icon is
                            // disabled now.
                            if (photoCount == 2) {
                                currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                            }
                            toastPhoto = true;
                            workArea.removeSelected();
                            workArea.selectLastImageByType(resourceType);
                        } else if (resourceType == WorkAreaView.TYPE_STICKER) {
                            // For stickers: none left gives a toast, and deleting the last one
                            // disables trash and lets checkWhatToSelect move the footer away from
                            // stickers.
                            if (TelmeLix.NUM_OF_STICKERS == 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.delete_sticker), Toast.LENGTH_SHORT).show();
                            } else if (TelmeLix.NUM_OF_STICKERS == 1) {
                                workArea.removeSelected();
                                workArea.selectLastImageByType(resourceType);
                                currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                                checkWhatToSelect(WorkAreaView.TYPE_STICKER);
                            } else {
                                workArea.removeSelected();
                                workArea.selectLastImageByType(resourceType);
                            }
                        } else if (resourceType == WorkAreaView.TYPE_TEXT) {
                            // Text follows the same rules as stickers, using NUM_OF_TEXT.
                            if (TelmeLix.NUM_OF_TEXT == 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.delete_text), Toast.LENGTH_SHORT).show();
                            } else if (TelmeLix.NUM_OF_TEXT == 1) {
                                workArea.removeSelected();
                                workArea.selectLastImageByType(resourceType);
                                currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                                checkWhatToSelect(WorkAreaView.TYPE_TEXT);
                            } else {
                                workArea.removeSelected();
                                workArea.selectLastImageByType(resourceType);
                            }
                        }
                    } else {
                        // With no images at all, trash is disabled and the footer is re-chosen.
                        currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                        checkWhatToSelect(WorkAreaView.TYPE_TEXT);
                    }
                } else if (index == TelmeLix.ADD && currentMainType == TelmeLix.PHOTO) // ADD PHOTO
                {
                    // The add-photo tool respects the MAX_PHOTOS cap before opening the gallery.
                    if (TelmeLix.NUM_OF_SELECTED_IMAGES >= TelmeLix.MAX_PHOTOS) {
                        Toast.makeText(getApplicationContext(), getString(R.string.too_many_photos), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    openActivityToAddNewImage();
                } else if (index == TelmeLix.ADD && currentMainType == TelmeLix.STICKERS) // ADD STICKER
                {
                    if (TelmeLix.NUM_OF_STICKERS < TelmeLix.MAX_PHOTOS) {
                        openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.TooManyStickersMessage), Toast.LENGTH_SHORT).show();
                    }
                } else if (index == TelmeLix.EDIT && currentMainType == TelmeLix.STICKERS) // EDIT STICKER
                {
                    // Editing opens the sticker dialog only when the selection is a sticker.
                    if (workArea.isImageSelected()) {
                        if (workArea.getSelectedImage().resourceType == WorkAreaView.TYPE_STICKER) {
                            openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                        }
                    }

                } else if (index == TelmeLix.ADD && currentMainType == TelmeLix.TEXT)// NEW TEXT
                {
                    if (TelmeLix.NUM_OF_TEXT < TelmeLix.MAX_PHOTOS) {
                        openKeyboardAndAllTextOptions();
                    }
                } else if (index == TelmeLix.EDIT && currentMainType == TelmeLix.TEXT) // EDIT TEXT
                {
                    // Text editing targets the last text image, which is selected first.
                    workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT);
                    if (workArea.getSelectedImage() != null && workArea.getSelectedImage().resourceType == WorkAreaView.TYPE_TEXT) {
                        // A text image without TextOptions cannot be edited, and the tap ends
                        // here.
                        if (workArea.getSelectedImage().characteristic == null)
                            return;
                        changeVisibilityToUpperButtons(false);
                        selectOnlyOneTextOption(textOption1);

                        TextOptions textOptions = ((TextOptions) workArea.getSelectedImage().characteristic);
                        onTextSelected();
                        TelmeLix.CURRENT_TEXT = textOptions.text;
                        TelmeLix.CURRENT_FONT = textOptions.font;
                        TelmeLix.CURRENT_TEXT_COLOR = textOptions.textColor;
                        TelmeLix.CURRENT_OUTLINE_COLOR = textOptions.outlineColor;
                        TelmeLix.CURRENT_OUTLINE_WIDTH = textOptions.outlineWidth;
                        // The opacity slider shows the outline or the fill alpha, depending on
                        // which panel was last active.
                        if (outlineSettings)
                            opacitySeekBar.setProgress(textOptions.outlineOpacity);
                        else
                            opacitySeekBar.setProgress(textOptions.textOpacity);
                        // This is the inverse of the outline slider's progress / 50, so a width of
                        // 2 shows as 100.
                        outlineSeekBar.setProgress((int) (textOptions.outlineWidth * 50));
                        String text = textOptions.text;
                        WorkAreaView.isFirstText = false;
                        // setText runs afterTextChanged synchronously. setSelection then puts the
                        // caret after the last character.
                        hidenEdit.setText(text);
                        hidenEdit.setSelection(text.length());
                        workArea.lookAtLastValues = true;

                        startFromEditText = true;
                        cursorLookAtLastPlace = true;
                        // Leaving fullscreen with ADJUST_RESIZE lets the keyboard shrink
                        // rootLayout, which is the height change the global layout listener
                        // measures.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                        textManipulateLayout.setVisibility(View.VISIBLE);
                        mainMenuLayout.setVisibility(View.GONE);
                        toolMenuLayout.setVisibility(View.GONE);
                        hidenEdit.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        // SHOW_IMPLICIT asks for the keyboard on the focused hidden EditText.
                        imm.showSoftInput(hidenEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else if (index == TelmeLix.FLIPX || index == TelmeLix.FLIPY) {
                    try {
                        if (workArea.isImageSelected()) {
                            WorkAreaView.Img img = workArea.getSelectedImage();
                            String path = img.path;

                            Matrix matrix = new Matrix();
                            // preScale(-1, 1) mirrors horizontally. The flag is toggled, so two
                            // flips cancel.
                            if (index == TelmeLix.FLIPX) {
                                matrix.preScale(-1.0f, 1.0f);
                                if (img.flipX) {
                                    img.flipX = false;
                                } else {
                                    img.flipX = true;
                                }
                            } else {
                                matrix.preScale(1.0f, -1.0f);
                                if (img.flipY) {
                                    img.flipY = false;
                                } else {
                                    img.flipY = true;
                                }
                            }
                            int resourceType = img.resourceType;
                            // The negated angle is handed to the work area through lastAngle, with
                            // lookAtLastValues set, for placing the re-added image.
                            workArea.lastAngle = -img.angle;
                            workArea.lookAtLastValues = true;
                            // The unflipped source is saved before the first flip so filters can
                            // start from it.
                            if (img.nativeBitmap == null)
                                img.nativeBitmap = img.b.copy(img.b.getConfig(), true);
                            // The flipped bitmap is built from a copy and replaces img.b before
                            // the re-add.
                            img.b = Bitmap.createBitmap(img.b.copy(img.b.getConfig(), true), 0, 0, img.b.getWidth(), img.b.getHeight(), matrix, true);
                            // The counter for the image's type is lowered before the re-add. Text
                            // is raised again afterwards.
                            if (img.resourceType == WorkAreaView.TYPE_PHOTO) {
                                --TelmeLix.NUM_OF_SELECTED_IMAGES;
                            } else if (img.resourceType == WorkAreaView.TYPE_STICKER)
                                --TelmeLix.NUM_OF_STICKERS;
                            else if (img.resourceType == WorkAreaView.TYPE_TEXT) {
                                --TelmeLix.NUM_OF_TEXT;
                            }
                            // The flipped image is re-added as the newest entry with copies of its
                            // source and flags, and the original entry is removed, so the flipped
                            // item ends up on top.
                            workArea.addImage(img.b.copy(img.b.getConfig(), true), img.resourceType, img.characteristic);
                            workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = img.nativeBitmap.copy(img.nativeBitmap.getConfig(), true);
                            workArea.getImage(workArea.getNumOfImages() - 1).flipX = img.flipX;
                            workArea.getImage(workArea.getNumOfImages() - 1).flipY = img.flipY;
                            workArea.getImage(workArea.getNumOfImages() - 1).path = path;
                            workArea.removeImage(img);
                            workArea.invalidate();
                            workArea.selectLastImageByType(resourceType);
                            if (resourceType == WorkAreaView.TYPE_TEXT)
                                ++TelmeLix.NUM_OF_TEXT;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (index == TelmeLix.BRUSH) // BRUSH
                {
                    // Brush: draw mode on, highlight moved from the eraser slot to this one, then
                    // the brush dialog opens.
                    WorkAreaView.DRAW_MODE = true;
                    getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);

                    currentImage.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                } else if (index == TelmeLix.DRAW_COLOR) // DRAW COLOR
                {
                    openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                } else if (index == TelmeLix.ERASE) // ERASE
                {
                    // Eraser: highlight moved from the brush slot to this one, then the eraser
                    // dialog opens.
                    getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                    currentImage.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                } else if (index == TelmeLix.CLEAR) // CLEAR DRAW
                {
                    // With nothing drawn or undone, CLEAR only restores the highlight of whichever
                    // of brush or eraser is active.
                    if (workArea.paths.size() == 0 && workArea.undonePaths.size() == 0) {
                        if (!workArea.eraser) {
                            getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                            getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                        } else {
                            getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                            getImageViewByNumber(3, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                        }
                    } else {
                        // Otherwise meaning 1 makes a yes answer wipe the drawing.
                        yesNoChooseMeaning = 1;
                        new AlertDialog.Builder(EditorActivity.this).setMessage(getString(R.string.EraseDrawingMessage)).setPositiveButton(getString(R.string.GoBackFromEditorYes), dialogClickListener).setNegativeButton(getString(R.string.GoBackFromEditorNo), dialogClickListener).show();
                    }
                } else if (index == TelmeLix.UNDO) // UNDO
                {
                    // After undo the highlight follows workArea.eraser: slot 1 for brush, slot 3
                    // for eraser.
                    workArea.onClickUndo();
                    if (!workArea.eraser) {
                        getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                        getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    } else {
                        getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                        getImageViewByNumber(3, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    }

                } else if (index == TelmeLix.REDO) // REDO
                {
                    // Redo restores the highlight in the same way as undo.
                    workArea.onClickRedo();
                    if (!workArea.eraser) {
                        getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                        getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    } else {
                        getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                        getImageViewByNumber(3, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    }
                }

            }
            // The hook runs after the branches, unless a branch returned early.
            clickedOnSomethingElse(v, index);
        }
    };
    View.OnClickListener textOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textOption1:
                    // Opening the editor from outside grants permission, so a later keyboard close
                    // ends editing.
                    if (!isTextOptionsUp)
                        permissionToCloseTextOptions = true;

                    // With nothing typed yet, the cursor starts blinking at once.
                    if (currentText.equals("")) {
                        isupdateTimerThreadRun = true;
                        customHandler.postDelayed(updateTimerThread, 0);
                    }

                    selectOnlyOneTextOption(textOption1);
                    // startFromEditText is true unless the text is new, so typing then edits the
                    // existing text image.
                    startFromEditText = !textNotAddedYet;
                    cursorLookAtLastPlace = true;
                    // The keyboard is reopened only when hidden, and the container goes back to
                    // full size.
                    if (!isKeyboardVisible) {
                        textManipulateLayout.setVisibility(View.VISIBLE);
                        textLayout.setVisibility(View.GONE);
                        mainMenuLayout.setVisibility(View.GONE);
                        toolMenuLayout.setVisibility(View.GONE);
                        hidenEdit.requestFocus();

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        container.setLayoutParams(params);
                        container.requestLayout();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(hidenEdit, InputMethodManager.SHOW_IMPLICIT);

                        isKeyboardVisible = true;
                        // Clearing dontDrawText lets text render again.
                        TelmeLix.dontDrawText = false;
                    }

                    break;
                case R.id.textOption2:
                    // Font panel: permission is false so hiding the keyboard keeps editing open,
                    // and the blinking cursor is stopped and removed.
                    permissionToCloseTextOptions = false;
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                    }
                    workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    startFromEditText = true;
                    cursorLookAtLastPlace = true;
                    closeKeyboard();
                    fontListView.setVisibility(View.VISIBLE);
                    gridContainer.setVisibility(View.GONE);
                    outlineSlider.setVisibility(View.GONE);
                    opacitySlider.setVisibility(View.GONE);

                    selectOnlyOneTextOption(textOption2);
                    textLayout.requestLayout();
                    break;
                case R.id.textOption3:
                    permissionToCloseTextOptions = false;
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                    }
                    workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    // Color panel: colors and the opacity slider apply to the fill.
                    outlineSettings = false;
                    startFromEditText = true;
                    cursorLookAtLastPlace = true;
                    closeKeyboard();
                    gridContainer.setVisibility(View.VISIBLE);
                    fontListView.setVisibility(View.GONE);
                    outlineSlider.setVisibility(View.GONE);
                    opacitySeekBar.setVisibility(View.VISIBLE);
                    opacitySlider.setVisibility(View.VISIBLE);
                    opacitySlider.requestLayout();
                    selectOnlyOneTextOption(textOption3);
                    textLayout.requestLayout();
                    com.telmeLix.helpers.appHelpers.Resources resources = new com.telmeLix.helpers.appHelpers.Resources();
                    // The color adapter is rebuilt each time the panel opens.
                    gridAdapter = new TextColorAdapter(EditorActivity.this, resources.getSourcePhotos(TelmeLix.COLOR, getApplicationContext(), true), gridInterface);
                    gridTextColor.setAdapter(gridAdapter);
                    // Padding of one main-menu height here, and two in the outline panel, which
                    // also shows the outline slider.
                    gridTextColor.setPadding(0, 0, 0, mainMenuLayout.getHeight());// bottom padding
                    try {
                        // With no text image yet, lastImg is null and the resulting exception is
                        // printed, leaving the slider where it was.
                        WorkAreaView.Img lastImg = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
                        TextOptions textOptions = (TextOptions) lastImg.characteristic;
                        opacitySeekBar.setProgress(textOptions.textOpacity);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.textOption4:
                    permissionToCloseTextOptions = false;
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                    }
                    workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    // Outline panel: colors and the opacity slider apply to the outline.
                    outlineSettings = true;
                    startFromEditText = true;
                    cursorLookAtLastPlace = true;
                    closeKeyboard();
                    outlineSlider.setVisibility(View.VISIBLE);
                    gridContainer.setVisibility(View.VISIBLE);
                    opacitySlider.setVisibility(View.VISIBLE);
                    fontListView.setVisibility(View.GONE);
                    outlineSeekBar.setVisibility(View.VISIBLE);
                    opacitySeekBar.setVisibility(View.VISIBLE);
                    selectOnlyOneTextOption(textOption4);
                    textLayout.requestLayout();
                    resources = new com.telmeLix.helpers.appHelpers.Resources();
                    gridAdapter = new TextColorAdapter(EditorActivity.this, resources.getSourcePhotos(TelmeLix.COLOR, getApplicationContext(), true), gridInterface);
                    gridTextColor.setAdapter(gridAdapter);
                    gridTextColor.setPadding(0, 0, 0, mainMenuLayout.getHeight() * 2);// bottom padding
                    try {
                        WorkAreaView.Img lastImg = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
                        TextOptions textOptions = (TextOptions) lastImg.characteristic;
                        opacitySeekBar.setProgress(textOptions.outlineOpacity);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                // The done button: the field named textOption5 is bound to R.id.textOption6, so
                // its taps arrive in this case.
                case R.id.textOption6:
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                        workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    }
                    changeVisibilityToUpperButtons(true);
                    permissionToCloseTextOptions = true;
                    closeEditText();
                    // When no text image remains after closing, checkWhatToSelect picks another
                    // footer.
                    if (workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT) == null) {
                        checkWhatToSelect(WorkAreaView.TYPE_TEXT);
                    }
                    break;
            }
            // The hook runs for every text option tap with the tapped view.
            refreshColorSplashIfExist(v);
        }
    };

    /**
     * Density-based factor set by setScale on first focus. Before that it is 0, so duplicate
     * offsets are 0.
     */
    public float scale = 0;
    int numOfChanges = 0;
    public Runnable updateTimerThread;
    public Bitmap image2;
    /**
     * Set once stopSelf has released the bitmaps, so a second call does nothing.
     */
    protected boolean memoryClean = false;
    /**
     * Empty hook. The dialog's dismiss handler calls it with currentImage's tag.
     */
    protected void refreshPipIfExist(int tag) {
    }

    /**
     * Replaces the selected photo by a filtered copy. Filtering starts from nativeBitmap, the
     * unfiltered source, so a second filter replaces the first instead of stacking, and the stored
     * flips are reapplied so orientation is kept.
     */
    public void setImageWithFilter(Context mContext, GPUImageFilter filter, int position) {
        if (workArea.isImageSelected() && workArea.getSelectedImage() != null && workArea.getSelectedImage().resourceType == WorkAreaView.TYPE_PHOTO) {
            Bitmap image2;
            Bitmap bitmap = workArea.getSelectedImage().b;
            WorkAreaView.Img selectedImage = workArea.getSelectedImage();
            // On the first filter, the current bitmap becomes nativeBitmap.
            if (selectedImage.nativeBitmap == null) {
                image2 = selectedImage.b.copy(selectedImage.b.getConfig(), true);
                selectedImage.nativeBitmap = bitmap.copy(bitmap.getConfig(), true);
            } else {
                image2 = selectedImage.nativeBitmap.copy(selectedImage.nativeBitmap.getConfig(), true);
            }
            boolean flipX = false, flipY = false;
            Matrix bitmapTransferMatrix = new Matrix();
            // Flips are reapplied in order, X then Y, each with a fresh matrix.
            if (selectedImage.isFlipX()) {
                bitmapTransferMatrix.preScale(-1, 1);
                image2 = Bitmap.createBitmap(image2, 0, 0, image2.getWidth(), image2.getHeight(), bitmapTransferMatrix, true);
                flipX = true;
            }
            if (selectedImage.isFlipY()) {
                bitmapTransferMatrix = new Matrix();
                bitmapTransferMatrix.preScale(1, -1);
                image2 = Bitmap.createBitmap(image2, 0, 0, image2.getWidth(), image2.getHeight(), bitmapTransferMatrix, true);
                flipY = true;
            }

            String path = selectedImage.path;
            Object characteristic = selectedImage.characteristic;
            // lookAtLastValues asks the work area to place the new image with its last values.
            workArea.lookAtLastValues = true;
            // GPUImage renders offscreen through its own GLSurfaceView rather than the one on
            // screen.
            GPUImage gUImage = new GPUImage(mContext);
            gUImage.setGLSurfaceView(new GPUImageGLSurfaceView(mContext));
            gUImage.setImage(image2);
            gUImage.setFilter(filter);
            gUImage.getBitmapWithFilterApplied();
            // The photo counter is lowered before the add and raised after the removal, so the net
            // count is unchanged.
            --TelmeLix.NUM_OF_SELECTED_IMAGES;
            workArea.addImage(gUImage.getBitmapWithFilterApplied(), WorkAreaView.TYPE_PHOTO, path);
            if (selectedImage.nativeBitmap != null) {
                workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = selectedImage.nativeBitmap.copy(selectedImage.nativeBitmap.getConfig(), true);
            }
            workArea.getImage(workArea.getNumOfImages() - 1).path = path;
            workArea.getImage(workArea.getNumOfImages() - 1).flipX = flipX;
            workArea.getImage(workArea.getNumOfImages() - 1).flipY = flipY;
            workArea.getImage(workArea.getNumOfImages() - 1).filterPosition = position;
            // In face-swap mode the original characteristic is put back so the FACE_SWAP_IMG
            // marker survives. Otherwise the entry keeps the path passed to addImage.
            if (Constants.getInstance(getApplicationContext()).isFaceSwap()) {
                workArea.getImage(workArea.getNumOfImages() - 1).characteristic = characteristic;
            }
            workArea.removeSelected();
            ++TelmeLix.NUM_OF_SELECTED_IMAGES;
            workArea.invalidate();
            // image2 is the flipped working copy handed to GPUImage, and it is recycled once the
            // result has been added.
            image2.recycle();

        }

    }

    /**
     * Adds a sticker at default placement, since lookAtLastValues is false, selects it and enables
     * the trash icon.
     */
    public void addSticker(Bitmap stickerBitmap, String path) {
        workArea.lookAtLastValues = false;
        workArea.addImage(stickerBitmap, WorkAreaView.TYPE_STICKER, path);
        workArea.selectLastImageByType(WorkAreaView.TYPE_STICKER);
        if (getImageViewByTypeInTag(TelmeLix.TRASH, false) != null) {
            getImageViewByTypeInTag(TelmeLix.TRASH, false).setImageResource(getResources().getIdentifier("icon_trash", "drawable", getPackageName()));
        }

    }

    /**
     * Static so dialogs can call it. It replaces the selected sticker with a new bitmap,
     * pre-flipped to match the old flags. A selection of another type is left in place, and
     * failures such as no selection are printed.
     */
    public static void changeLastSticker(Bitmap bmp, String path) {
        try {

            WorkAreaView.Img img = workArea.getSelectedImage();
            Matrix matrix = new Matrix();
            Bitmap bFlip = bmp;
            if (img.flipX) {

                matrix.preScale(-1.0f, 1.0f);
                // Horizontal flip first, then a vertical flip is applied to that result when
                // needed.
                bFlip = Bitmap.createBitmap(bmp.copy(bmp.getConfig(), true), 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }
            if (img.flipY) {
                matrix = new Matrix();
                matrix.preScale(1.0f, -1.0f);
                bFlip = Bitmap.createBitmap(bFlip.copy(bFlip.getConfig(), true), 0, 0, bFlip.getWidth(), bFlip.getHeight(), matrix, true);
            }

            if (img.resourceType == WorkAreaView.TYPE_STICKER) {
                boolean flipX = img.flipX;
                boolean flipY = img.flipY;
                // Removing and re-adding with lookAtLastValues set puts the new sticker on top as
                // the selected one, keeping the flags.
                workArea.lookAtLastValues = true;
                workArea.removeSelected();
                workArea.addImage(bFlip, WorkAreaView.TYPE_STICKER, path);
                workArea.getImage(workArea.getNumOfImages() - 1).flipX = flipX;
                workArea.getImage(workArea.getNumOfImages() - 1).flipY = flipY;
                workArea.selectLastImageByType(WorkAreaView.TYPE_STICKER);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initStaticValues runs before the layout is inflated because it sets CURRENT_ASPECT,
        // which initFooters reads.
        initStaticValues();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(displayLayout);
        workArea = (WorkAreaView) findViewById(R.id.workArea);
        // darkSoftKey is applied before and after the fullscreen flags are changed.
        darkSoftKey();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        darkSoftKey();
        // The navigation bar height seeds both keyboard height values, so the first layout pass
        // sees no change.
        pomerajTastature = getNavBarHeight(this);
        trenutnaVisinaTastature = pomerajTastature;
        predhodnaVisinaTastature = pomerajTastature;
        initView();
        initFooters();
        // -1 means no main type is chosen yet, and observers are told so.
        currentMainType = -1;
        previousMainType = -1;
        changeMainType(currentMainType);
        // Photo configs pick the first footer through solveMissingStickersTextOrPhotos. Configs
        // with four main entries try the format footer and fall back to stickers.
        if (Constants.getInstance(getApplicationContext()).isPhoto()) {
            solveMissingStickersTextOrPhotos();
        } else if (Constants.getInstance(getApplicationContext()).mainCount == 4) {
            if (!populateFormat()) {
                if (Constants.getInstance(getApplicationContext()).isStickers()) {
                    populateStickerFooter();
                }
            }
        }

        TelmeLix.isStartedFromEditor = true;
        if (workArea != null) {
            workArea.setBackgroundColor(Color.TRANSPARENT);
        }
        // dialogClickListener is created last, and stays null before this point.
        setDialogClickListener();
    }

    /**
     * Empty hook, called by populateStickerFooter and populateTextFooter before they fill the tool
     * bar.
     */
    public void clearSpecificLayout() {
    }

    /**
     * Hook. Returning true stops checkWhatToSelect from changing the footer.
     */
    public boolean checkIfSpecificTypeIsSelect() {
        return false;
    }

    /**
     * Empty hook, called at the end of a main or tool tap with the parsed tag.
     */
    public void clickedOnSomethingElse(View v, int index) {
    }

    /**
     * Empty hook, called on each main-type tap after the tool bar is cleared.
     */
    public void visibilityToGone() {
    }

    /**
     * Empty hook, called by setAspectRation after the new size is set and before layout is
     * requested.
     */
    public void changesInAspectRatio() {
    }

    /**
     * Empty hook, called at the end of the first onWindowFocusChanged setup.
     */
    public void firstInitWindow() {
    }

    /**
     * Observer for mode and selection changes, registered through setListener. Each notify method
     * does nothing while none is set.
     */
    public interface EditorChanges {

        void onCurrentMainTypeChange(int currentMainType);

        void onWhatIsSelectedChanges(int whatIsSelected);

        void onImageChange(Bitmap image);
    }

    public void notifyWhatIsSelectChange(int whatIsSelect) {
        if (editorChanges != null)
            editorChanges.onWhatIsSelectedChanges(whatIsSelect);
    }

    /**
     * Chooses the footer for the topmost image after a deletion, ignoring a frame on top. Nothing
     * changes when the top image's type equals the given type.
     */
    public void checkWhatToSelect(int type) {
        try {
            int resType;
            // An empty list makes index -1 throw, which lands in the outer catch and falls back to
            // selectSpecificType.
            resType = workArea.images.get(workArea.getNumOfImages() - 1).resourceType;
            if (resType == WorkAreaView.TYPE_FRAME) {
                try {
                    // A frame with nothing below it also falls back to selectSpecificType.
                    resType = workArea.images.get(workArea.getNumOfImages() - 2).resourceType;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    selectSpecificType();
                    return;
                }
            }
            if (checkIfSpecificTypeIsSelect())
                return;
            // Draw mode keeps the draw footer whatever image is on top.
            if (currentMainType == TelmeLix.DRAW) {
                populateDraw();
            } else if (resType == WorkAreaView.TYPE_TEXT && type != WorkAreaView.TYPE_TEXT) {
                workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT);
                populateTextFooter();

            } else if (resType == WorkAreaView.TYPE_PHOTO && type != WorkAreaView.TYPE_PHOTO) {
                workArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
                solveMissingStickersTextOrPhotos();

            } else if (resType == WorkAreaView.TYPE_STICKER && type != WorkAreaView.TYPE_STICKER) {
                workArea.selectLastImageByType(WorkAreaView.TYPE_STICKER);
                populateStickerFooter();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            selectSpecificType();
        }
    }

    /**
     * Returns the navigation bar size in pixels, or 0. It is read only when the device has neither
     * a permanent menu key nor a back key, meaning the bar is on screen.
     */
    public int getNavBarHeight(Context c) {
        int result = 0;
        if (Build.VERSION.SDK_INT > 13) {
            boolean hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            if (!hasMenuKey && !hasBackKey) {
                Resources resources = getResources();
                int orientation = getResources().getConfiguration().orientation;
                if (isTablet(c)) {
                    // Tablets read the portrait or landscape height, since the bar stays at the
                    // bottom.
                    int resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
                    if (resourceId > 0) {
                        return getResources().getDimensionPixelSize(resourceId);
                    }
                } else { // Phone
                    // Phones in landscape read the bar width, since the bar sits on the side
                    // there.
                    int resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
                    if (resourceId > 0) {
                        return getResources().getDimensionPixelSize(resourceId);
                    }
                }
            }
        }
        return result;
    }

    /**
     * True for the large and xlarge screen size buckets.
     */
    private boolean isTablet(Context c) {
        return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus is the earliest point where container sizes are real, so setup runs once
        // and then firstIn is cleared.
        if (firstIn == true) {

            // The container is sized for the aspect first, then the scale is computed.
            setAspectRation(TelmeLix.CURRENT_ASPECT);
            setScale();
            allPath = getIntent().getStringArrayExtra("all_path");

            if (TelmeLix.CURRENT_ASPECT == null)
                TelmeLix.CURRENT_ASPECT = "";
            // "3:4" gives 3 and 4, a ratio of 0.75. An empty aspect uses the container width for
            // both sides, a ratio of 1.
            int leftAspect = !TelmeLix.CURRENT_ASPECT.equals("") ? Integer.parseInt(TelmeLix.CURRENT_ASPECT.split(":")[0]) : centerContainer.getLayoutParams().width;
            int rightAspect = !TelmeLix.CURRENT_ASPECT.equals("") ? Integer.parseInt(TelmeLix.CURRENT_ASPECT.split(":")[1]) : centerContainer.getLayoutParams().width;
            int number = allPath == null ? 0 : allPath.length;
            int[] arr = orderImages(number, (double) leftAspect / rightAspect);
            // The work area learns the new container size before it lays out images.
            workArea.setCenterContainerHeight(centerContainer.getLayoutParams().height);
            workArea.setCenterContainerWidth(centerContainer.getLayoutParams().width);
            startAnimationForProgress();
            // firstInit is true only around the initial image load.
            WorkAreaView.firstInit = true;
            workArea.setListener(this);
            ArrayList<String> arry = new ArrayList<String>();
            if (allPath != null)
                Collections.addAll(arry, allPath);
            // Only free-edit loads photos here. With no paths it counts one photo.
            if (Constants.getInstance(getApplicationContext()).isFreeEdit()) {
                if (allPath != null)
                    TelmeLix.NUM_OF_SELECTED_IMAGES = allPath.length;
                else
                    TelmeLix.NUM_OF_SELECTED_IMAGES = 1;
                workArea.init(arry, arr);
            }
            WorkAreaView.firstInit = false;
            workArea.setEditorActivity(this);
            firstIn = false;
            centerContainer.requestLayout();

            firstInitWindow();

            // Splash and background-eraser modes keep their own background. Others get
            // CURRENT_BACKGROUND.
            if (!Constants.getInstance(getApplicationContext()).isSplash() && !Constants.getInstance(getApplicationContext()).isBackgroundEraser())
                centerContainer.setBackgroundColor(TelmeLix.CURRENT_BACKGROUND);
        }
    }

    /**
     * Splits a photo count into a two-number grid for the aspect. Examples: 2 photos on a square
     * give 2,1; 3 on a square give 2,2; 4 at 9:16 (0.5625) first give 1,3 and then 2,3 after the
     * fix-up below.
     */
    public int[] orderImages(int number, double aspect) {
        int[] arr = new int[2];
        if (aspect == 1 && number == 2) {
            arr[0] = 2;
            arr[1] = 1;
        } else if (aspect == 1 && number > 1) {
            // On a square, both sides are the square root rounded up. For example, 5 gives sqrt
            // 2.24, so 3 by 3.
            arr[0] = arr[1] = (int) Math.sqrt(number) + (Math.sqrt(number) - (int) Math.sqrt(number) == 0 ? 0 : 1);

        } else if (number == 1) {
            arr[0] = 1;
            arr[1] = 1;
        } else {
            // Otherwise arr[1] is number/(aspect+1) rounded and arr[0] is number/arr[1] rounded,
            // with a divisor of 1 when arr[1] is 0.
            arr[1] = (int) (number / (aspect + 1) + 0.5);
            arr[0] = (int) ((float) number / (arr[1] > 0 ? arr[1] : 1) + 0.5);
        }
        // If the grid is still too small, one side grows by one: arr[0] for tall aspects and
        // arr[1] otherwise.
        if (arr[0] * arr[1] < number) {
            if (aspect < 1)
                ++arr[0];
            else
                ++arr[1];
        }
        return arr;
    }

    public void initMirrorComponents() {
    }

    /**
     * Binds the views and installs the keyboard listener, cursor blink runnable, text watcher,
     * font list, color grid and both sliders. The cursor bitmap must exist before
     * changeCursorColor and the runnable use it.
     */
    public void initView() {
        findViewById(R.id.rootLayout).setBackgroundResource(getResources().getIdentifier("bg", "drawable", getPackageName()));
        findViewById(R.id.textLayout).setBackgroundResource(getResources().getIdentifier("text_editor_bg", "drawable", getPackageName()));
        ((ImageView) findViewById(R.id.iconOpacityView)).setImageResource(getResources().getIdentifier("icon_opacity", "drawable", getPackageName()));
        ((ImageView) findViewById(R.id.iconOutlineView)).setImageResource(getResources().getIdentifier("icon_outline", "drawable", getPackageName()));
        progressBar = (ImageView) findViewById(R.id.progressBar);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The previous difference is shifted before the new one is measured.
                predhodnaVisinaTastature = trenutnaVisinaTastature;
                // The keyboard top is taken as container height minus the tool menu height
                // captured when typing started. closeKeyboard later places the text bar there.
                TelmeLix.CURRENT_KEYBOARD_TOP = container.getHeight() - toolMenuHeight;

                // Root view height minus rootLayout height. For example, 2340 − 1400 = 940, which
                // includes the navigation bar.
                trenutnaVisinaTastature = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                // KEYBOARD_MAX keeps the largest difference seen, so panels shown after the
                // keyboard hides can use its full height.
                if (trenutnaVisinaTastature >= TelmeLix.KEYBOARD_MAX) {
                    TelmeLix.KEYBOARD_MAX = trenutnaVisinaTastature;
                    refreshColorSplashIfExist(null);
                }

                // A shrink means the keyboard closed. Editing closes only with permission, and
                // when no text remains another footer is chosen.
                if (trenutnaVisinaTastature < predhodnaVisinaTastature) {
                    if (permissionToCloseTextOptions) {
                        if (isTextOptionsUp) {
                            closeEditText();
                            if (workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT) == null) {
                                checkWhatToSelect(WorkAreaView.TYPE_TEXT);
                            }
                        }
                    }
                } else if (trenutnaVisinaTastature > predhodnaVisinaTastature) {
                    // Growth means the keyboard opened: text options count as up and a later close
                    // may end editing.
                    isKeyboardVisible = true;
                    isTextOptionsUp = true;
                    permissionToCloseTextOptions = true;
                }
                // A difference back at the navigation bar height means no keyboard, so closing is
                // allowed again.
                if (trenutnaVisinaTastature == pomerajTastature)// keyboard is closed
                    permissionToCloseTextOptions = true;

            }
        });
        mainMenuLayout = (LinearLayout) findViewById(R.id.mainManuLayout);
        toolMenuLayout = (LinearLayout) findViewById(R.id.toolMenuLayout);
        textManipulateLayout = (RelativeLayout) findViewById(R.id.textManipulateLayout);
        textLayout = (RelativeLayout) findViewById(R.id.textLayout);
        textLayout.setBackgroundResource(getResources().getIdentifier("text_editor_bg", "drawable", getPackageName()));
        container = (RelativeLayout) findViewById(R.id.Container);
        centerContainer = (RelativeLayout) findViewById(R.id.centerContainer);

        buttonBack = (ImageButton) findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(buttonClickListener);
        buttonFinish = (ImageButton) findViewById(R.id.buttonFinish);
        buttonFinish.setOnClickListener(buttonClickListener);
        opacitySlider = (LinearLayout) findViewById(R.id.opacitySlider);
        outlineSlider = (LinearLayout) findViewById(R.id.outlineSlider);

        mainOption0 = (ImageView) findViewById(R.id.mainOption0);

        mainOption1 = (ImageView) findViewById(R.id.mainOption1);
        mainOption2 = (ImageView) findViewById(R.id.mainOption2);
        mainOption3 = (ImageView) findViewById(R.id.mainOption3);
        mainOption4 = (ImageView) findViewById(R.id.mainOption4);
        mainOption5 = (ImageView) findViewById(R.id.mainOption5);
        mainOption6 = (ImageView) findViewById(R.id.mainOption6);
        // Main slots 0 to 6 and tool slots 1 to 6 all use the same listener, which tells them
        // apart by tag.
        for (int i = 0; i <= 6; i++) {
            getImageViewByNumber(i, true).setOnClickListener(mainButtonClickListener);
        }
        toolOption1 = (ImageView) findViewById(R.id.toolOption1);
        toolOption2 = (ImageView) findViewById(R.id.toolOption2);
        toolOption3 = (ImageView) findViewById(R.id.toolOption3);
        toolOption4 = (ImageView) findViewById(R.id.toolOption4);
        toolOption5 = (ImageView) findViewById(R.id.toolOption5);
        toolOption6 = (ImageView) findViewById(R.id.toolOption6);
        for (int i = 1; i <= 6; i++) {
            getImageViewByNumber(i, false).setOnClickListener(mainButtonClickListener);
        }
        textOption1 = (ImageView) findViewById(R.id.textOption1);
        textOption2 = (ImageView) findViewById(R.id.textOption2);
        textOption3 = (ImageView) findViewById(R.id.textOption3);
        textOption4 = (ImageView) findViewById(R.id.textOption4);
        // The field named textOption5 is bound to the view with id textOption6. Its icon is the
        // drop-down.
        textOption5 = (ImageView) findViewById(R.id.textOption6);
        textOption1.setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));  // 1
        textOption2.setImageResource(getResources().getIdentifier("icon_font", "drawable", getPackageName()));  // 2
        textOption3.setImageResource(getResources().getIdentifier("icon_text_color", "drawable", getPackageName()));  // 3
        textOption4.setImageResource(getResources().getIdentifier("icon_text_outline", "drawable", getPackageName()));  // 4
        textOption5.setImageResource(getResources().getIdentifier("icon_drop_down", "drawable", getPackageName()));

        textOption1.setOnClickListener(textOptionClickListener);
        textOption2.setOnClickListener(textOptionClickListener);
        textOption3.setOnClickListener(textOptionClickListener);
        textOption4.setOnClickListener(textOptionClickListener);
        textOption5.setOnClickListener(textOptionClickListener);

        customHandler = new Handler();
        // The tick starts at 0, so the first run after any real uptime toggles the cursor.
        previousHalfSecondTick = 0;
        blink = true;
        cursor = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("cursor", "drawable", getPackageName()));
        if (cursor != null) {
            // Scaled to 30x120 without filtering.
            cursor = Bitmap.createScaledBitmap(cursor, 30, 120, false);
        }

        // Tinted to the current text color before any blink uses it.
        changeCursorColor(TelmeLix.CURRENT_TEXT_COLOR);
        // blinks the text cursor every half second while no text is typed
        updateTimerThread = new Runnable() {

            public void run() {
                // A cleared flag ends the loop without reposting.
                if (!isupdateTimerThreadRun)
                    return;
                // The default cursor spot is the container center.
                cursorX = centerContainer.getWidth() / 2;
                cursorY = centerContainer.getHeight() / 2;
                // Half-second ticks: uptime 12345 ms gives tick 24. The cursor changes only when
                // the tick number changes.
                int halfSecondTick = (int) (SystemClock.uptimeMillis() / 500);
                if (previousHalfSecondTick != halfSecondTick) {

                    // On visible phases the cursor image is added, and on the others it is
                    // removed.
                    if (blink) {
                        workArea.lookAtLastValues = true;

                        if (cursorLookAtLastPlace && !textNotAddedYet) {
                            WorkAreaView.Img lastTextImg = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
                            if (lastTextImg != null) {
                                workArea.lastX = lastTextImg.getCenterX();
                                workArea.lastY = lastTextImg.getCenterY();
                                // Scales are doubled relative to the last text image.
                                workArea.lastScaleX = lastTextImg.getScaleX() * 2;
                                workArea.lastScaleY = lastTextImg.getScaleY() * 2;
                                workArea.lastAngle = lastTextImg.getAngle();
                            }

                        } else {
                            workArea.lastX = cursorX;
                            workArea.lastY = cursorY;
                            workArea.lastScaleY = 1;
                            workArea.lastScaleX = 1;
                            workArea.lastAngle = 0;
                        }

                        // The cursor goes in as a TYPE_CURSOR image with no characteristic.
                        workArea.addImage(cursor, WorkAreaView.TYPE_CURSOR, null);

                        workArea.invalidate();

                    } else {
                        workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    }
                    // Toggled only on a new tick, so each state lasts about half a second.
                    blink = !blink;
                    previousHalfSecondTick = halfSecondTick;
                }

                // Reposts itself with no delay, so it runs on every handler turn until stopped.
                // The tick check limits visible changes to twice a second.
                customHandler.postDelayed(updateTimerThread, 0);
                isupdateTimerThreadRun = true;
            }
        };

        hidenEdit = (EditText) findViewById(R.id.hidenEdit);
        // Suggestions are turned off, so the keyboard's suggestion strip does not interfere with
        // the hidden field.
        hidenEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        hidenEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

                // The whole field is re-rendered on each change, not just the edited character.
                String text = hidenEdit.getText().toString();
                currentText = text;
                // The first character stops the blink and marks the text as added. Emptying the
                // field restarts the blink.
                if (text.length() > 0) {
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                        workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);

                    }
                    textNotAddedYet = false;
                } else {
                    if (!isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = true;
                        customHandler.post(updateTimerThread);
                    }
                }

                // Editing existing text re-renders it with its stored TextOptions, and
                // lastValueValid then becomes true.
                if (startFromEditText) {
                    WorkAreaView.Img lastImg = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
                    if (lastImg != null) {
                        TextOptions textOptions = (TextOptions) lastImg.characteristic;
                        WorkAreaView.isFirstText = false;
                        workArea.makeBitmapByText(text, textOptions.textOpacity, textOptions.textColor, textOptions.font, textOptions.outlineOpacity, textOptions.outlineColor, textOptions.outlineWidth, lastValueValid);
                        lastValueValid = true;
                        cursorLookAtLastPlace = true;
                        workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                        // An empty field sets CURRENT_TEXT to "Sample text" before the font
                        // adapter is refreshed.
                        if (text.equals(""))
                            TelmeLix.CURRENT_TEXT = "Sample text";

                        fontAdapter.setTextForAdapter();
                    } else {
                        // With startFromEditText set but no text image present, the current global
                        // settings are used as for new text.
                        workArea.makeBitmapByText(text, CURRENT_OPACITY, TelmeLix.CURRENT_TEXT_COLOR, TelmeLix.CURRENT_FONT, CURRENT_OUTLINE_OPACITY, TelmeLix.CURRENT_OUTLINE_COLOR, TelmeLix.CURRENT_OUTLINE_WIDTH, lastValueValid);
                        if (!text.equals("")) {

                            lastValueValid = true;
                            cursorLookAtLastPlace = true;
                        } else {
                            TelmeLix.CURRENT_TEXT = "Sample text";
                        }
                        fontAdapter.setTextForAdapter();
                        workArea.addImage(cursor, WorkAreaView.TYPE_CURSOR, null);
                        workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    }
                } else {
                    // New text: rendered from the global color, font, opacities and outline
                    // settings.
                    workArea.makeBitmapByText(text, CURRENT_OPACITY, TelmeLix.CURRENT_TEXT_COLOR, TelmeLix.CURRENT_FONT, CURRENT_OUTLINE_OPACITY, TelmeLix.CURRENT_OUTLINE_COLOR, TelmeLix.CURRENT_OUTLINE_WIDTH, lastValueValid);
                    if (!text.equals("")) {
                        lastValueValid = true;
                        cursorLookAtLastPlace = true;
                    } else {
                        TelmeLix.CURRENT_TEXT = "Sample text";
                    }
                    fontAdapter.setTextForAdapter();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

        });
        fontListView = (ListView) findViewById(R.id.fontListView);
        fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                                    // The tapped row is highlighted and the other
                                                    // visible rows are reset.
                                                    view.setSelected(true);
                                                    TextView textView = view.findViewById(R.id.fontTextView);
                                                    view.setBackgroundColor(fontListColor);
                                                    int count = parent.getChildCount();
                                                    for (int i = 0; i < count; i++) {
                                                        if (i != position) {
                                                            final View child = parent.getChildAt(i);
                                                            child.setBackgroundColor(Color.TRANSPARENT);
                                                            ((TextView) child.findViewById(R.id.fontTextView)).setTextColor(ContextCompat.getColor(EditorActivity.this, R.color.fontSelectionNotSelectedColor));
                                                        }
                                                    }
                                                    // The adapter position is stored globally.
                                                    TelmeLix.CURRENT_FONT_POSITION = position;
                                                    // The font file name is carried in the row
                                                    // TextView's tag.
                                                    String fontFile = String.valueOf(textView.getTag());
                                                    WorkAreaView.Img lastImg = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);

                                                    // Only text already typed or selected is re-rendered
                                                    // in the new font.
                                                    if (lastImg != null && !textNotAddedYet) {
                                                        TextOptions textOptions = ((TextOptions) lastImg.characteristic);
                                                        WorkAreaView.isFirstText = false;
                                                        workArea.makeBitmapByText(textOptions.text, CURRENT_OPACITY, textOptions.textColor, fontFile, CURRENT_OUTLINE_OPACITY, textOptions.outlineColor, textOptions.outlineWidth, true);
                                                    }
                                                    TelmeLix.CURRENT_FONT = fontFile;
                                                    // Saved under "Fontkey", which initStaticValues
                                                    // reads as the default on the next start.
                                                    PreferencesManager.getInstance(getApplicationContext()).setStringValue("Fontkey", fontFile);
                                                    fontAdapter.notifyDataSetChanged();
                                                    fontAdapter.notifyDataSetInvalidated();
                                                }
                                            }
        );

        try {
            // The three built-in styles take indices 0 to 2, and the configured fonts follow from
            // 3, so the array is fonts + 3 long.
            FontItem[] fonts = new FontItem[Constants.getInstance(getApplicationContext()).getFonts().size() + 3];

            fonts[0] = new FontItem(-1, "normal", "normal", getApplicationContext());
            fonts[1] = new FontItem(-1, "bold", "bold", getApplicationContext());
            fonts[2] = new FontItem(-1, "italic", "italic", getApplicationContext());
            int i = 3;
            for (Font f : Constants.getInstance(getApplicationContext()).getFonts()) {
                fonts[i] = new FontItem(i, "name", f.getFile(), getApplicationContext());
                i++;
            }
            fontAdapter = new FontAdapter(this, R.layout.item_font, fonts);
            ListView mListView = new ListView(this);
            mListView.setAdapter(fontAdapter);
            fontListView.setAdapter(fontAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        gridContainer = (RelativeLayout) findViewById(R.id.gridContainer);
        gridTextColor = (RecyclerView) findViewById(R.id.gridTextColor);
        // The color grid has six columns.
        gridTextColor.setLayoutManager(new GridLayoutManager(getApplicationContext(), 6));
        com.telmeLix.helpers.appHelpers.Resources resources = new com.telmeLix.helpers.appHelpers.Resources();
        gridAdapter = new TextColorAdapter(getApplicationContext(), resources.getSourcePhotos(TelmeLix.COLOR, getApplicationContext(), true), gridInterface);
        gridTextColor.setAdapter(gridAdapter);
        opacitySeekBar = (SeekBar) findViewById(R.id.opacitySeekBar);
        // Range 0–255, matching a bitmap alpha.
        opacitySeekBar.setMax(255);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes the outline or the fill global, depending on the open panel.
                if (outlineSettings) {
                    CURRENT_OUTLINE_OPACITY = progress;
                } else {
                    CURRENT_OPACITY = progress;
                }
                WorkAreaView.Img lastImg = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
                if (lastImg != null && !textNotAddedYet) {
                    TextOptions textOptions = ((TextOptions) lastImg.characteristic);
                    String text = textOptions.text;
                    if (outlineSettings) {
                        // The new alpha is written into the last text's own TextOptions before it
                        // is re-rendered.
                        textOptions.outlineOpacity = progress;
                    } else {
                        textOptions.textOpacity = progress;
                    }

                    WorkAreaView.isFirstText = false;
                    // The render uses CURRENT_OPACITY for the fill, the stored outline alpha, and
                    // the global outline width.
                    workArea.makeBitmapByText(text, CURRENT_OPACITY, textOptions.textColor, textOptions.font, textOptions.outlineOpacity, textOptions.outlineColor, TelmeLix.CURRENT_OUTLINE_WIDTH, true);
                }
            }
        });
        outlineSeekBar = (SeekBar) findViewById(R.id.outlineSeekBar);
        // Range 0–1000, starting at 100.
        outlineSeekBar.setMax(1000);
        outlineSeekBar.setProgress(100);
        outlineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Integer division: 0–49 gives 0, 100 gives 2 and 1000 gives 20.
                TelmeLix.CURRENT_OUTLINE_WIDTH = progress / 50;
                WorkAreaView.Img lastImg = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
                if (lastImg != null && !textNotAddedYet) {
                    TextOptions textOptions = ((TextOptions) lastImg.characteristic);
                    String text = textOptions.text;
                    WorkAreaView.isFirstText = false;
                    workArea.makeBitmapByText(text, CURRENT_OPACITY, textOptions.textColor, textOptions.font, CURRENT_OUTLINE_OPACITY, textOptions.outlineColor, TelmeLix.CURRENT_OUTLINE_WIDTH, true);
                }
            }
        });
        ((ImageView) findViewById(R.id.iconOpacityView)).setBackgroundResource(getResources().getIdentifier("icon_opacity", "drawable", getPackageName()));
        ((ImageView) findViewById(R.id.iconOutlineView)).setBackgroundResource(getResources().getIdentifier("icon_text_outline_size", "drawable", getPackageName()));
    }

    /**
     * Static state outlives the activity, so it is all reset here on each creation before the
     * views are built.
     */
    public void initStaticValues() {
        isBackgroundChanged = false;
        WorkAreaView.DRAW_MODE = false;
        firstIn = true;
        startFromEditText = false;
        isKeyboardVisible = false;
        CURRENT_OPACITY = 255;
        CURRENT_OUTLINE_OPACITY = 255;
        lastValueValid = false;
        outlineSettings = false;
        isTextOptionsUp = false;
        permissionToCloseTextOptions = false;
        try {
            // When the default background color cannot be read, the background falls back to 0.
            TelmeLix.CURRENT_BACKGROUND = ContextCompat.getColor(this, R.color.defaultBackgroundColor);
        } catch (Exception ex) {
            TelmeLix.CURRENT_BACKGROUND = 0;
        }
        TelmeLix.CURRENT_TEXT_COLOR = ContextCompat.getColor(this, R.color.defaultFontColor);
        TelmeLix.CURRENT_OUTLINE_COLOR = ContextCompat.getColor(this, R.color.defaultFontStrokeColor);
        TelmeLix.DEFAULT_OUTLINE_COLOR = ContextCompat.getColor(this, R.color.defaultFontStrokeColor);
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        // Brush and eraser widths are a fiftieth of the screen width, e.g. 21 pixels on a
        // 1080-pixel screen.
        TelmeLix.CURRENT_BRUSH_STROKE = (int) (displaymetrics.widthPixels / 50.0f);
        TelmeLix.CURRENT_ERASE_STROKE = (int) (displaymetrics.widthPixels / 50.0f);
        // An exception anywhere in this block skips the rest of it, including the font defaults,
        // without a message.
        try {
            fontListColor = ContextCompat.getColor(this, R.color.fontSelectionSelectedBackgroundColor);
            // With exactly one photo outside mirror mode, the photo is decoded to choose the
            // aspect closest to its shape.
            if (TelmeLix.allPaths.length == 1 && !Constants.getInstance(getApplicationContext()).isMirror()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // From Android N on, the photo is decoded through ImageHelper by Uri, sampled to
                // the screen width. Older versions decode the file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    bitmapForSize = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(TelmeLix.allPaths[0]), this, displaymetrics.widthPixels, displaymetrics.widthPixels);
                else
                    bitmapForSize = BitmapFactory.decodeFile(TelmeLix.allPaths[0], bmOptions);
                // The bitmap passes through ExifUtil.rotateBitmap before its width and height are
                // read.
                bitmapForSize = ExifUtil.rotateBitmap(getApplicationContext(),
                        TelmeLix.allPaths[0], bitmapForSize);
                // The ratio stays 1 when decoding fails.
                double photoAspect = 1;
                if (bitmapForSize != null)
                    photoAspect = (double) bitmapForSize.getWidth() / bitmapForSize.getHeight();

                // Only the size was needed, so the bitmap is recycled at once.
                if (bitmapForSize != null) {
                    bitmapForSize.recycle();
                    bitmapForSize = null;
                }
                String realAspect = "";
                // In splash mode with at most one configured aspect, realAspectForColorSplash gets
                // that aspect, or "1:1", while the working aspect is chosen from five standard
                // ratios.
                if (Constants.getInstance(getApplicationContext()).isSplash()) {
                    if (Constants.getInstance(getApplicationContext()).getAspects().size() <= 1) {
                        if (Constants.getInstance(getApplicationContext()).getAspects().size() == 0)
                            realAspectForColorSplash = "1:1";
                        else
                            realAspectForColorSplash = Constants.getInstance(getApplicationContext()).getAspects().get(0);

                        ArrayList<String> aspects = new ArrayList<>();
                        aspects.add("1:1");
                        aspects.add("3:4");
                        aspects.add("9:16");
                        aspects.add("4:3");
                        aspects.add("16:9");
                        realAspect = getBestAspect(photoAspect, aspects);
                    } else {
                        // With several configured aspects, splash and the working aspect share the
                        // best match.
                        realAspectForColorSplash = getBestAspect(photoAspect, Constants.getInstance(getApplicationContext()).getAspects());
                        realAspect = realAspectForColorSplash;
                    }
                } else {
                    realAspect = getBestAspect(photoAspect, Constants.getInstance(getApplicationContext()).getAspects());
                }

                // An empty result means no aspect was configured. The first configured one, or
                // "1:1", is used instead.
                if (realAspect.equals("")) {

                    try {
                        realAspect = Constants.getInstance(getApplicationContext()).getAspects().get(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        realAspect = "1:1";
                    }
                }
                // The chosen aspect is saved under "AspectKey" and becomes current.
                PreferencesManager.getInstance(getApplicationContext()).setStringValue("AspectKey", realAspect);
                TelmeLix.CURRENT_ASPECT = realAspect;
            } else {
                // With several photos, the saved aspect is reused. Otherwise the first configured
                // aspect, or "1:1", is saved and used.
                if (PreferencesManager.getInstance(getApplicationContext()).isContain("AspectKey"))
                    TelmeLix.CURRENT_ASPECT = PreferencesManager.getInstance(getApplicationContext()).getStringValue("AspectKey", "");
                else {
                    try {
                        PreferencesManager.getInstance(getApplicationContext()).setStringValue("AspectKey", Constants.getInstance(getApplicationContext()).getAspects().get(0));
                        TelmeLix.CURRENT_ASPECT = Constants.getInstance(getApplicationContext()).getAspects().get(0);
                    } catch (Exception ex) {
                        PreferencesManager.getInstance(getApplicationContext()).setStringValue("AspectKey", "1:1");
                        TelmeLix.CURRENT_ASPECT = "1:1";
                        ex.printStackTrace();
                    }
                }
            }
            // FONT
            if (PreferencesManager.getInstance(getApplicationContext()).isContain("Fontkey")) {
                TelmeLix.CURRENT_FONT = PreferencesManager.getInstance(getApplicationContext()).getStringValue("Fontkey", "");
                TelmeLix.DEFAULT_FONT = PreferencesManager.getInstance(getApplicationContext()).getStringValue("Fontkey", "");
            } else {
                // With no saved font, the last configured font becomes both the current and the
                // default font, and is saved.
                if (Constants.getInstance(getApplicationContext()).getFonts().size() != 0) {
                    PreferencesManager.getInstance(getApplicationContext()).setStringValue("Fontkey", Constants.getInstance(getApplicationContext()).getFonts().get(Constants.getInstance(getApplicationContext()).getFonts().size() - 1).getFile());
                    TelmeLix.CURRENT_FONT = Constants.getInstance(getApplicationContext()).getFonts().get(Constants.getInstance(getApplicationContext()).getFonts().size() - 1).getFile();
                    TelmeLix.DEFAULT_FONT = Constants.getInstance(getApplicationContext()).getFonts().get(Constants.getInstance(getApplicationContext()).getFonts().size() - 1).getFile();
                }
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Returns the listed aspect whose width/height is nearest to photoAspect. For 1.5 with 1:1,
     * 3:4, 9:16, 4:3 and 16:9, the gaps are 0.5, 0.75, 0.94, 0.17 and 0.28, so "4:3" wins. An
     * empty list gives "".
     */
    public String getBestAspect(double photoAspect, ArrayList<String> aspects) {
        // Gaps of 100 or more are never chosen.
        double directionAspectMin = 100;
        double currentAspect;

        String realAspect = "";
        for (String str : aspects) {
            currentAspect = (photoAspect) - (Double.parseDouble(str.split(":")[0]) / Double.parseDouble(str.split(":")[1]));
            // The strict comparison keeps the earlier entry on ties.
            if (Math.abs(currentAspect) < directionAspectMin) {
                directionAspectMin = Math.abs(currentAspect);
                realAspect = str;
            }
        }
        return realAspect;
    }

    /**
     * Fills the main footer from left to right: a mode button in slot 0, then format or aspect
     * buttons, then a photo or filter button, then the configured main entries. The number of
     * filled slots becomes the weight sum.
     */
    public void initFooters() {
        // first is the next free main slot, and i counts filled slots.
        int first = 0;
        int i = 0;
        // PIP, blender, mirror and splash modes put their own button in slot 0, so the rest starts
        // at slot 1.
        if (Constants.getInstance(getApplicationContext()).isPip()) {
            getImageViewByNumber(0, true).setImageResource(getResources().getIdentifier("picture_in_picture", "drawable", getPackageName()));
            getImageViewByNumber(0, true).setTag(TelmeLix.PIP);
            getImageViewByNumber(0, true).setVisibility(View.VISIBLE);
            i = 1;
            first = 1;
        } else if (Constants.getInstance(getApplicationContext()).isBlender()) {
            getImageViewByNumber(0, true).setImageResource(getResources().getIdentifier("icon_blender", "drawable", getPackageName()));
            getImageViewByNumber(0, true).setTag(TelmeLix.BLENDER);
            getImageViewByNumber(0, true).setVisibility(View.VISIBLE);
            i = 1;
            first = 1;
        } else if (Constants.getInstance(getApplicationContext()).isMirror()) {
            getImageViewByNumber(0, true).setImageResource(getResources().getIdentifier("icon_mirror", "drawable", getPackageName()));
            getImageViewByNumber(0, true).setTag(TelmeLix.MIRROR);
            getImageViewByNumber(0, true).setVisibility(View.VISIBLE);
            i = 1;
            first = 1;
        } else if (Constants.getInstance(getApplicationContext()).isSplash()) {
            getImageViewByNumber(0, true).setImageResource(getResources().getIdentifier("color_splash", "drawable", getPackageName()));
            getImageViewByNumber(0, true).setTag(TelmeLix.SPLASH);
            getImageViewByNumber(0, true).setVisibility(View.VISIBLE);
            i = 1;
            first = 1;
        }
        if (Constants.formatResIDs.size() > 1) {
            // Parsed as (mainCount != 4 and free edit) or PIP. Those configs place format entries
            // directly in the main footer.
            if ((Constants.getInstance(getApplicationContext()).mainCount != 4) && Constants.getInstance(getApplicationContext()).isFreeEdit() || Constants.getInstance(getApplicationContext()).isPip()) {
                try {
                    if (first == 0)
                        first++;
                    // With several aspects, the first format slot shows the current aspect's icon,
                    // the "_small" variant or else the plain one, carrying the tag of the format
                    // entry at that slot.
                    if (Constants.getInstance(getApplicationContext()).getAspects().size() > 1) {
                        try {
                            String[] aspectNum = TelmeLix.CURRENT_ASPECT.split(":");
                            int aspectRes = getResources().getIdentifier("icon_aspect_" + aspectNum[0] + "_" + aspectNum[1] + "_small", "drawable", getPackageName());
                            if (aspectRes == 0)
                                aspectRes = getResources().getIdentifier("icon_aspect_" + aspectNum[0] + "_" + aspectNum[1], "drawable", getPackageName());
                            ++i;
                            getImageViewByNumber(first, true).setTag(Constants.formatResIDs.get(first - 1).second);
                            getImageViewByNumber(first, true).setImageResource(aspectRes);
                            getImageViewByNumber(first, true).setVisibility(View.VISIBLE);
                            first++;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (Constants.getInstance(getApplicationContext()).getAspects().size() == 1 && Constants.formatResIDs.size() > 0 && Constants.formatResIDs.get(first - 1).second == TelmeLix.ASPECT) {
                        first++;
                    }
                    // The remaining format entries, up to formatCount, fill the following slots.
                    for (; first <= Constants.getInstance(getApplicationContext()).formatCount; first++) {
                        ++i;
                        getImageViewByNumber(first, true).setImageResource(Constants.formatResIDs.get(first - 1).first);
                        getImageViewByNumber(first, true).setTag(Constants.formatResIDs.get(first - 1).second);
                        getImageViewByNumber(first, true).setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Other configs get a single FORMAT button, which opens the format footer.
                ++i;
                getImageViewByNumber(first, true).setImageResource(getResources().getIdentifier("icon_format", "drawable", getPackageName()));
                getImageViewByNumber(first, true).setTag(TelmeLix.FORMAT);
                getImageViewByNumber(first, true).setVisibility(View.VISIBLE);
                first++;
            }
        } else {
            // With one or no format entries, the aspect and format buttons go straight into the
            // main footer.
            if (first == 0)
                first++;

            if (Constants.getInstance(getApplicationContext()).getAspects().size() > 1) {
                try {
                    String[] aspectNum = TelmeLix.CURRENT_ASPECT.split(":");
                    int aspectRes = getResources().getIdentifier("icon_aspect_" + aspectNum[0] + "_" + aspectNum[1] + "_small", "drawable", getPackageName());
                    if (aspectRes == 0)
                        aspectRes = getResources().getIdentifier("icon_aspect_" + aspectNum[0] + "_" + aspectNum[1], "drawable", getPackageName());
                    ++i;
                    getImageViewByNumber(first, true).setTag(Constants.formatResIDs.get(first - 1).second);
                    getImageViewByNumber(first, true).setImageResource(aspectRes);
                    getImageViewByNumber(first, true).setVisibility(View.VISIBLE);
                    first++;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (Constants.getInstance(getApplicationContext()).getAspects().size() == 1 && Constants.formatResIDs.size() > 0 && Constants.formatResIDs.get(first - 1).second == TelmeLix.ASPECT) {
                first++;
            }
            for (; first <= Constants.getInstance(getApplicationContext()).formatCount; first++) {
                ++i;
                getImageViewByNumber(first, true).setImageResource(Constants.formatResIDs.get(first - 1).first);
                getImageViewByNumber(first, true).setTag(Constants.formatResIDs.get(first - 1).second);
                getImageViewByNumber(first, true).setVisibility(View.VISIBLE);
            }
        }
        // j is the number of leading mainResIDs entries to skip.
        int j = 0;
        if (Constants.getInstance(getApplicationContext()).isPhoto() &&
                !(Constants.getInstance(getApplicationContext()).isBlender() || Constants.getInstance(getApplicationContext()).isPip() || Constants.getInstance(getApplicationContext()).isMirror() || Constants.getInstance(getApplicationContext()).isSplash())) {
            // Photo configs outside the special modes get PHOTO when several photos are allowed,
            // or FILTER for a single photo. In both cases one main entry is skipped.
            if (Constants.getInstance(getApplicationContext()).photoCount > 1 || (Constants.getInstance(getApplicationContext()).photoCount == 1 && !Constants.getInstance(getApplicationContext()).isSinglePhoto())) {
                ++i;
                getImageViewByNumber(first, true).setImageResource(getResources().getIdentifier("icon_photo", "drawable", getPackageName()));
                getImageViewByNumber(first, true).setTag(TelmeLix.PHOTO);
                getImageViewByNumber(first, true).setVisibility(View.VISIBLE);
                j = 1;
                first++;
            } else if (Constants.getInstance(getApplicationContext()).photoCount == 1 && Constants.getInstance(getApplicationContext()).isSinglePhoto()) {
                ++i;
                getImageViewByNumber(first, true).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
                getImageViewByNumber(first, true).setTag(TelmeLix.FILTER);
                getImageViewByNumber(first, true).setVisibility(View.VISIBLE);
                j = 1;
                first++;
            }
        }

        // Special modes with photos skip one more entry.
        if (Constants.getInstance(getApplicationContext()).isPhoto() && (Constants.getInstance(getApplicationContext()).isBlender() || Constants.getInstance(getApplicationContext()).isPip() || Constants.getInstance(getApplicationContext()).isMirror() || Constants.getInstance(getApplicationContext()).isSplash())) {
            j++;
        }
        getImageViewByNumber(first, true).setVisibility(View.VISIBLE);
        // Exceptions are ignored, so an out-of-range entry or a slot past 6 is skipped and not
        // counted.
        for (int k = 0; k < Constants.getInstance(getApplicationContext()).mainCount; k++) {
            try {
                getImageViewByNumber(k + first, true).setImageResource(Constants.mainResIDs.get(k + j).first);
                getImageViewByNumber(k + first, true).setTag(Constants.mainResIDs.get(k + j).second);
                getImageViewByNumber(k + first, true).setVisibility(View.VISIBLE);
                i++;
            } catch (Exception ex) {
            }
        }
        // Visible buttons share the bar equally.
        mainMenuLayout.setWeightSum(i);
    }

    /**
     * Unlike loadBitmapFromView, it paints the view's background first, or white when there is
     * none.
     */
    public Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Renders a view at its own size, as the finish button does. It returns null when the view has
     * no size yet.
     */
    public Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        if (w > 0 && h > 0) {
            Bitmap bmp = Bitmap
                    .createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            // Lays the view out at the origin at its own size before drawing, so the capture
            // starts at 0,0.
            v.layout(0, 0, v.getWidth(), v.getHeight());
            v.draw(c);
            return bmp;
        }
        return null;
    }

    public void setDialogClickListener() {
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Leaving: defaults are reset first, then openActivityOnFinish sets the
                        // gallery limit, then the images are removed and the hook runs before
                        // finish.
                        if (yesNoChooseMeaning == 0) {
                            TelmeLix.isStartedFromEditor = false;
                            TelmeLix.resetToDefaults();
                            openActivityOnFinish();
                            workArea.removeAllImages();
                            onActivityFinish();
                            EditorActivity.this.finish();
                        } else if (yesNoChooseMeaning == 1) {
                            // Clearing: the drawing bitmap is wiped and the path and paint lists
                            // are emptied, including the undo ones, so undo and redo show as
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
                            // The lists were just emptied, so the CLEAR slot shows as disabled.
                            if (workArea.undonePaths.size() == 0 && workArea.paths.size() == 0) {
                                getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                            }
                            workArea.setDraw();
                            if (!workArea.eraser) {
                                getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                                getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                            } else {
                                getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                                getImageViewByNumber(3, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                            }
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };
    }

    /**
     * Empty hook, called when leaving through the confirm dialog, after the images are removed.
     */
    public void onActivityFinish() {
    }

    /**
     * Forwards the new main type to the listener when one is set.
     */
    public void changeMainType(int type) {
        if (editorChanges != null)
            editorChanges.onCurrentMainTypeChange(type);
    }

    /**
     * Allows the "last photo" toast once until a photo is actually deleted.
     */
    boolean toastPhoto = true;

    /**
     * Fills the tool bar with format options. It returns false, leaving the tool bar cleared but
     * visible, when there is at most one format entry.
     */
    public boolean populateFormat() {

        refreshAlloptions(TelmeLix.FORMAT);
        toolMenuLayout.setVisibility(View.VISIBLE);
        if (Constants.formatResIDs.size() > 1) {

            previousMainType = currentMainType;
            for (int i = 1; i <= Constants.getInstance(getApplicationContext()).formatCount; i++) {
                // The ASPECT slot shows the current aspect's icon instead of its fixed one.
                if (Constants.formatResIDs.get(i - 1).second == TelmeLix.ASPECT) {
                    String[] aspectNum = TelmeLix.CURRENT_ASPECT.split(":");
                    int aspectRes = getResources().getIdentifier("icon_aspect_" + aspectNum[0] + "_" + aspectNum[1] + "_small", "drawable", getPackageName());
                    if (aspectRes == 0)
                        aspectRes = getResources().getIdentifier("icon_aspect_" + aspectNum[0] + "_" + aspectNum[1], "drawable", getPackageName());
                    getImageViewByNumber(i, false).setImageResource(aspectRes);
                } else
                    getImageViewByNumber(i, false).setImageResource(Constants.formatResIDs.get(i - 1).first);
                getImageViewByNumber(i, false).setTag(Constants.formatResIDs.get(i - 1).second);
                getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                // Alpha is reset in case an earlier state dimmed the slot.
                getImageViewByNumber(i, false).setAlpha(1f);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the photo tool bar. It returns false and hides the tool slots when no main button is
     * tagged PHOTO.
     */
    public boolean populatePhotoFooter() {
        previousMainType = currentMainType;
        closeEditText();
        toolMenuLayout.setVisibility(View.VISIBLE);
        if (selectMainOptionByType(TelmeLix.PHOTO)) {
            for (int i = 1; i <= 6; i++) {

                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }
            currentMainType = TelmeLix.PHOTO;
            changeMainType(currentMainType);
            toolMenuLayout.setWeightSum(6);
            int numOfPhotos = Constants.getInstance(getApplicationContext()).photoCount;
            // With no photos yet and no ADD entry first, an ADD button takes slot 1 and the
            // entries shift right. For example, 3 entries fill slots 2 to 4.
            if (TelmeLix.NUM_OF_SELECTED_IMAGES == 0 && Constants.photoResIDs.get(0).second != TelmeLix.ADD) {
                getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_add", "drawable",
                        getPackageName()));
                getImageViewByNumber(1, false).setTag(TelmeLix.ADD);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
                numOfPhotos++;
                isSticker = false;
                for (int i = 2; i <= numOfPhotos && i <= 6; i++) {
                    getImageViewByNumber(i, false).setImageResource(Constants.photoResIDs.get(i - 2).first);
                    getImageViewByNumber(i, false).setTag(Constants.photoResIDs.get(i - 2).second);
                    getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                }

            } else {
                isSticker = false;
                for (int i = 1; i <= numOfPhotos; i++) {
                    getImageViewByNumber(i, false).setImageResource(Constants.photoResIDs.get(i - 1).first);
                    getImageViewByNumber(i, false).setTag(Constants.photoResIDs.get(i - 1).second);
                    getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                }
                // With one photo or none, trash shows as disabled because the last photo cannot be
                // deleted.
                if (TelmeLix.NUM_OF_SELECTED_IMAGES <= 1) {
                    if (getImageViewByTypeInTag(TelmeLix.TRASH, false) != null) {
                        getImageViewByTypeInTag(TelmeLix.TRASH, false).setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                    }
                }
            }
            return true;
        } else {
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }
            // INVISIBLE keeps the bar's height while hiding it.
            toolMenuLayout.setVisibility(View.INVISIBLE);
            return false;
        }
    }

    /**
     * Builds the sticker tool bar when a STICKERS main button exists. Otherwise it hides the tool
     * slots.
     */
    public void populateStickerFooter() {
        previousMainType = currentMainType;
        closeEditText();
        clearSpecificLayout();
        toolMenuLayout.setVisibility(View.VISIBLE);
        if (selectMainOptionByType(TelmeLix.STICKERS)) {
            currentMainType = TelmeLix.STICKERS;
            changeMainType(currentMainType);
            refreshAlloptions(currentMainType);
            toolMenuLayout.setWeightSum(6);
            isSticker = true;
            for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
                getImageViewByNumber(i, false).setImageResource(Constants.stickersResIDs.get(i - 1).first);
                getImageViewByNumber(i, false).setTag(Constants.stickersResIDs.get(i - 1).second);
                getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }

            toolMenuLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Builds the draw tool bar, as the DRAW tap does, without checking for a repeat tap.
     */
    public void populateDraw() {
        toolMenuLayout.setVisibility(View.VISIBLE);
        selectMainOptionByType(TelmeLix.DRAW);
        WorkAreaView.DRAW_MODE = true;
        workArea.setDraw();
        getImageViewByNumber(1, false).setBackgroundResource(
                getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));

        for (int i = 1; i <= Constants.drawResIDs.size(); i++) {
            getImageViewByNumber(i, false).setImageResource(Constants.drawResIDs.get(i - 1).first);
            getImageViewByNumber(i, false).setTag(Constants.drawResIDs.get(i - 1).second);
            getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
        }
        if (((int) getImageViewByNumber(Constants.drawResIDs.size(), false).getTag()) == TelmeLix.CLEAR) {
            if (workArea.undonePaths.size() == 0 && workArea.paths.size() == 0) {
                getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
            }
        }
        toolOption4.setImageResource(workArea.paths.size() == 0 ? getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()) : getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
        toolOption5.setImageResource(workArea.undonePaths.size() == 0 ? getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()) : getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));
        Bitmap bmp = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(TelmeLix.CURRENT_DRAW_COLOR);
        Bitmap bmpMask = BitmapFactory.decodeResource(EditorActivity.this.getResources(), getResources().getIdentifier("icon_pick_color_mask", "drawable", getPackageName()));
        Bitmap output = Bitmap.createBitmap(bmpMask.getWidth(), bmpMask.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(false);
        canvas.drawBitmap(bmpMask, new Matrix(), paint);
        Matrix matrix = new Matrix();
        matrix.postScale((float) bmpMask.getWidth() / bmp.getWidth(), (float) bmpMask.getHeight() / bmp.getHeight());

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, matrix, paint);
        Matrix matrix2 = new Matrix();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        Bitmap bmpBorder = BitmapFactory.decodeResource(EditorActivity.this.getResources(), getResources().getIdentifier("icon_pick_color", "drawable", getPackageName()));
        canvas.drawBitmap(bmpBorder, matrix2, paint);
        getImageViewByNumber(2, false).setImageBitmap(output.copy(output.getConfig(), true));
        bmp.recycle();
        bmpMask.recycle();
        output.recycle();
        bmpBorder.recycle();
    }

    /**
     * Builds the text tool bar from the sticker tool list when a TEXT main button exists.
     */
    public void populateTextFooter() {
        previousMainType = currentMainType;
        toolMenuLayout.setVisibility(View.VISIBLE);
        clearSpecificLayout();

        if (selectMainOptionByType(TelmeLix.TEXT)) {
            currentMainType = TelmeLix.TEXT;
            changeMainType(currentMainType);
            refreshAlloptions(currentMainType);
            toolMenuLayout.setWeightSum(6);

            for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
                getImageViewByNumber(i, false).setImageResource(Constants.stickersResIDs.get(i - 1).first);
                getImageViewByNumber(i, false).setTag(Constants.stickersResIDs.get(i - 1).second);
                getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
            }

        }
    }

    /**
     * Unhighlights every main button, hides every tool slot, and highlights the main button whose
     * tag equals the given type.
     */
    public void refreshAlloptions(int currentMainType) {
        for (int i = 0; i <= 6; i++) {
            getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
            // Tool slot 0 resolves to toolOption1, so that view is handled twice.
            getImageViewByNumber(i, false).setVisibility(View.GONE);
            getImageViewByNumber(i, false).setAlpha(1f);
            if (getImageViewByNumber(i, true) != null) {
                if (getImageViewByNumber(i, true).getTag() != null) {
                    if (currentMainType == (int) getImageViewByNumber(i, true).getTag())// select current
                    {
                        getImageViewByNumber(i, true).setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
                    }
                }
            }
            getImageViewByNumber(i, false).setOnClickListener(mainButtonClickListener);

        }
    }

    public void setListener(EditorChanges e) {
        this.editorChanges = e;
    }

    /**
     * Resizes centerContainer to fit the aspect inside container, moves existing images to the new
     * center and rebuilds frames, then saves the aspect. Null or empty aspects are ignored.
     */
    public void setAspectRation(String aspect) {

        if (aspect == null)
            return;
        if (aspect.equals(""))
            return;
        String[] aspectNum = aspect.split(":");
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();
        int aspectN1 = Integer.parseInt(aspectNum[0]);
        int aspectN2 = Integer.parseInt(aspectNum[1]);
        float oldWidth = centerContainer.getWidth();
        float oldHeight = centerContainer.getHeight();

        // Landscape uses the full width. For example, 16:9 in a 1080-wide container gives
        // 1080x607.
        if (aspectN1 > aspectN2) {
            centerContainer.getLayoutParams().width = containerWidth;
            centerContainer.getLayoutParams().height = (containerWidth * aspectN2) / aspectN1;

        } else if (aspectN1 < aspectN2) {
            // Portrait starts at full height and shrinks in 5% steps until the width fits. In a
            // 1080x1500 container, 3:4 needs 1125 at full height, so it steps to 0.95: 1425 high
            // and 1068 wide.
            float scale = 1;
            float newWidth;
            while ((newWidth = (aspectN1 * containerHeight / aspectN2) * scale) > containerWidth) {
                scale = (float) (scale - 0.05);
            }
            centerContainer.getLayoutParams().height = (int) (containerHeight * scale);
            centerContainer.getLayoutParams().width = (int) (newWidth);

        } else {
            ViewGroup.LayoutParams params = centerContainer.getLayoutParams();
            centerContainer.getLayoutParams().width = (containerWidth);
            params.height = containerWidth;

        }
        changesInAspectRatio();
        centerContainer.requestLayout();
        // Images are touched only when some exist and the aspect really changes. It compares
        // against CURRENT_ASPECT before that value is updated below.
        if (workArea.getNumOfImages() > 0 && !aspect.equals(TelmeLix.CURRENT_ASPECT)) {
            TelmeLix.changeAspect = true;

            for (int i = 0; i < workArea.getNumOfImages(); i++) {
                WorkAreaView.Img img = workArea.getImage(i);
                // Frames are rebuilt from the resource named prefix + "W_H_" + number for the new
                // aspect, sized to the new container.
                if (img.resourceType == WorkAreaView.TYPE_FRAME) {
                    Frame finalFrame = (Frame) img.characteristic;
                    String path = finalFrame.getPrefix() + aspect.split(":")[0] + "_" + aspect.split(":")[1] + "_" + finalFrame.getRedniBroj();
                    int frameResID = getResources().getIdentifier(path, "drawable", getPackageName());
                    Frame frame = new Frame(frameResID, path, finalFrame.getPrefix(), aspect, finalFrame.getRedniBroj(), finalFrame.isPatern(), finalFrame.getColor(), finalFrame.getTextureResource());
                    frame.setFrameWidth(centerContainer.getLayoutParams().width);
                    frame.setFrameHeight(centerContainer.getLayoutParams().height);
                    workArea.addFrame(frame);
                    String frameIconName = finalFrame.getPrefix() + finalFrame.getRedniBroj();
                    TelmeLix.CURRENT_FRAME_RESOURCE = getResources().getIdentifier("icon_" + frameIconName, "drawable",
                            getPackageName());
                } else {
                    // Other images keep their offset from the center. Going from 1080x1080 to
                    // 1080x607, an image centered at y 540 moves to y 303.
                    int newCenterX = centerContainer.getLayoutParams().width / 2;
                    int newCenterY = centerContainer.getLayoutParams().height / 2;
                    img.setPos(newCenterX - (oldWidth / 2 - (img.getCenterX())), newCenterY - (oldHeight / 2 - (img.getCenterY())), img.getScaleX(), img.getScaleY(), img.getAngle());
                    workArea.changeImageAt(i, img);
                }
            }
            TelmeLix.changeAspect = false;
        }

        workArea.invalidate();
        // The new aspect is stored only after the comparison above.
        TelmeLix.CURRENT_ASPECT = aspect;
        if (EditorActivity.firstIn == false)
            centerContainer.requestLayout();
        PreferencesManager.getInstance(getApplicationContext()).setStringValue("AspectKey", aspect);

    }

    /**
     * Clears shared state and the work area, and recycles the cursor, when the activity is
     * destroyed.
     */
    protected void onDestroy() {
        TelmeLix.isStartedFromEditor = false;
        if (workArea != null)
            workArea.clearWorkArea();
        TelmeLix.resetToDefaults();
        if (cursor != null) {
            cursor.recycle();
            cursor = null;
        }
        super.onDestroy();
    }

    public void onPause() {
        // The blink stops but the flag stays set, so onResume restarts it.
        if (isupdateTimerThreadRun) {
            customHandler.removeCallbacks(updateTimerThread);
        }
        TelmeLix.backFromEditor = true;
        if (dialog != null && dialog.isShowing()) {
            // The dismiss listener is removed first, so the interstitial ad tied to dismissal does
            // not show while pausing.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onPause();
    }

    public void onBackPressed() {
        // Back with text options up ends editing instead of leaving, and puts the container back
        // above the tool menu.
        if (isTextOptionsUp) {
            permissionToCloseTextOptions = true;
            closeEditText();
            if (workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT) == null) {
                checkWhatToSelect(WorkAreaView.TYPE_TEXT);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);

            toolMenuLayout.setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.ABOVE, R.id.toolMenuLayout);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            container.setLayoutParams(params);
            container.requestLayout();

        } else {
            // The confirm dialog shows only while no custom dialog is marked up. Otherwise the
            // default back handling runs.
            if (!TelmeLix.isDialogUp) {
                yesNoChooseMeaning = 0;
                new AlertDialog.Builder(EditorActivity.this).setMessage(getString(R.string.GoBackFromEditorMessage)).setPositiveButton(getString(R.string.GoBackFromEditorYes), dialogClickListener).setNegativeButton(getString(R.string.GoBackFromEditorNo), dialogClickListener).show();
            } else {
                super.onBackPressed();
            }

        }
    }

    /**
     * Dims the system bars on API levels above 13.
     */
    public void darkSoftKey() {
        if (Build.VERSION.SDK_INT > 13) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * Scale is the display density, ×2 on screens over 9 inches and ×1.5 over 6. For example,
     * 1080x1920 at 420 dpi is 2203/420 ≈ 5.2 inches, so it keeps the density.
     */
    public void setScale() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double x = Math.pow(metrics.widthPixels, 2);
        double y = Math.pow(metrics.heightPixels, 2);
        float screenSize = (float) (Math.sqrt(x + y) / metrics.densityDpi);
        scale = metrics.density;
        if (screenSize > 9) {
            scale = scale * 2;
        } else if (screenSize > 6) {
            scale = (float) (scale * 1.5);
        }
        MARGIN = (metrics.widthPixels / 10) - 10;
    }

    /**
     * Starts the gallery for a new session, allowing up to MAX_PHOTOS selections.
     */
    public void openActivityOnFinish() {
        Intent galleryIntent = new Intent(EditorActivity.this,
                FreeHandGallery.class);
        galleryIntent.putExtra("startNewActivity", true);
        NewMainActivity.CURRENT_MAX_SELECT = TelmeLix.MAX_PHOTOS;
        EditorActivity.this.startActivity(galleryIntent);
    }

    /**
     * Opens the gallery for one more photo. onActivityResult receives it under request code 1 and
     * clears WANT_TO_ADD_NEW_IMAGES.
     */
    public void openActivityToAddNewImage() {
        TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
        Intent galleryIntent = new Intent(EditorActivity.this,
                FreeHandGallery.class);
        galleryIntent.putExtra("startNewActivity", false);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        EditorActivity.this.startActivityForResult(galleryIntent, 1);
    }

    /**
     * Enters typing for a new text: the header buttons are hidden, the per-text settings reset,
     * the layout switched to keyboard mode, the field cleared and the cursor blink started.
     */
    public void openKeyboardAndAllTextOptions() {
        changeVisibilityToUpperButtons(false);
        isKeyboardVisible = true;
        startFromEditText = false;
        cursorLookAtLastPlace = false;
        lastValueValid = false;
        onNewText();
        selectOnlyOneTextOption(textOption1);
        // The tool menu height is read while the menu is still visible. The layout listener uses
        // it to compute the keyboard top.
        toolMenuHeight = toolMenuLayout.getHeight();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        textManipulateLayout.setVisibility(View.VISIBLE);
        mainMenuLayout.setVisibility(View.GONE);
        toolMenuLayout.setVisibility(View.GONE);
        hidenEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(hidenEdit, InputMethodManager.SHOW_IMPLICIT);

        // dontDrawText is raised around setText("") so the watcher call it triggers runs with the
        // flag set.
        TelmeLix.dontDrawText = true;
        hidenEdit.setText("");
        TelmeLix.dontDrawText = false;
        WorkAreaView.isFirstText = true;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        container.setLayoutParams(params);
        container.requestLayout();

        // The blink starts with the flag set first, since the runnable returns when it is clear.
        isupdateTimerThreadRun = true;
        customHandler.postDelayed(updateTimerThread, 0);
    }

    /**
     * Shared with the global layout listener for computing the keyboard top.
     */
    static int toolMenuHeight;
    int previousHalfSecondTick;
    /**
     * Swaps the keyboard for a font or color panel in the same place. Nothing happens when the
     * keyboard is not marked visible.
     */
    public void closeKeyboard() {
        if (isKeyboardVisible) {
            if (isupdateTimerThreadRun) {
                isupdateTimerThreadRun = false;
                customHandler.removeCallbacks(updateTimerThread);
                workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
            }
            // The text bar is placed at the old keyboard top, the panel below it at KEYBOARD_MAX
            // height, and the container gets a bottom margin of KEYBOARD_MAX.
            int top = TelmeLix.CURRENT_KEYBOARD_TOP;

            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(textManipulateLayout.getWidth(), TelmeLix.KEYBOARD_MAX);

            params3.setMargins(0, top + textManipulateLayout.getHeight(), 0, 0);
            textLayout.setLayoutParams(params3);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(textManipulateLayout.getWidth(), textManipulateLayout.getHeight());
            params2.setMargins(0, top, 0, 0);
            textManipulateLayout.setLayoutParams(params2);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, TelmeLix.KEYBOARD_MAX);
            container.setLayoutParams(params);
            container.requestLayout();

            textManipulateLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.VISIBLE);
            // The menus become INVISIBLE rather than GONE, so they keep their space.
            mainMenuLayout.setVisibility(View.INVISIBLE);
            toolMenuLayout.setVisibility(View.INVISIBLE);
            // The keyboard is hidden from the currently focused view's window.
            View view = this.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            isKeyboardVisible = false;
        }
    }

    /**
     * Leaves text editing: restores fullscreen and the header buttons, puts the container back
     * above the tool menu, and removes a text image left empty. Nothing happens unless text
     * options are up.
     */
    public void closeEditText() {
        if (isTextOptionsUp) {
            changeVisibilityToUpperButtons(true);
            isTextOptionsUp = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View view = this.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (view != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            isKeyboardVisible = false;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            params.addRule(RelativeLayout.ABOVE, R.id.toolMenuLayout);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            container.setLayoutParams(params);
            container.requestLayout();

            textManipulateLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            mainMenuLayout.setVisibility(View.VISIBLE);
            toolMenuLayout.setVisibility(View.VISIBLE);
            TelmeLix.dontDrawText = true;
            hidenEdit.setText("");
            // An empty last text is deleted and NUM_OF_TEXT lowered.
            WorkAreaView.Img lastImg = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
            if (lastImg != null) {
                TextOptions textOptions = ((TextOptions) lastImg.characteristic);
                if (textOptions.text.equals("")) {
                    workArea.removeLastImageByType(WorkAreaView.TYPE_TEXT);
                    --TelmeLix.NUM_OF_TEXT;
                }
            }
            if (isupdateTimerThreadRun) {
                isupdateTimerThreadRun = false;
                customHandler.removeCallbacks(updateTimerThread);
                workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
            }
            TelmeLix.dontDrawText = false;
            // The next text starts as a first text again.
            WorkAreaView.isFirstText = true;
        }
    }

    /**
     * Resets the per-text settings to their defaults before a new text is typed. textNotAddedYet
     * keeps the style controls away from the previous text.
     */
    public void onNewText() {
        textNotAddedYet = true;
        changeVisibilityToUpperButtons(false);
        TelmeLix.CURRENT_OUTLINE_COLOR = TelmeLix.DEFAULT_OUTLINE_COLOR;
        TelmeLix.CURRENT_OUTLINE_WIDTH = TelmeLix.DEFAULT_OUTLINE_WIDTH;
        CURRENT_OPACITY = 255;
        CURRENT_OUTLINE_OPACITY = 255;
        opacitySeekBar.setProgress(255);
        outlineSeekBar.setProgress(100);
        startFromEditText = false;
        cursorLookAtLastPlace = false;
        WorkAreaView.isFirstText = true;
    }

    /**
     * Loads the last text's settings into the globals, sliders and panels when text options are
     * up, and marks the text as added so controls edit it.
     */
    public void onTextSelected() {
        if (isTextOptionsUp) {
            WorkAreaView.Img lastImg = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
            TextOptions textOptions = (TextOptions) lastImg.characteristic;
            TelmeLix.CURRENT_TEXT = textOptions.text;
            TelmeLix.CURRENT_FONT = textOptions.font;
            TelmeLix.CURRENT_TEXT_COLOR = textOptions.textColor;
            TelmeLix.CURRENT_OUTLINE_COLOR = textOptions.outlineColor;
            TelmeLix.CURRENT_OUTLINE_WIDTH = textOptions.outlineWidth;
            if (outlineSettings)
                opacitySeekBar.setProgress(textOptions.outlineOpacity);
            else
                opacitySeekBar.setProgress(textOptions.textOpacity);
            // Width × 50 matches the outline slider's progress / 50.
            outlineSeekBar.setProgress((int) (textOptions.outlineWidth * 50));
            gridTextColor.setAdapter(gridAdapter);
            fontAdapter.notifyDataSetInvalidated();
            fontAdapter.notifyDataSetChanged();
            startFromEditText = true;
            cursorLookAtLastPlace = true;
            textNotAddedYet = false;
        }
    }

    /**
     * Opens a full-screen CustomDialog for a tool tag. TelmeLix.isDialogUp stops a second dialog
     * from opening on top.
     */
    public void openDialog(int type, boolean artStickerButton) {
        if (!TelmeLix.isDialogUp) {
            TelmeLix.isDialogUp = true;
            dialog = new CustomDialog(this, EditorActivity.this, type, artStickerButton, new CustomDialog.DialogInterface() {

                @Override
                public boolean onDismiss() {
                    // On dismiss, the splash and PIP hooks refresh. A draw-color pick returns to
                    // draw mode and highlights brush or eraser.
                    refreshColorSplashIfExist(null);
                    if (currentImage != null && currentImage.getTag() != null)
                        refreshPipIfExist((int) currentImage.getTag());
                    if ((Constants.getInstance(getApplicationContext()).isFreeEdit() || Constants.getInstance(getApplicationContext()).isSplash() || Constants.getInstance(getApplicationContext()).isBlender() || Constants.getInstance(getApplicationContext()).isMirror() || Constants.getInstance(getApplicationContext()).isBackgroundEraser() || Constants.getInstance(getApplicationContext()).isCollage()) && currentImage != null && currentImage.getTag() != null && ((int) currentImage.getTag()) == TelmeLix.DRAW_COLOR) {
                        WorkAreaView.DRAW_MODE = true;
                        if (!workArea.eraser) {
                            getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                            getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                        } else {
                            getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                            getImageViewByNumber(3, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                        }
                    }
                    return false;
                }
            });
            dialog.show();
            // Closing the dialog dims the system bars again and asks for an interstitial ad for
            // the "Back" action.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    darkSoftKey();
                    AdsHelper.getInstance().showInterstitialForAction(EditorActivity.this, "Back");
                }
            });
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            darkSoftKey();
        }
    }

    /**
     * Shows or hides the back and finish buttons with their labels.
     */
    public void changeVisibilityToUpperButtons(boolean visibility) {
        int vis = visibility ? View.VISIBLE : View.GONE;

        buttonBack.setVisibility(vis);
        buttonFinish.setVisibility(vis);
        findViewById(R.id.backWord).setVisibility(vis);
        findViewById(R.id.finishWord).setVisibility(vis);
    }

    /**
     * Empty hook, called after text option taps, dialog dismissal and keyboard growth.
     */
    public void refreshColorSplashIfExist(View v) {
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only request code 1, from openActivityToAddNewImage, is handled.
        if (requestCode == 1) {
            TelmeLix.WANT_TO_ADD_NEW_IMAGES = false;
            if (resultCode == RESULT_OK) {
                String[] allPath = data.getStringArrayExtra("all_path");
                ArrayList<String> path = new ArrayList<String>();
                // Single-photo configs, except face swap, replace the last image. Others add to
                // the count.
                if (Constants.getInstance(getApplicationContext()).isSinglePhoto() && !Constants.getInstance(getApplicationContext()).isFaceSwap()) {
                    workArea.removeLastImage();
                } else {
                    ++TelmeLix.NUM_OF_SELECTED_IMAGES;
                }
                startAnimationForProgress();
                Collections.addAll(path, allPath);
                // The new paths are loaded into the work area, then the photo footer is rebuilt
                // and the last photo selected.
                workArea.init(path, null);
                workArea.loadImages(null);
                workArea.invalidate();
                for (int i = 1; i <= 6; i++) {

                    getImageViewByNumber(i, false).setVisibility(View.GONE);
                }
                solveMissingStickersTextOrPhotos();
                workArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
            }
        }
    }

    /**
     * Spins the progress image with up to 200 repeats.
     */
    public void startAnimationForProgress() {
        Animation rotate = AnimationUtils.loadAnimation(EditorActivity.this, R.anim.rotate_picture);

        rotate.setRepeatCount(200);
        progressBar.startAnimation(rotate);
    }

    /**
     * Fallback footer choice used by checkWhatToSelect on errors.
     */
    public void selectSpecificType() {
        solveMissingStickersTextOrPhotos();
    }

    public void onResume() {
        if (isupdateTimerThreadRun) {
            // Restarts the blink half a second after resuming, when it was running at pause.
            customHandler.postDelayed(updateTimerThread, 500);
        }
        if (TelmeLix.backFromFinish) {
            TelmeLix.backFromFinish = false;
        }
        if (EditorActivity.centerContainer != null) {
            centerContainer.requestLayout();
        }
        super.onResume();
        // Registers for ad callbacks and loads the banner on each resume.
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().setAdsHelperListener(this);
            AdsHelper.getInstance().initBanner(this);
        }
    }

    /**
     * Fallback chain: the photo footer first. Only with four main entries does it move on to
     * format, then stickers, text or draw in that order.
     */
    public void solveMissingStickersTextOrPhotos() {
        if (!populatePhotoFooter()) {
            if (Constants.getInstance(getApplicationContext()).mainCount == 4) {
                if (!populateFormat()) {

                    if (Constants.getInstance(getApplicationContext()).isStickers()) {
                        populateStickerFooter();
                    } else if (Constants.getInstance(getApplicationContext()).isText()) {
                        populateTextFooter();
                    } else if (Constants.getInstance(getApplicationContext()).isDraw()) {
                        populateDraw();
                    }
                }
            }
        }
    }

    /**
     * Copies a view through its drawing cache, putting back the cache flags and background color.
     * It returns null when no cache could be built.
     */
    private Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        // A non-transparent previous cache color forces the cache to be rebuilt with a transparent
        // background.
        if (color != Color.TRANSPARENT) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }
        // The cache is copied before it is destroyed, so the result stays valid.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    // renders the work area at double size: photos first, then stickers and text, then drawing, then frame
    public Bitmap makeBitmap() {
        // Twice the container size: 540x720 gives 1080x1440, filled with CURRENT_BACKGROUND.
        Bitmap bitmap = Bitmap.createBitmap(centerContainer.getWidth() * 2, centerContainer.getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(TelmeLix.CURRENT_BACKGROUND);
        int size = workArea.images.size();
        // Photos are doubled in place and drawn first, so they sit under stickers and text.
        for (int i = 0; i < size; i++) {
            if (workArea.images.get(i).resourceType == WorkAreaView.TYPE_PHOTO) {
                WorkAreaView.Img img = workArea.images.get(i);
                img.centerX *= 2;
                img.centerY *= 2;
                img.scaleX *= 2;
                img.scaleY *= 2;
                img.minX *= 2;
                img.minY *= 2;
                img.maxX *= 2;
                img.maxY *= 2;
                img.draw(canvas);
            }
        }
        for (int i = 0; i < size; i++) {
            // Stickers and text are doubled and drawn in a second pass, on top.
            if (workArea.images.get(i).resourceType == WorkAreaView.TYPE_STICKER || workArea.images.get(i).resourceType == WorkAreaView.TYPE_TEXT) {
                WorkAreaView.Img img = workArea.images.get(i);
                img.centerX *= 2;
                img.centerY *= 2;
                img.scaleX *= 2;
                img.scaleY *= 2;
                img.minX *= 2;
                img.minY *= 2;
                img.maxX *= 2;
                img.maxY *= 2;
                img.draw(canvas);
            }
        }
        // the live work area gets its own positions and scales back
        for (int i = 0; i < size; i++) {
            WorkAreaView.Img img = workArea.images.get(i);
            if (img.resourceType == WorkAreaView.TYPE_STICKER || img.resourceType == WorkAreaView.TYPE_PHOTO || img.resourceType == WorkAreaView.TYPE_TEXT) {
                // Every doubled field is halved back.
                img.centerX /= 2;
                img.centerY /= 2;
                img.scaleX /= 2;
                img.scaleY /= 2;
                img.minX /= 2;
                img.minY /= 2;
                img.maxX /= 2;
                img.maxY /= 2;
            }
        }
        // Paths are scaled as copies, leaving the live paths untouched.
        for (int i = 0; i < workArea.paths.size(); i++) {
            Matrix scaleMatrix = new Matrix();
            Path path = new Path(workArea.paths.get(i));
            scaleMatrix.setScale(2, 2);
            path.transform(scaleMatrix);
            canvas.drawPath(path, workArea.paints.get(i));
        }
        // The frame is stretched over the whole bitmap and then put back to the container size.
        if (workArea.frame != null) {
            WorkAreaView.Img frame = workArea.frame;
            frame.centerX = bitmap.getWidth() / 2;
            frame.centerY = bitmap.getHeight() / 2;
            frame.scaleX *= 2;
            frame.scaleY *= 2;
            frame.minX = 0;
            frame.minY = 0;
            frame.maxX = bitmap.getWidth();
            frame.maxY = bitmap.getHeight();
            workArea.frame.draw(canvas);
            frame.centerX = centerContainer.getWidth() / 2;
            frame.centerY = centerContainer.getHeight() / 2;
            frame.scaleX /= 2;
            frame.scaleY /= 2;
            frame.maxX = centerContainer.getWidth();
            frame.maxY = centerContainer.getHeight();
        }
        return bitmap;
    }

    /**
     * Maps a slot number to its view. Tool slot 0 returns toolOption1, the same as slot 1, and
     * numbers outside 0–6 return null.
     */
    public ImageView getImageViewByNumber(int number, boolean isMain) {
        switch (number) {
            case 0:
                return isMain ? mainOption0 : toolOption1;
            case 1:
                return isMain ? mainOption1 : toolOption1;
            case 2:
                return isMain ? mainOption2 : toolOption2;
            case 3:
                return isMain ? mainOption3 : toolOption3;
            case 4:
                return isMain ? mainOption4 : toolOption4;
            case 5:
                return isMain ? mainOption5 : toolOption5;
            case 6:
                return isMain ? mainOption6 : toolOption6;
            default:
                return null;
        }
    }

    /**
     * Highlights the text option whose id matches and clears the others.
     */
    public void selectOnlyOneTextOption(ImageView imageView) {
        if (textOption1.getId() != imageView.getId()) {
            textOption1.setBackgroundColor(Color.TRANSPARENT);
        } else {
            textOption1.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));
        }
        if (textOption2.getId() != imageView.getId()) {
            textOption2.setBackgroundColor(Color.TRANSPARENT);
        } else {
            textOption2.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));
        }
        if (textOption3.getId() != imageView.getId()) {
            textOption3.setBackgroundColor(Color.TRANSPARENT);
        } else {
            textOption3.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));
        }
        if (textOption4.getId() != imageView.getId()) {
            textOption4.setBackgroundColor(Color.TRANSPARENT);
        } else {
            textOption4.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));
        }
        if (textOption5.getId() != imageView.getId()) {
            textOption5.setBackgroundColor(Color.TRANSPARENT);
        } else {
            textOption5.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));
        }
    }

    /**
     * Returns the first slot whose Integer tag equals the type, or null.
     */
    public ImageView getImageViewByTypeInTag(int type, boolean isMain) {
        for (int i = 0; i <= 6; i++) {
            if (getImageViewByNumber(i, isMain).getTag() != null && (int) getImageViewByNumber(i, isMain).getTag() == type) {
                return getImageViewByNumber(i, isMain);
            }
        }
        return null;
    }

    /**
     * Highlights every main button tagged with the type and clears the other tagged ones. It
     * returns whether any matched.
     */
    public boolean selectMainOptionByType(int type) {
        boolean found = false;
        for (int i = 0; i <= 6; i++) {
            if (getImageViewByNumber(i, true).getTag() != null) {
                if (type == (int) getImageViewByNumber(i, true).getTag()) {
                    getImageViewByNumber(i, true).setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
                    found = true;
                } else {
                    getImageViewByNumber(i, true).setBackgroundResource(android.R.color.transparent);
                }
            }
        }
        return found;
    }

    /**
     * Tints the cursor: it is drawn, then a 120x120 color square is scaled to 30x120 (factors 0.25
     * and 1) and composited with SRC_IN, keeping the cursor's shape.
     */
    public void changeCursorColor(int color) {
        if (cursor != null) {
            Bitmap bmp = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(color);
            Bitmap output = Bitmap.createBitmap(cursor.getWidth(), cursor.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(false);
            canvas.drawBitmap(cursor, new Matrix(), paint);
            Matrix matrix = new Matrix();
            matrix.postScale((float) cursor.getWidth() / bmp.getWidth(), (float) cursor.getHeight() / bmp.getHeight());
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bmp, matrix, paint);
            // The tinted copy replaces the cursor field.
            cursor = output.copy(output.getConfig(), true);
            bmp.recycle();
            output.recycle();
        }
    }

    @Override
    protected void onStop() {
        // The bitmaps are released only when the activity is finishing, not on an ordinary stop.
        if (isFinishing()) {
            stopSelf();
        }
        super.onStop();
    }

    /**
     * Releases the work area and the held bitmaps once. memoryClean makes later calls do nothing.
     */
    protected void stopSelf() {
        if (!memoryClean) {
            if (workArea != null)
                workArea.clearWorkArea();
            if (cursor != null) {
                cursor.recycle();
                cursor = null;
            }
            if (image != null) {
                image.recycle();
                image = null;
            }
            if (bitmapForSize != null) {
                bitmapForSize.recycle();
                bitmapForSize = null;
            }
            memoryClean = true;
        }
    }

    @Override
    public void onSelectImage(int currentImageId) {

    }

    /**
     * Native ad callbacks are accepted and ignored.
     */
    @Override
    public void onNativeLoaded(NativeAd unifiedNativeAd, NativeAdView unifiedNativeAdView) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onNativeFailedToLoad() {

    }

    /**
     * A banner click loads a new banner.
     */
    @Override
    public void onBannerClicked() {
        AdsHelper.getInstance().initBanner(this);
    }

    @Override
    public void onBannerLoaded(AdView mAdView) {
        mAdView.setVisibility(View.VISIBLE);
    }

    /**
     * Saved-picture and reward callbacks do nothing here.
     */
    @Override
    public void onPictureSaved(Uri uri) {

    }

    @Override
    public void onRewardVideoLoaded(String currentActionType) {

    }

    @Override
    public void onRewardVideoCompleted(String currentActionType) {

    }

    @Override
    public void onRewardVideoClosed(String currentActionType) {

    }

    @Override
    public void onRewardVideoAmount(String currentActionType, int amount) {

    }

    @Override
    public void onInterstitialClosed(String currentActionType) {

    }

    /**
     * Loading and failing both set LOADING_HIDE, so the loading state ends either way.
     */
    @Override
    public void onInterstitialLoaded(String currentActionType) {
        TelmeLix.LOADING_HIDE = true;
    }

    @Override
    public void onLoadingSplashClose() {

    }

    @Override
    public void onInterstitialFailed(String currentActionType) {
        TelmeLix.LOADING_HIDE = true;
    }
}
