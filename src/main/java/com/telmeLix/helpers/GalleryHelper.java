/*
 * Declares an empty helper class with no fields or methods.
 */
package com.telmeLix.helpers;

public class GalleryHelper {
}
