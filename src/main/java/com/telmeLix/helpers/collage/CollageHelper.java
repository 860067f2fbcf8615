package com.telmeLix.helpers.collage;

/** The collage mask being split into cells: its size, pixels and the pixels already given to a cell. */
public class CollageHelper {
	public static int maskWidth, maskHeight;
	public static int[] pixels;
	/**
	 * Indexed like pixels. A pixel marked true is never given to another cell.
	 */
	public static boolean[] pixelsChecked;
}
