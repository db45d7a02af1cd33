/*
 * Holds a panel of color swatches with the first swatch selected at construction. Given a color,
 * it selects the first swatch whose hex entry parses to that color.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.graphics.Color;

public class ColorPanelAdapter extends ColorAdapter {
	
	public ColorPanelAdapter(Context context,ColorSelectListener colorSelectListener){
		super(context, colorSelectListener);
		selectedPosition = 0;
	}

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }
    
    @Override
    public void selectByColor(int color) {
		// Entries are stored without a leading '#'. A color that matches no entry clears the
		// selection to -1.
		for(int i = 0;i < colors.length;i++){
			int colorOfPosition = Color.parseColor("#" + colors[i]);
			if(color == colorOfPosition){
				setSelectedPosition(i);
				return;
			}
		}
		setSelectedPosition(-1);
	}
}
