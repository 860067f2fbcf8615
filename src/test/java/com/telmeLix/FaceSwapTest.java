/*
 * Robolectric tests, drawing natively, that drive the face-swap flow screen by screen and check
 * results by pixel colour on a photo of four coloured stripes. selectFaces opens the face-marking
 * screen on that photo, markFaces adds markers and drags them into place, and swapScreen goes on
 * to the swap screen. drawn renders a view into a bitmap, so the colour at a known x shows which
 * part of the photo a face shows there. Positions are in face-area pixels, where the 320 px width
 * gives each stripe an 80 px band, so before any swap the colour at x is STRIPES[x / 80].
 */
package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.customComponents.FaceArea;
import com.telmeLix.customComponents.SwapFaceArea;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceSwap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceSwapTest {
    // the photo's four vertical stripes, 25 px each of 100; on the 320 px face area each is 80 px wide
    static final int[] STRIPES = {Color.RED, Color.YELLOW, Color.BLUE, Color.GREEN};

    /** Home tile 4 -> FaceSwapGallery -> the striped photo -> SelectFacesActivity. */
    SelectFacesActivity selectFaces() throws Exception {
        TestSupport.setUpPhotos(100, Color.BLACK);
        // Photo 0 gets the 25 px stripes, which together cover its whole 100 px width.
        TestSupport.stripes(0, 25, STRIPES);
        return TestSupport.fromHome(4, 0);
    }

    /** Adds a marker per x (it appears at the centre) and drags it there, on the middle line. */
    FaceArea markFaces(SelectFacesActivity select, float... xs) {
        FaceArea area = select.findViewById(R.id.faceArea);
        for (float x : xs) {
            select.findViewById(R.id.addFace).performClick();
            // Each new marker starts at the area's centre, so it is dragged from there to x along
            // the same middle line.
            TestSupport.drag(area, false, area.getWidth() / 2f, area.getHeight() / 2f, x, area.getHeight() / 2f);
        }
        return area;
    }

    /** Marks faces at xs, then Next: the swap screen. */
    SwapFacesActivity swapScreen(SelectFacesActivity select, float... xs) throws Exception {
        markFaces(select, xs);
        select.findViewById(R.id.next).performClick();
        return TestSupport.startNext(select);
    }

    static Bitmap drawn(View v) {
        // The bitmap has the view's own size, so getPixel coordinates match the touch coordinates
        // the tests use.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void marksMovesResizesAndDeletesFacesByHand() throws Exception {
        SelectFacesActivity select = selectFaces();
        FaceArea area = select.findViewById(R.id.faceArea);
        assertEquals(0, area.getNumOfImages());
        markFaces(select, 80);
        assertEquals(1, area.getNumOfImages());
        // With one face, Next only shows the two-faces-minimum toast and starts no activity.
        select.findViewById(R.id.next).performClick();
        assertEquals(select.getString(R.string.min2FacesMessage), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());

        markFaces(select, 240);
        FaceArea.Img a = area.getImage(0), b = area.getImage(1);
        // Markers keep the dragged x exactly, and y stays on the middle line at 160.
        assertEquals(80, a.getCenterX(), 0.01);
        assertEquals(240, b.getCenterX(), 0.01);
        assertEquals(160, b.getCenterY(), 0.01);
        // A pinch on face b whose span grows from 40 to 60 scales it by 60 / 40 = 1.5 on X, while
        // Y stays 1.
        TestSupport.pinch(area, false, 240, 160, 40, 60);
        assertEquals(1.5, b.getScaleX(), 0.01);
        assertEquals(1, b.getScaleY(), 0.01);

        // Add makes a third marker and Delete removes it again; b still at index 1 shows the two
        // older markers keep their order.
        select.findViewById(R.id.addFace).performClick();
        assertEquals(3, area.getNumOfImages());
        select.findViewById(R.id.deleteFace).performClick();
        assertEquals(2, area.getNumOfImages());
        assertSame(b, area.getImage(1));
    }

    @Test
    public void doubleTapZoomsOntoAFaceAndNextZoomsOut() throws Exception {
        SelectFacesActivity select = selectFaces();
        FaceArea area = markFaces(select, 80, 240);
        View container = select.findViewById(R.id.container);
        // Two taps on the first face make a double tap.
        for (int i = 0; i < 2; i++) TestSupport.tap(area, 80, 160);
        assertTrue(area.isZoomed);
        // 2x around the first face: x 120 shows 60 (red), x 200 shows 100 (yellow)
        Bitmap zoomed = drawn(container);
        assertEquals(Color.RED, zoomed.getPixel(120, 40));
        assertEquals(Color.YELLOW, zoomed.getPixel(200, 40));
        // While zoomed, Next only zooms out and starts no activity.
        select.findViewById(R.id.next).performClick();
        assertFalse(area.isZoomed);
        assertNull(shadowOf(select).getNextStartedActivity());
        // Back at 1x, x 120 and 200 fall in bands 120 / 80 = 1 (yellow) and 200 / 80 = 2 (blue).
        assertEquals(Color.YELLOW, drawn(container).getPixel(120, 40));
        assertEquals(Color.BLUE, drawn(container).getPixel(200, 40));
    }

    @Test
    public void swapsTheTwoFacesFlipsOneThenEditorAndFinish() throws Exception {
        SelectFacesActivity select = selectFaces();
        markFaces(select, 80, 240);
        select.findViewById(R.id.next).performClick();
        SwapFacesActivity swap = TestSupport.startNext(select);
        // Both markers become faces, and with only two the shuffle button and its label are
        // hidden.
        assertEquals(2, FaceSwap.getInstance().allFaces.size());
        assertEquals(View.GONE, swap.findViewById(R.id.shuffle).getVisibility());
        assertEquals(View.GONE, swap.findViewById(R.id.shuffleWord).getVisibility());
        SwapFaceArea area = swap.findViewById(R.id.swapFaceArea);
        // the faces straddle the red|yellow and blue|green edges; each now shows at the other's place
        Bitmap b = drawn(area);
        // Eight px either side of each centre: left of 80 shows the blue from left of 240, right
        // of it the green, and the face at 240 shows red then yellow.
        assertEquals(Color.BLUE, b.getPixel(72, 160));
        assertEquals(Color.GREEN, b.getPixel(88, 160));
        assertEquals(Color.RED, b.getPixel(232, 160));
        assertEquals(Color.YELLOW, b.getPixel(248, 160));

        // Tapping the face at 80 selects it and flipX mirrors it, so in the image Next builds its
        // blue and green halves trade sides, while the other face still shows red at 232.
        TestSupport.tap(area, 80, 160);
        swap.findViewById(R.id.flipX).performClick();
        swap.findViewById(R.id.next).performClick();
        Bitmap swapped = FaceSwap.getInstance().finalImage;
        assertEquals(Color.GREEN, swapped.getPixel(72, 160));
        assertEquals(Color.BLUE, swapped.getPixel(88, 160));
        assertEquals(Color.RED, swapped.getPixel(232, 160));

        FaceSwapEditorActivity editor = TestSupport.startNext(swap);
        // The filter tool opens a dialog whose previews are built once it gets window focus and
        // pending work has run.
        TestSupport.tool(editor, TelmeLix.FILTER);
        Dialog filters = ShadowDialog.getLatestDialog();
        filters.onWindowFocusChanged(true);
        TestSupport.idle();
        RecyclerView grid = filters.findViewById(R.id.dialogGridView);
        Bitmap[] previews = new Bitmap[2];
        for (int i = 0; i < 2; i++) previews[i] = ((BitmapDrawable) ((ImageView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imgQueue)).getDrawable()).getBitmap();
        // Preview 0 is the unfiltered swap result; preview 1 is grey, its red equal to its blue
        // and above zero.
        assertTrue(previews[0].sameAs(swapped));
        int grey = previews[1].getPixel(232, 160);
        assertTrue(Color.red(grey) == Color.blue(grey) && Color.red(grey) > 0);
        // Cancel leaves the image unfiltered, so Finish hands on a 320 px bitmap whose pixels at
        // the four checked x match the swap result.
        filters.findViewById(R.id.cancelButton).performClick();
        editor.findViewById(R.id.buttonFinish).performClick();
        assertTrue(TestSupport.startNext(editor) instanceof FinishActivity);
        Bitmap finished = TelmeLix.finishBitmap;
        assertEquals(320, finished.getWidth());
        for (int x : new int[]{72, 88, 232, 248}) assertEquals(swapped.getPixel(x, 160), finished.getPixel(x, 160));
    }

    @Test
    public void aPhotoPathAddsAMarkerAndAFaceFillingAnImmutablePhotoIsCropped() throws Exception {
        SelectFacesActivity select = selectFaces();
        FaceArea area = select.findViewById(R.id.faceArea);
        // Adding the same photo path twice gives two separate markers, not one shared one.
        area.addImage(select.allPath[0], null);
        area.addImage(select.allPath[0], null);
        assertEquals(2, area.getNumOfImages());
        assertNotSame(area.getImage(0), area.getImage(1));
        // an immutable masked photo that the red face fills: its mask border is the whole bitmap
        int[] red = new int[20 * 20];
        java.util.Arrays.fill(red, Color.RED);
        // Bitmap.createBitmap from a pixel array gives an immutable bitmap; cropping face 0 out of
        // it keeps the full 20 px width and the red.
        Bitmap crop = area.cropOnlyFace2(Bitmap.createBitmap(red, 20, 20, Bitmap.Config.ARGB_8888), 0);
        assertEquals(20, crop.getWidth());
        assertEquals(Color.RED, crop.getPixel(10, 10));
    }

    @Test
    public void aMoveRejectedAtTheMarginLeavesTheFaceWhereItShowsForTheCropAndTheFlip() throws Exception {
        SelectFacesActivity select = selectFaces();
        FaceArea area = markFaces(select, 80, 240);
        FaceArea.Img a = area.getImage(0);
        // A drag to x 700, outside the 320 px area, is refused: the face stays at 80, and the swap
        // screen's crop is taken from there.
        TestSupport.drag(area, false, 80, 160, 700, 160);
        assertEquals(80, a.getCenterX(), 0.01);
        select.findViewById(R.id.next).performClick();
        SwapFacesActivity swap = TestSupport.startNext(select);
        assertEquals(2, FaceSwap.getInstance().allFaces.size());
        SwapFaceArea swapArea = swap.findViewById(R.id.swapFaceArea);
        // the face cut at 80 (red|yellow) shows at the other face's place
        assertEquals(Color.RED, drawn(swapArea).getPixel(232, 160));
        // The same refused drag on the swap screen, followed by a flip, still leaves the selected
        // face centred at 80.
        TestSupport.drag(swapArea, false, 80, 160, 700, 160);
        swap.findViewById(R.id.flipX).performClick();
        assertEquals(80, swapArea.getSelectedImage().getCenterX(), 0.01);
    }

    @Test
    public void swapScreenAddsAFaceFromAPathAndCropsAFaceAtTheRightEdge() throws Exception {
        SelectFacesActivity select = selectFaces();
        SwapFaceArea area = swapScreen(select, 80, 240).findViewById(R.id.swapFaceArea);
        // Moving the second face to 300 is allowed, so its crop square reaches past the right edge
        // of an area-sized photo.
        TestSupport.drag(area, false, 240, 160, 300, 160);
        SwapFaceArea.Img edge = area.getSelectedImage();
        assertEquals(300, edge.getCenterX(), 0.01);
        Bitmap photo = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Bitmap crop = area.cropOnlyFace(photo, area.images.indexOf(edge));
        // the square around the face is cut at the photo's right edge
        assertTrue(crop.getWidth() < crop.getHeight());
        // A path added on the swap screen also adds a face there.
        area.addImage(select.allPath[0], null);
        assertEquals(3, area.getNumOfImages());
    }

    @Test
    public void shufflesThreeFacesSoNoneStaysAtItsPlace() throws Exception {
        SelectFacesActivity select = selectFaces();
        // Centres in bands 40 / 80 = 0 (red), 200 / 80 = 2 (blue) and 280 / 80 = 3 (green).
        int[] xs = {40, 200, 280};
        markFaces(select, xs[0], xs[1], xs[2]);
        select.findViewById(R.id.next).performClick();
        SwapFacesActivity swap = TestSupport.startNext(select);
        SwapFaceArea area = swap.findViewById(R.id.swapFaceArea);
        assertEquals(3, area.getNumOfImages());
        // Round 0 checks the first placement; round 1 checks the one after a shuffle.
        for (int round = 0; round < 2; round++) {
            Bitmap b = drawn(area);
            int shown = 0;
            for (int x : xs) {
                // Each place must show another face's colour; each colour seen sets its own bit,
                // so shown is 7 only when red, blue and green all appear across the three places.
                int own = STRIPES[x / 80], c = b.getPixel(x, 160);
                assertNotEquals(own, c);
                shown |= 1 << java.util.Arrays.asList(Color.RED, Color.BLUE, Color.GREEN).indexOf(c);
            }
            assertEquals(7, shown);
            swap.findViewById(R.id.shuffle).performClick();
        }
    }
}
