/*
 * Builds a frame or texture overlay for a view of a given size by loading PNG pieces from a
 * resource directory and stacking them into frameBitmap. setSize has to come first: it creates the
 * target bitmap, picks a direction from the aspect ratio and a scale from the 640-pixel reference.
 * setCategory chooses the directory and file prefix and setPosition the two-digit index, both
 * before loadFrameBitmaps. loadFrameBitmaps reads the centre piece plus the two side pieces for
 * the direction, then drawFrame lays the three end to end along the long axis. Callers read the
 * result with getFrameBitmap and free the bitmaps with recycleAll.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.base.common.helper2.Logger;
import com.brinelin.imageeditlibrary.editimage.resources.ShapeResources;

import java.io.File;

public class FrameHelper {

    Direction direction = Direction.None;
    public Bitmap centerBitmap;
    public Bitmap topBitmap;
    public Bitmap bottomBitmap;
    public Bitmap leftBitmap;
    public Bitmap rightBitmap;
    /**
     * Static, so every instance shares them; each constructor call reassigns them.
     */
    public static String framePath;
    public static String texturePath;
    private String filePrefix = "shape_frame_";
    /**
     * Reference edge of the centre piece; the scale maps it onto the view's short side.
     */
    private final int targetWidth = 640;
    private final int targetHeight = 640;
    private String position;
    private int width, height;  //view的宽、高
    private float scale;//缩放的比例值
    /**
     * Distance along the long axis from the view edge to where the centre piece starts, so the
     * centre piece sits in the middle.
     */
    private float offset;  // 目标bitmap向上的的偏移值
    private Canvas frameCanvas;     //绘制边框使用的画布
    private Bitmap frameBitmap;//添加了边框的效果图
    private Paint framePaint;
    private Matrix frameMatrix;
    /**
     * Takes the value framePath holds when the object is created, before the constructor reassigns
     * it; setCategory sets it again.
     */
    private String currentDir = framePath;

    public FrameHelper(FrameView FrameView) {
        Context context = FrameView.getContext().getApplicationContext();
        framePath = ShapeResources.getFramePath(context);
        texturePath = ShapeResources.getTexturePath(context);
    }

    public FrameHelper(FrameView frameView, int width, int height) {
        this(frameView);
        setSize(width, height);
    }

    /**
     * recycle the bitmap object
     */
    private void recycleBitmap(Bitmap b) {
        try {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        } catch (Exception e) {
        }
    }

    // 初始化Canvas和Paint
    private void initFrameCanvas() {
        // On OutOfMemoryError the canvas, paint and matrix may stay unset, and drawFrame then
        // returns at its frameBitmap check.
        try {
            frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas(frameBitmap);

            framePaint = new Paint();
            framePaint.setAntiAlias(true);
            framePaint.setFilterBitmap(true);
            framePaint.setDither(true);

            frameMatrix = new Matrix();
        } catch (OutOfMemoryError e) {
        }
    }

    public enum Direction {
        None,       //Direction.None = 0
        Horizontal, //Direction.Horizontal = 1
        Vertical    //Direction.Vertical = 2
    }

    //计算边框分布方向
    private void computeDirection() {
        if (width <= 0 || height <= 0) {
            direction = Direction.None;
        } else {
            // A square view counts as Vertical, with offset 0.
            if (width <= height) {
                direction = Direction.Vertical;
                // E.g. 720 by 1280 gives an offset of 280, and computeScaleFactor then gives 720 /
                // 640 = 1.125.
                offset = Math.round((height - width) * .5f);
            } else if (height < width) {
                direction = Direction.Horizontal;
                offset = Math.round((width - height) * .5f);
            }
        }
        Logger.log("FrameHelper", "computeDirection():  mDirection = " + direction);
    }

    //计算边框相对于目标bitmap的缩放因子
    private void computeScaleFactor() {
        // Uses the short side: a Vertical layout fits the width, a Horizontal one the height.
        if (direction == Direction.None) {
            scale = 0;
        } else if (direction == Direction.Vertical) {
            scale = (width * 1.0f) / targetWidth;
        } else if (direction == Direction.Horizontal) {
            scale = (height * 1.0f) / targetHeight;
        }
        Logger.log("FrameHelper", "computeScaleFactor():  mScale = " + scale);
    }

    //左边路径
    private String getLeftPath() {
        // Side pieces share the centre name with a suffix, e.g. shape_frame_03_left.png.
        return filePrefix + position + "_left.png";
    }

    //顶部路径
    private String getTopPath() {
        return filePrefix + position + "_top.png";
    }

    //右边路径
    private String getRightPath() {
        return filePrefix + position + "_right.png";
    }

    //底部路径
    private String getBottomPath() {
        return filePrefix + position + "_bottom.png";
    }

    //load边框图片集合
    public void loadFrameBitmaps() {
        // Only the two side pieces for the current direction are reloaded; pieces from the other
        // direction keep whatever they held before.
        centerBitmap = loadBitmap(getCenterPath());
        switch (direction) {
            case None:
                break;
            case Vertical:
                topBitmap = loadBitmap(getTopPath());
                bottomBitmap = loadBitmap(getBottomPath());
                break;
            case Horizontal:
                leftBitmap = loadBitmap(getLeftPath());
                rightBitmap = loadBitmap(getRightPath());
                break;
        }
        drawFrame();
    }

    public void setPosition(int position1) {
        // Indexes below 10 are zero-padded, e.g. 3 becomes "03" and 12 stays "12".
        position = position1 < 10 ? "0" + position1 : "" + position1;
        Logger.log("FrameHelper", "setPosition(): mPosition = " + position);
        Logger.log("FrameHelper", "makeFramePath():   " + getCenterPath());
        Logger.log("FrameHelper", "makeFramePathLeft():  " + getLeftPath());
        Logger.log("FrameHelper", "makeFramePathTop():  " + getTopPath());
        Logger.log("FrameHelper", "makeFramePathRight():  " + getRightPath());
        Logger.log("FrameHelper", "makeFramePathBottom():  " + getBottomPath());
    }

    //更新预览区域的大小
    public void setSize(int width1, int height1) {
        // Direction depends on the new size and the scale depends on the direction, so these three
        // calls must run in this order.
        width = width1;
        height = height1;
        initFrameCanvas();
        computeDirection();
        computeScaleFactor();
    }

    public void setCategory(String category) {
        Logger.log("FrameHelper", "category: " + category);
        // Any category other than the texture path falls back to frames.
        if (texturePath.equals(category)) {
            currentDir = texturePath;
            filePrefix = "shape_texture_";
        } else if (framePath.equals(category)) {
            currentDir = framePath;
            filePrefix = "shape_frame_";
        } else {//默认情况使用边框
            currentDir = framePath;
            filePrefix = "shape_frame_";
        }
    }

    /**
     * Returns null when the file is missing or cannot be decoded, and also on an exception or an
     * OutOfMemoryError.
     */
    public Bitmap loadBitmap(String path) {
        try {
            Logger.log("FrameHelper", "path: " + currentDir + File.separator + path);
            return BitmapFactory.decodeFile(currentDir + File.separator + path);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        return null;
    }

    //绘制边框
    public void drawFrame() {
        // The centre piece and the target are checked here; a missing side piece for the current
        // direction is checked in the switch below.
        if ((centerBitmap == null
                || centerBitmap.isRecycled()
                || frameBitmap == null
                || frameBitmap.isRecycled())) {
            Logger.log("FrameHelper", "drawBitmap(): 图片为null， 或者已经被回收~~~ ");
            return;
        }
        // The scale is applied first, so later translations are in view pixels and each step adds
        // the previous piece's scaled size.
        frameMatrix.reset();
        frameMatrix.postScale(scale, scale);
        switch (direction) {
            case Vertical:
                if (topBitmap == null || bottomBitmap == null) {
                    Logger.log("FrameHelper", "drawBitmap(): 图片为null， 或者已经被回收~~~ ");
                    return;
                }
                // The canvas is cleared only after both side pieces are confirmed; an early return
                // leaves the previous frame in place.
                frameCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // The top piece is drawn ending exactly at offset. With offset 280, scale 1.125
                // and a 100-pixel top, it starts at 167.5, the centre at 280, and a 640-pixel
                // centre puts the bottom at 1000.
                frameMatrix.postTranslate(0, offset - topBitmap.getHeight() * scale);
                frameCanvas.drawBitmap(topBitmap, frameMatrix, framePaint);   //上边部分

                frameMatrix.postTranslate(0, topBitmap.getHeight() * scale);
                frameCanvas.drawBitmap(centerBitmap, frameMatrix, framePaint);//中部

                frameMatrix.postTranslate(0, centerBitmap.getHeight() * scale);
                frameCanvas.drawBitmap(bottomBitmap, frameMatrix, framePaint);//下部
                break;
            case Horizontal:
                if (leftBitmap == null || rightBitmap == null) {
                    Logger.log("FrameHelper", "drawBitmap(): 图片为null， 或者已经被回收~~~ ");
                    return;
                }
                frameCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // Same as the vertical case along x: the left piece ends at offset, and the centre
                // and right piece follow.
                frameMatrix.postTranslate(offset - leftBitmap.getWidth() * scale, 0);
                frameCanvas.drawBitmap(leftBitmap, frameMatrix, framePaint);         //左部

                frameMatrix.postTranslate(leftBitmap.getWidth() * scale, 0);
                frameCanvas.drawBitmap(centerBitmap, frameMatrix, framePaint);       //中部

                frameMatrix.postTranslate(centerBitmap.getWidth() * scale, 0);
                frameCanvas.drawBitmap(rightBitmap, frameMatrix, framePaint);        //右部
                break;
            default:
                break;
        }
    }

    //得到当前边框中部路径
    public String getCenterPath() {
        // With frame prefix and index 3 this gives shape_frame_03.png.
        return filePrefix + position + ".png";
    }

    public Bitmap getFrameBitmap() {
        return frameBitmap;
    }

    /**
     * The fields keep pointing at the recycled bitmaps, so drawFrame returns early until they are
     * loaded again.
     */
    public void recycleAll() {
        recycleBitmap(centerBitmap);
        recycleBitmap(leftBitmap);
        recycleBitmap(topBitmap);
        recycleBitmap(rightBitmap);
        recycleBitmap(bottomBitmap);
        recycleBitmap(frameBitmap);
    }

}
