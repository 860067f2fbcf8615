// Stand-in for the com.gallery photo-picker library: the pick modes.
package com.gallery;

public class PickConfig {
    public static int MODE_SINGLE_PICK = 1;
    public static int MODE_MULTIP_PICK = 2;
}
