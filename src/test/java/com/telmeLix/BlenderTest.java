/*
 * Robolectric tests of the blender editor, which blends two photos through a shaped mask on a 320
 * px square. openBlender seeds a red and a green photo, opens the editor and taps the tutorial
 * overlay away. Each assertion renders the picture through finish and reads colours. The tests
 * cover choosing the mask by stepping or by dialog, moving and scaling the mask, swapping and
 * filtering the photos, and saving the mask choice.
 */
package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlenderTest {

    /** Home tile 2 -> gallery (red picked first, then green) -> blender editor, tutorial tapped away. */
    private static BlenderEditorActivity openBlender() throws Exception {
        // The red photo is picked first and shows where the mask keeps the first image. The green
        // one shows through the mask.
        TestSupport.setUpPhotos(256, Color.RED, Color.GREEN);
        BlenderEditorActivity blender = TestSupport.fromHome(1, 1, 0);
        blender.findViewById(R.id.tutorial).performClick();
        return blender;
    }

    /** The finished picture's colour at (x, y) (the blender is 320 px square). */
    private static int finishedAt(BlenderEditorActivity blender, int x, int y) {
        return TestSupport.finish(blender).getPixel(x, y);
    }

    @Test
    public void secondPhotoShowsThroughTheChosenMaskWhichMovesAndScales() throws Exception {
        BlenderEditorActivity blender = openBlender();
        // The first mask splits the square into left and right halves.
        assertEquals(Color.RED, finishedAt(blender, 80, 160));
        assertEquals(Color.GREEN, finishedAt(blender, 240, 160));

        TestSupport.tool(blender, TelmeLix.BLENDER_NEXT);
        // Next steps to the second mask, which splits top and bottom instead.
        assertEquals("blender_2", TelmeLix.CURRENT_BLENDER);
        assertEquals(Color.RED, finishedAt(blender, 160, 80));
        assertEquals(Color.GREEN, finishedAt(blender, 160, 240));
        TestSupport.tool(blender, TelmeLix.BLENDER_PREVIOUS);
        // Two steps back from blender_2 wrap around to blender_20, the last mask.
        TestSupport.tool(blender, TelmeLix.BLENDER_PREVIOUS);
        assertEquals("blender_20", TelmeLix.CURRENT_BLENDER);

        TestSupport.tool(blender, TelmeLix.BLENDER_CHOSE);
        // Dialog cells count from zero, so cell 17 selects blender_18.
        TestSupport.tapDialogCell(blender.dialog, 17);
        assertEquals("blender_18", TelmeLix.CURRENT_BLENDER);
        assertEquals(Color.GREEN, finishedAt(blender, 160, 160));
        assertEquals(Color.RED, finishedAt(blender, 40, 160));

        View mask = blender.findViewById(R.id.mask);
        // Dragging the mask 60 px right moves the green region with it. Green reaches x=290, and
        // x=115 falls back to red.
        TestSupport.drag(mask, true, 160, 160, 220, 160);
        assertEquals(Color.GREEN, finishedAt(blender, 290, 160));
        assertEquals(Color.RED, finishedAt(blender, 115, 160));
        // The pinch enlarges the mask until green covers x=115 again.
        TestSupport.pinch(mask, true, 160, 160, 180, 310);
        assertEquals(Color.GREEN, finishedAt(blender, 115, 160));

        // Changing the aspect ratio saves the current mask name under "Blenderkey".
        blender.setAspectRation("4:3");
        assertEquals("blender_18", PreferencesManager.getInstance(blender).getStringValue("Blenderkey", ""));
    }

    @Test
    public void photosSwapMoveTakeAFilterAndFinish() throws Exception {
        BlenderEditorActivity blender = openBlender();
        // Option 2 switches the toolbar to the photo tools.
        blender.findViewById(R.id.blenderOption2).performClick();
        TestSupport.tool(blender, TelmeLix.BLENDER_CHANGE_IMAGES);
        // After the swap, green is on the left and red on the right.
        assertEquals(Color.GREEN, finishedAt(blender, 80, 160));
        assertEquals(Color.RED, finishedAt(blender, 240, 160));

        TestSupport.tool(blender, TelmeLix.FILTER);
        TestSupport.tapDialogCell(blender.dialog, 1);
        assertEquals(1, BlenderEditorActivity.filterPositionFirst);
        // The grey check allows any grey that is clearly not dark, since the exact value is not
        // fixed.
        int grey = finishedAt(blender, 80, 160);
        assertEquals(Color.red(grey), Color.blue(grey));
        assertTrue(Color.green(grey) > 150);

        // Moving the first photo 40 px right uncovers the left edge, which becomes transparent.
        // x=80 still shows the same grey.
        TestSupport.drag(blender.blender1, true, 160, 160, 200, 160);
        assertEquals(0, Color.alpha(finishedAt(blender, 20, 160)));
        assertEquals(grey, finishedAt(blender, 80, 160));
        assertEquals(FinishActivity.class.getName(), shadowOf(blender).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void horizontalStripesReachTheBottomOfATallPictureWhenMovedUp() throws Exception {
        BlenderEditorActivity blender = openBlender();
        TestSupport.tool(blender, TelmeLix.BLENDER_CHOSE);
        // Mask 11 (cell 10) has horizontal stripes.
        TestSupport.tapDialogCell(blender.dialog, 10);
        blender.setAspectRation("9:16");
        // The aspect change has to be laid out first, so the drag works on the tall 9:16 square.
        TestSupport.idle();
        // The mask is dragged 350 px up, which brings stripes from the lower part into view.
        TestSupport.drag(blender.findViewById(R.id.mask), true, 20, 360, 20, 10);
        Bitmap done = TestSupport.finish(blender);
        // Fewer than all green is expected because stripes alternate. More than 50 of 200 rows
        // means the stripes now reach this band.
        int green = 0;
        for (int y = 100; y < 300; y++)
            if (done.getPixel(100, y) == Color.GREEN) green++;
        assertTrue(green > 50);
    }
}
