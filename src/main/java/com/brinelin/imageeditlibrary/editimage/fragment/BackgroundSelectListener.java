/*
 * The two callbacks of the background lists: one for image entries, which carry a file path, and
 * one for plain colours, which carry a hex string.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

/** A background chosen in one of the background lists (position 0 = none). */
public interface BackgroundSelectListener {

    void onItemSelected(int position, String filePath);

    /** colorCode: hex without '#'. */
    void onColorSelected(int position, String colorCode);
}
