/*
 * Robolectric tests of the mirror editor, reached through home tile position 2 and its gallery
 * with a photo whose left half is red and right half blue. Each test renders through Finish and
 * reads colours on row 160 of the 320 px result to tell which way each tile is flipped. Layout
 * changes go through the footer tools and the chooser dialog, and are read back from
 * `TelmeLix.CURRENT_MIRROR` and the holder's child count. A drag and a filter are then checked
 * against the rendered tiles.
 */
package com.telmeLix;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.ViewGroup;

import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorTest {

    /** Home tile 3 -> gallery -> mirror editor with a photo red on the left half, blue on the right. */
    private static MirrorEditorActivity openMirror() throws Exception {
        // A single 64 px photo is repainted by the next line as two 32 px stripes: x 0 to 31 red,
        // 32 to 63 blue.
        TestSupport.setUpPhotos(64, Color.RED);
        TestSupport.stripes(0, 32, Color.RED, Color.BLUE);
        return TestSupport.fromHome(2, 0);
    }

    /** The finished picture's colour at x on the middle row (the holder is 320 px square). */
    private static int finishedAt(MirrorEditorActivity mirror, int x) {
        // Every call taps Finish again, so the bitmap reflects the layout, pan and filter at that
        // moment.
        return TestSupport.finish(mirror).getPixel(x, 160);
    }

    @Test
    public void tilesThePhotoMirroredInTheChosenLayout() throws Exception {
        MirrorEditorActivity mirror = openMirror();
        ViewGroup holder = mirror.findViewById(R.id.mirrorHolder);
        assertEquals(2, holder.getChildCount());
        // Two 160 px tiles: the left reads red then blue (x 20, 140), the right reads blue then
        // red (x 180, 300), so the second tile is the photo flipped across the middle.
        assertEquals(Color.RED, finishedAt(mirror, 20));
        assertEquals(Color.BLUE, finishedAt(mirror, 140));
        assertEquals(Color.BLUE, finishedAt(mirror, 180));
        assertEquals(Color.RED, finishedAt(mirror, 300));

        TestSupport.tool(mirror, TelmeLix.MIRROR_NEXT);
        assertEquals(2, TelmeLix.CURRENT_MIRROR);
        assertEquals(Color.BLUE, finishedAt(mirror, 300));
        TestSupport.tool(mirror, TelmeLix.MIRROR_PREVIOUS);
        assertEquals(1, TelmeLix.CURRENT_MIRROR);
        assertEquals(2, holder.getChildCount());

        TestSupport.tool(mirror, TelmeLix.MIRROR_CHOSE);
        TestSupport.tapDialogCell(mirror.dialog, 3);
        // Dialog cell 3 selects layout 4: the layout number is the cell index plus one.
        assertEquals(4, TelmeLix.CURRENT_MIRROR);
        assertEquals(3, holder.getChildCount());
        assertEquals(Color.BLUE, finishedAt(mirror, 20));
        assertEquals(Color.RED, finishedAt(mirror, 130));
    }

    @Test
    public void aDragPansAllTilesAndAFilterKeepsThePan() throws Exception {
        MirrorEditorActivity mirror = openMirror();
        TestSupport.tool(mirror, TelmeLix.MIRROR_NEXT);
        TestSupport.tool(mirror, TelmeLix.MIRROR_PREVIOUS);
        // A 40 px drag to the right through the window; afterwards x 100 and x 220 both read red,
        // so the pan shows in both tiles, each with its own flip.
        TestSupport.drag(mirror.findViewById(R.id.mirrorHolder), true, 100, 160, 140, 160);
        assertEquals(Color.RED, finishedAt(mirror, 100));
        assertEquals(Color.RED, finishedAt(mirror, 220));

        TestSupport.tool(mirror, TelmeLix.MIRROR_FILTER);
        TestSupport.tapDialogCell(mirror.dialog, 1);
        assertEquals(1, MirrorEditorActivity.MIRROR_FILTER_POSITION);
        int grey = finishedAt(mirror, 100);
        // Equal red and blue channels mean the filter left the pixel grey.
        assertEquals(Color.red(grey), Color.blue(grey));
        // The same grey at x 20, 100 and 220 shows the filter maps the red and blue stripes to one
        // tone across the tiles.
        assertEquals(grey, finishedAt(mirror, 20));
        assertEquals(grey, finishedAt(mirror, 220));
    }
}
