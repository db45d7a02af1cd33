/*
 * Declares the callbacks an editing panel offers: frame changes, item selection with position,
 * visibility and selection queries, closing, and switching between frame and texture lists.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import com.brinelin.imageeditlibrary.editimage.adapter.tag.StickerListAdapter.FrameItem;

public interface EditPanelListener {
	
	public void onFrameChanged(int frame);
public void onItemSelected(FrameItem frameItem, int position);
public boolean isVisible();

public boolean hasSelection();

public void onPanelClosed();
public void showFrames();
public void showTextures();

}
