/*
 * Hosts sticker tags as child views, centres each new tag, and tracks which one is selected,
 * meaning it is the tag that draws a border and receives text, colour and font changes. Every tag
 * shares one TagTouchListener, which reports touch-down, move, click and delete back here to
 * raise, select or count tags. Touches on the container itself clear the selection, and
 * toggleEditTextFocus switches the external EditText between input and non-input through the
 * controller. setController and setEditText must be called before tags are added or clicked,
 * because those paths dereference mEditText and mController.
 */
package com.brinelin.imageeditlibrary.editimage.view.tag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.base.common.helper2.Logger;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;
import com.brinelin.imageeditlibrary.editimage.fragment.EditPanelListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签贴纸容器
 */
public class TagStickerView extends FrameLayout{

	private final static String TAG = "TagStickerView";

	private static int DEFAULT_STATE = 0;
	private static int STATE_SELECTED = 1;
	private static int STATE_DRAGGING = 2;
	private static int STATE_EDITING = 3;
	private static int STATE_DELETED = 4;
	/**
	 * Recorded on ACTION_DOWN; checkMoved measures drift from this point.
	 */
	private float mDownX;
	private float mDownY;
	/**
	 * Latches true once the finger passes the touch slop and is reset only on ACTION_UP, so one
	 * large move marks the whole gesture as a drag.
	 */
	private boolean mMoved;
	private int mState;
	private Paint mBorderPaint = new Paint();
	private Tag mCurrentTag;
	/**
	 * Set when a tag reports touch-down, so the container's next ACTION_DOWN returns handled;
	 * cleared when the gesture moves or a tap deselects.
	 */
	private boolean mDragged;
	
	private Context mContext;
	/**
	 * Tags added minus tags deleted or removed; selectTag and getTopTag use it as a child index
	 * bound, so it has to match getChildCount.
	 */
	private int mTagCount;
	/**
	 * Measured once from the first tag image (bounds plus 10dp each way) and reused to centre
	 * every later tag, even one with a different image.
	 */
	private int mTagWidth;
	private int mTagHeight;
	
	private EditPanelListener mController;
	private TagTouchListener mTouchListener;
	private int mTouchSlop;

	private EditText mEditText;
	/**
	 * True while the EditText holds focus for typing into the current tag; flipped by
	 * toggleEditTextFocus.
	 */
	private boolean mShowInputText=false;
	
	public TagStickerView(Context context){
		super(context);
		initView(context);
	}
	
	public TagStickerView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}
	
	public TagStickerView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(Context context){
		this.mContext = context;
		this.mState = DEFAULT_STATE;
		mBorderPaint.setColor(Color.RED);
		mBorderPaint.setAlpha(100);
		mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
	}
	
	public void hideCurrentTagBorder(){
		if (mCurrentTag!=null) {
			if (mCurrentTag.isNeedDrawBorder()) {
				mCurrentTag.setNeedDrawBorder(false);
			}
		}
	}
	
	/**
	 * Calls selectTag, which loops over mTagCount children, only after the count is raised and the
	 * view is added, so the new tag is inside that range; needs mEditText set.
	 */
	public void addTagFromResource(int resourceId){
		mTagCount++;
		if (mTagCount>0&&getVisibility() == View.GONE) {
			setVisibility(View.VISIBLE);
		}
		Tag tag = new Tag(getContext());
		if (mTouchListener==null) {
			mTouchListener = new TagTouchListener();
		}
		tag.setOnTagTouchListener(mTouchListener);
		if (mTagWidth==0||mTagHeight==0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only decode reads the image size without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), resourceId, options);
			mTagWidth  = options.outWidth;
			mTagHeight = options.outHeight;
			mTagWidth +=DimenUtil.dpToPx(mContext, 10.0F);
			mTagHeight+=DimenUtil.dpToPx(mContext, 10.0F);
			Logger.log(TAG, "mTagWidth: "+mTagWidth+"; mTagHeight: "+mTagHeight);
		}
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Halving by shift centres the tag, e.g. container 1080x1920 with a 330x130 tag gives
		// margins 375 and 895; a tag larger than the container gets a negative margin.
		params.leftMargin = (getWidth()-mTagWidth)>>1;
		params.topMargin  = (getHeight()-mTagHeight)>>1;
		tag.setLayoutParams(params);
		addView(tag);
		selectTag(tag);
		tag.textView.setBackgroundResource(resourceId);
		tag.textView.setHint(R.string.input_hint);
		mEditText.setText("");
	}

	/**
	 * Same steps as addTagFromResource, but the background is a nine-patch built from an image
	 * file.
	 */
	public void addTagFromFile(String path){
		mTagCount++;
		if (mTagCount>0&&getVisibility() == View.GONE) {
			setVisibility(View.VISIBLE);
		}
		Tag tag = new Tag(getContext());
		if (mTouchListener==null) {
			mTouchListener = new TagTouchListener();
		}
		tag.setOnTagTouchListener(mTouchListener);
		if (mTagWidth==0||mTagHeight==0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			mTagWidth  = options.outWidth;
			mTagHeight = options.outHeight;
			mTagWidth +=DimenUtil.dpToPx(mContext, 10.0F);
			mTagHeight+=DimenUtil.dpToPx(mContext, 10.0F);
			Logger.log(TAG, "mTagWidth: "+mTagWidth+"; mTagHeight: "+mTagHeight);
		}
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = (getWidth()-mTagWidth)>>1;
		params.topMargin  = (getHeight()-mTagHeight)>>1;
		tag.setLayoutParams(params);
		addView(tag);
		selectTag(tag);
		// A full decode is needed here because the nine-patch chunk is carried by the decoded
		// bitmap; NinePatchChunk.parse turns that chunk into the padding rectangle.
		Bitmap ninInnerBitmap = BitmapFactory.decodeFile(path);
		
        byte[] c = ninInnerBitmap.getNinePatchChunk();
        NinePatchDrawable patchy = new NinePatchDrawable(getResources(), ninInnerBitmap,
        		c, NinePatchChunk.parse(c).padding, null);
		tag.textView.setBackground(patchy);
		tag.textView.setHint(R.string.input_hint);

		mEditText.setText("");
	}
	
	public void clearSelection(){
		hideCurrentTagBorder();
		mCurrentTag = null;
		if (mShowInputText) {
			toggleEditTextFocus();
		}
	}
	
	/**
	 * Marks every current child as kept, so a later removeUnkeptTags removes only tags added after
	 * this call; every child is cast to Tag.
	 */
	public void keepAllTags(){
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			Tag tag = (Tag)getChildAt(i);
			tag.kept = true;
		}
	}
	
	public void removeUnkeptTags(){
		// Tags are collected first and removed afterwards, since removing during the index loop
		// would shift later children and skip some.
		List<Tag> unkeptList = new ArrayList<Tag>();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			Tag tag = (Tag)getChildAt(i);
			if (!tag.kept) {
				unkeptList.add(tag);
			}
		}
		count = unkeptList.size();
		for (int i = 0; i < count; i++) {
			Tag tag = unkeptList.get(i);
			removeView(tag);
		}
		//修正mTagCount为保留之后的数量
		mTagCount-=count;
	}
	
	private class TagTouchListener implements Tag.TagListener{
		
		@Override
		public void onTouchDown(Tag tag, float x, float y) {
			mDragged = true;
			// Moves the touched tag to the end of the child list so it draws above the rest.
			raiseTagToTop(tag);
		}

		@Override
		public void onMove(Tag tag, float x, float y) {
			selectTag(tag);
		}

		@Override
		public void onTagClick(final Tag tag) {
			// When the controller has a selection, the add-tag panel is requested first and the
			// selection work waits 150 ms; otherwise it runs on the next post with no delay.
			long delay = 0;
			Logger.log(TAG, "mCurrentTag: "+mCurrentTag);
			if (mController.hasSelection()) {
				delay = 150;
				showAddTagFragment();
			}
			final long savedDelay = delay;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					//切换到不同的tag
					if (mCurrentTag!=tag) {
						hideCurrentTagBorder();
						mCurrentTag = tag;
						Logger.log(TAG, "tag_text: "+tag.getText());
					}
					mController.showFrames();
					// A tag without a border is being selected for the first time, so it only gets
					// a border; clicking a tag that already has one toggles text input instead.
					if (!mCurrentTag.isNeedDrawBorder()) {
						Logger.log(TAG, "\u521d\u6b21\u9009\u4e2d\u6807\u7b7e\uff0c\u7ed8\u5236\u8fb9\u754c");
						mCurrentTag.setNeedDrawBorder(true);
						// Input opens on first selection only when the panel had to be shown
						// (delay above zero) and input is not already open.
						if (savedDelay>0&&!mShowInputText) {
							toggleEditTextFocus();
						}
					}else{
						Logger.log(TAG, "\u70b9\u51fb\u4e86\u5df2\u88ab\u9009\u4e2d\u7684\u6807\u7b7e\uff0c\u5207\u6362\u9009\u56fe\u6216\u8f93\u5165");
						toggleEditTextFocus();
					}
					boolean selected = mShowInputText;
				}
			}, delay);
		}
		
		@Override
		public void onDelete(Tag tag) {
			// Hides the container when the last tag goes, and leaves input mode so the EditText is
			// not left focused.
			mTagCount--;
			if (mTagCount==0) {
				setVisibility(View.GONE);
			}
			if (mShowInputText) {
				toggleEditTextFocus();
			}
		}

		@Override
		public void onRotate(Tag tag, float x, double angle) {
			
		}
	}
	
	/**
	 * 选中标签
	 */
	private void selectTag(Tag currentTag){
		// Clears the border on every other tag among the first mTagCount children; the null check
		// covers a count larger than the child list.
		for (int i = 0; i < mTagCount; i++) {
			Tag tag = (Tag)getChildAt(i);
			if (tag!=currentTag&&tag!=null) {
				if (tag.isNeedDrawBorder()) {
					tag.setNeedDrawBorder(false);
				}
			}
		}
		this.mCurrentTag = currentTag;
		if (mCurrentTag==null) return;
		if (!mCurrentTag.isNeedDrawBorder()) {
			mCurrentTag.setNeedDrawBorder(true);
		}
	}
	
	/**
	 * 检查是否已移动
	 */
	private boolean checkMoved(float x, float y) {
		// e.g. slop 24 with down x 100: a move to x 130 differs by 30, which exceeds 24, so the
		// gesture counts as moved.
		if (Math.abs(x - mDownX) > mTouchSlop||
			Math.abs(y - mDownY) > mTouchSlop) {
			mMoved = true;
		}
		return mMoved;
	}
	
	/**
	 * 将焦点标签提高至顶层
	 */
	private void raiseTagToTop(Tag tag){
		Tag lastTag = (Tag)getChildAt(getChildCount()-1);
		if (lastTag!=tag) {
			removeView(tag);
			addView(tag);
			// Sets the rotation to its current value after the tag is re-added.
			tag.setRotation(tag.getRotation());
		}
	}
	
	/**
	 * 显示添加标签Fragment
	 */
	private void showAddTagFragment(){
		// A local broadcast reaches only receivers registered in this app's process.
		Intent addTagIntent = new Intent("receiver_show_addtagfragment");
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
				addTagIntent);
	}

	private void setSelectTag(Tag tag) {
		if (tag==null) return;
		this.mCurrentTag = tag;
	}
	
	/**
	 * 释放视图，释放内存
	 */
	public void release(){
		// Drops references and clears each tag's children, then removes the tags; mTagCount is
		// left unchanged.
		this.mContext = null;
		this.mBorderPaint = null;
		this.mEditText = null;
		this.mController = null;
		this.mCurrentTag =  null;
		int count = getChildCount();
		if (count>0) {
			for (int i = 0; i < count; i++) {
				Tag tag = (Tag)getChildAt(i);
				if (tag!=null) {
					tag.removeAllViews();
				}
				
			}
		}
		removeAllViews();
	}

	/**
	 * 设置标签数量
	 */
	public void setTagCount(int count) {
		this.mTagCount = count;
		// Clamps negative counts to zero.
		if (mTagCount<0) mTagCount = 0;
	}
	
	/**
	 * 获取标签色彩
	 * 
	 * 如果为空，返回透明
	 */
	public int getTagColor() {
		if (mCurrentTag==null) return Color.TRANSPARENT;
		return mCurrentTag.getTextColor();
	}
	
	/**
	 * 获取标签文本
	 * 
	 * 如果为空，返回null
	 */
	public String getTagText() {
		if (mCurrentTag==null) return null;
		return mCurrentTag.getText();
	}
	
	/**
	 * 设置标签字体
	 */
	public void setTagFont(String typeface) {
		if (mCurrentTag==null) return;
		mCurrentTag.setFont(typeface);
	}
	
	/**
	 * 设置标签文本
	 */
	public void setTagText(String text){
		if (mCurrentTag==null) return;
		mCurrentTag.setText(text);
	}
	
	/**
	 * 设置标签色彩
	 */
	public void setTagTextColor(int color){
		if (mCurrentTag==null) return;
		mCurrentTag.setColor(color);
	}

	public void setTextTypeface(String typeface){
		if (mCurrentTag==null) return;
		mCurrentTag.setTypeface(typeface);
	}

	public Tag getCurrentTag() {
		return this.mCurrentTag;
	}

	public void setController(EditPanelListener controller) {
		this.mController = controller;
	}
	
	public void setEditText(EditText editText){
		this.mEditText = editText;
	}
	
	/**
	 * 切换编辑文本焦点
	 */
	private void toggleEditTextFocus(){
		// Does nothing while the controller reports it is not visible, so mShowInputText stays
		// unchanged.
		if (!mController.isVisible()) {
			Logger.log(TAG, "switchSelectTagBetweenEditText(): AddTagFragment\u5f53\u524d\u4e0d\u53ef\u89c1\uff0c \u4e0d\u5207\u6362");
			return;
		}
		mController.showTextures();
		// Opening requests focus on the EditText; closing tells the controller the panel closed
		// and clears focus.
		if (!mShowInputText) {
			mShowInputText = true;
			mEditText.requestFocus();
		}else{
			mShowInputText = false;
			mController.onPanelClosed();
			mEditText.clearFocus();
		}
	}
	
	/**
	 * 重置标签选择
	 */
	public void resetTagSelection(){
		hideCurrentTagBorder();
		updateEmptyTagHints();
	}
	
	/**
	 * 更新空白标签提示
	 */
	public void updateEmptyTagHints(){
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			Tag tag = (Tag)getChildAt(i);
			// Empty tags lose their hint text, so a deselected blank tag shows nothing.
			if (tag!=null&&TextUtils.isEmpty(tag.getText())) {
				tag.textView.setHint("");
			}
		}
	}

	public void setShowInputText(boolean showInputText) {
		mShowInputText = showInputText;
	}

	public boolean isShowInputText() {
		return mShowInputText;
	}
	
	/**
	 * 设置选择标签
	 */
	public void setCurrentTag(Tag currentTag) {
		if (currentTag==null) return;
		this.mCurrentTag = currentTag;
	}

	public Tag getTopTag() {
		// raiseTagToTop keeps the last touched tag at the end, so this is normally that tag; with
		// mTagCount 0 the index is -1 and getChildAt returns null.
		int index = mTagCount-1;
		return (Tag)getChildAt(index);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Logger.log(TAG, "on draw!!!~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ ");
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean touchHandled = super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();  
        // Stops scrolling parents from intercepting the rest of this gesture.
        getParent().requestDisallowInterceptTouchEvent(true); 
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Logger.log(TAG, "ACTION_DOWN");
			mDownX = x;
			mDownY = y;
			// A tag just reported touch-down, so the container claims the gesture to keep
			// receiving its events.
			if (mDragged) touchHandled = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once past the slop, the selection is dropped and the gesture is no longer reported
			// as handled.
			if (mMoved||checkMoved(x, y)) {
				Logger.log(TAG, "ACTION_MOVE");
				hideCurrentTagBorder();
				mCurrentTag = null;
				mDragged = false;
                touchHandled = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			Logger.log(TAG, "ACTION_UP");
			// A tap without movement on the background deselects the tag, closes the panel and
			// leaves input mode.
			if (!mMoved&&mCurrentTag!=null) {
				hideCurrentTagBorder();
				mCurrentTag = null;
				Logger.log(TAG, "\u6ca1\u6709\u9009\u4e2d\u6807\u7b7e\uff0c\u53d6\u6d88\u8fb9\u754c\u7ed8\u5236");
				mController.onPanelClosed();
				if (mShowInputText) {
					toggleEditTextFocus();
				}
				mDragged = false;
				touchHandled = true;
			}
			// Resets the latch so the next gesture starts unmoved.
			mMoved = false;
            break;
		}
		return touchHandled;
	}
}
