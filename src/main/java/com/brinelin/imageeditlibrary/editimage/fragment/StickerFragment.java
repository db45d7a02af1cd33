/*
 * Lets the user lay bitmap stickers over the main image and then bake them into it. setupViews
 * borrows the overlay, panel and list views from the host activity, connects a horizontal type
 * list and a sticker list to two adapters, and then picks the first sticker group to show. That
 * group comes from the first set one-shot preference flag, which is cleared once read, or
 * otherwise from the asset group. addSticker decodes a chosen path through loadBitmap and pushes
 * it onto the overlay. applyStickers hands the main bitmap to an ApplyStickersTask, whose
 * drawContent draws each overlay item, and onRendered then swaps in the result and calls
 * resetStickers. setActivity and onCreateView must run before setupViews, because setupViews reads
 * both the activity fields and rootView.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.base.common.helper2.PackageChecker;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerAdapter2;
import com.brinelin.imageeditlibrary.editimage.task.AsyncSaveTask;
import com.brinelin.imageeditlibrary.editimage.view.StickerItem;
import com.brinelin.imageeditlibrary.editimage.view.StickerView;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class StickerFragment extends EditBaseFragment {
	public static final String FRAGMENT_TAG = "com.brinelin.imageeditlibrary.editimage.fragment.o";

	private View rootView;

	private StickerView stickerView;// 贴图View
	private View closeButton;// 关闭贴图面板
	private LinearLayout stickerContainer;// 贴图主面板
	private RecyclerView stickerList;// 贴图列表

	private EditImageActivity editImageActivity;
	private ApplyStickersTask applyTask;// 应用贴图任务

	private StickerAdapter stickerAdapter;
	private StickerAdapter2 stickerTypeAdapter;

	private RecyclerView stickerTypeList;// 贴图类型列表
	private LinearLayoutManager stickerTypeLayoutManager;
	private LinearLayoutManager stickerLayoutManager;
	private PaintFlagsDrawFilter drawFilter;
	private Paint paint;
	/**
	 * Decode settings, built in setupViews, are used only for asset decodes; decodes from a file
	 * path use the default settings.
	 */
	private BitmapFactory.Options decodeOptions;
	/**
	 * Holds the most recently decoded sticker; resetStickers recycles it and sets it back to null.
	 */
	private Bitmap stickerBitmap;
	private AssetManager assetManager;
	private InputStream inputStream;

	public static StickerFragment newInstance() {
		StickerFragment fragment = new StickerFragment();
		return fragment;
	}

	/**
	 * Picks the source from the adapter: an asset-relative path is opened through the AssetManager
	 * and decoded with decodeOptions, while any other path is decoded as a file. Any exception is
	 * caught and ignored, and the method then returns whatever stickerBitmap holds. It needs
	 * stickerAdapter, which is created in setupViews.
	 */
	private Bitmap loadBitmap(String file) {
		try {
			if (stickerAdapter.isFromAssets()) {
				assetManager = getResources().getAssets();
				inputStream = assetManager.open(file);
				stickerBitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions);
				inputStream.close();
			} else {
				stickerBitmap = BitmapFactory.decodeFile(file);
			}
		} catch (Exception e) {

		}
		return stickerBitmap;
	}

	public void setActivity(EditImageActivity activity) {
		editImageActivity = activity;
	}

	/**
	 * 选择贴图，增加一张新图片
	 */
	public void addSticker(String path) {
		try {
			if (stickerView != null) {
				stickerView.addSticker(loadBitmap(path));
			}
			// The apply button stays hidden from setupViews until a sticker has been added.
			if (editImageActivity.applyButton != null) {
				editImageActivity.applyButton.setVisibility(View.VISIBLE);// 底部应用按钮显示
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 加载贴图
	 */
	public void loadStickers(String path, int typeIndex) {
		// Runs only while the activity is in mode 1, which setupViews sets; a null activity also
		// passes this check.
		if (editImageActivity != null && editImageActivity.editMode != 1) {
			return;
		}
		if (stickerAdapter != null) {
			stickerAdapter.loadStickers(path, typeIndex);
			// Passing -1 clears the selection, so no sticker in the newly loaded group shows as
			// chosen.
			stickerAdapter.setSelectedPosition(-1);
		}
		// Reopens the panel if the close button or hideStickers had hidden it.
		if (stickerContainer.getVisibility() == ViewGroup.GONE) {
			stickerContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化贴图面板
	 */
	public void setupViews() {
		// Mode 1 has to be set before the loadStickers calls further down, or they would return
		// early.
		editImageActivity.editMode = 1;
		if (editImageActivity != null) {
			decodeOptions = new BitmapFactory.Options();
			// RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, and it carries
			// no alpha channel.
			decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

			paint = new Paint();
			paint.setDither(true);
			// Clears no paint flags and adds anti-aliasing and bitmap filtering; drawContent
			// applies it, so scaled or rotated stickers come out smoothed.
			drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

			stickerView = editImageActivity.stickerPanel;
			closeButton = editImageActivity.stickersBackButton;// 关闭贴图面板
			stickerContainer = editImageActivity.stickersLayout;// 贴图主面板
			stickerList = editImageActivity.stickersList;// 贴图列表

			// rootView is inflated in onCreateView, so the view must already exist when this runs.
			stickerTypeList = (RecyclerView) rootView.findViewById(R.id.stickers_type_list);
			stickerTypeLayoutManager = new LinearLayoutManager(getContext());
			stickerTypeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			stickerTypeList.setLayoutManager(stickerTypeLayoutManager);
			stickerTypeAdapter = new StickerAdapter2(this);
			stickerTypeList.setAdapter(stickerTypeAdapter);

			stickerLayoutManager = new LinearLayoutManager(getContext());
			stickerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			stickerList.setLayoutManager(stickerLayoutManager);
			stickerAdapter = new StickerAdapter(this);
			stickerList.setAdapter(stickerAdapter);

			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides only the panel; stickers already placed stay on the overlay.
					stickerContainer.setVisibility(View.GONE);
				}
			});
		} else {
			if (getActivity() != null) {
				try {
					ToastUtil.makeText(getActivity(), "Error,please try again", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {

				}
			}
		}
		if (stickerView != null) {
			stickerView.setVisibility(View.VISIBLE);// 显示贴图
		}

		editImageActivity.applyButton.setVisibility(View.GONE);// 隐藏按钮

		// The preference flags are checked in a fixed order, and the first one found true wins. It
		// is reset to false with apply(), so the next opening falls back to the asset group. The
		// index and path written into the type adapter match the arguments of the loadStickers
		// call that follows, so the highlighted type agrees with the group shown. For example,
		// with edit_face set, index 2 is highlighted and group 2 is loaded.
		if (PackageChecker.isSupported(getContext().getPackageName())) {
			if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_emoji", false)) {
				PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_emoji", false).apply();
				if (stickerTypeAdapter != null) {
					stickerTypeAdapter.selectedIndex = 1;
					stickerTypeAdapter.selectedPath =
							"/data/data/com.galaxys.camera4k/files/S9Camera/Sticker/emojis";
					stickerTypeAdapter.notifyDataSetChanged();
				}
				loadStickers("/data/data/com.galaxys.camera4k/files/S9Camera/Sticker/emojis", 1);
			} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_face", false)) {
				PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_face", false).apply();
				if (stickerTypeAdapter != null) {
					stickerTypeAdapter.selectedIndex = 2;
					stickerTypeAdapter.selectedPath =
							"/data/data/com.galaxys.camera4k/files/S9Camera/Sticker/face";
					stickerTypeAdapter.notifyDataSetChanged();
				}
				loadStickers("/data/data/com.galaxys.camera4k/files/S9Camera/Sticker/face", 2);
			}  else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_glass", false)) {
				PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_glass", false).apply();

				if (stickerTypeAdapter != null) {
					stickerTypeAdapter.selectedIndex = 3;
					stickerTypeAdapter.selectedPath =
							"/data/data/com.galaxys.camera4k/files/S9Camera/Sticker/glass";
					stickerTypeAdapter.notifyDataSetChanged();
				}
				loadStickers("/data/data/com.galaxys.camera4k/files/S9Camera/Sticker/glass", 3);
			} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_love", false)) {
				PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_love", false).apply();

				if (stickerTypeAdapter != null) {
					stickerTypeAdapter.selectedIndex = 4;
					stickerTypeAdapter.selectedPath =
							"/data/data/com.galaxys.camera4k/files/S9Camera/Sticker/heart";
					stickerTypeAdapter.notifyDataSetChanged();
				}
				loadStickers("/data/data/com.galaxys.camera4k/files/S9Camera/Sticker/heart", 4);
			} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_flicker", false)) {
				PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_flicker", false).apply();

				if (stickerTypeAdapter != null) {
					stickerTypeAdapter.selectedIndex = 5;
					stickerTypeAdapter.selectedPath =
							"/data/data/com.galaxys.camera4k/files/S9Camera/Sticker/shines";
					stickerTypeAdapter.notifyDataSetChanged();
				}
				loadStickers("/data/data/com.galaxys.camera4k/files/S9Camera/Sticker/shines", 5);
			} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_star", false)) {
				PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_star", false).apply();

				if (stickerTypeAdapter != null) {
					stickerTypeAdapter.selectedIndex = 6;
					stickerTypeAdapter.selectedPath =
							"/data/data/com.galaxys.camera4k/files/S9Camera/Sticker/stars";
					stickerTypeAdapter.notifyDataSetChanged();
				}
				loadStickers("/data/data/com.galaxys.camera4k/files/S9Camera/Sticker/stars", 6);
			} else {
				if (stickerTypeAdapter != null) {
					stickerTypeAdapter.selectedIndex = 0;
					stickerTypeAdapter.selectedPath = "stickers/watermark";
					stickerTypeAdapter.notifyDataSetChanged();
				}
				loadStickers("stickers/watermark", 0);// 加载默认贴图
			}
		} else {
			if (stickerTypeAdapter != null) {
				stickerTypeAdapter.selectedIndex = 0;
				stickerTypeAdapter.selectedPath = "stickers/watermark";
				stickerTypeAdapter.notifyDataSetChanged();
			}
			loadStickers("stickers/watermark", 0);// 加载默认贴图
		}
	}

	/**
	 * Hides only the panel; the overlay and any placed stickers are left as they are.
	 */
	public void hideStickers() {
		if (stickerContainer.getVisibility() == View.VISIBLE) {
			stickerContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 重置贴图
	 */
	public void resetStickers() {
		// Puts the activity back in mode 0 on the first pager page, with no bottom buttons and an
		// empty title. It then resets both adapters, clears the overlay and frees the last decoded
		// bitmap. onRendered calls it on both success and failure.
		editImageActivity.editMode = 0;
		editImageActivity.viewPager.setCurrentItem(0);
		editImageActivity.bottomBtnLayout.setVisibility(View.GONE);
		editImageActivity.currentEditName.setText("");
		if (stickerContainer.getVisibility() == View.VISIBLE) {
			stickerContainer.setVisibility(View.GONE);
		}
		if (stickerTypeAdapter != null) {
			stickerTypeAdapter.selectedIndex = 0;
			stickerTypeAdapter.selectedPath = "stickers/watermark";
			stickerTypeAdapter.notifyDataSetChanged();
		}

		if (stickerAdapter != null) {
			stickerAdapter.setSelectedPosition(-1);
		}

		editImageActivity.applyButton.setVisibility(View.GONE);
		if (stickerView != null) {
			stickerView.clearStickers();
			stickerView.setVisibility(View.GONE);// 隐藏贴图
		}

		if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
			stickerBitmap.recycle();
			// Set to null so that a second reset does not call recycle on it again.
			stickerBitmap = null;
		}
	}

	/**
	 * 应用贴图
	 */
	public void applyStickers() {
		// An earlier apply that is still pending is cancelled, so only the latest request produces
		// a result.
		if (applyTask != null) {
			applyTask.cancel(true);
		}
		applyTask = new ApplyStickersTask();
		// The matrix is captured at the moment of the call, from the image view's current zoom and
		// pan.
		applyTask.setMatrix(editImageActivity.mainImage.getImageViewMatrix());
		applyTask.execute(editImageActivity.mainBitmap);
	}

	/**
	 * 应用贴图任务
	 */
	private final class ApplyStickersTask extends AsyncSaveTask {

		public ApplyStickersTask() {

		}

		@Override
		public void drawContent(Canvas canvas, Matrix matrix) {
			// Counts down from the bank size instead of calling hasNext, which visits every entry
			// once in insertion order.
			if (stickerView != null) {
				Integer index;
				LinkedHashMap<Integer, StickerItem> bank = stickerView.getBank();
				Iterator<Integer> iterator = bank.keySet().iterator();
				StickerItem item;
				int size = bank.size();
				while (size > 0) {
					index = iterator.next();
					size--;
					item = bank.get(index);
					// postConcat places the given matrix after the item's own transform and
					// changes item.matrix in place; onRendered then clears the overlay through
					// resetStickers.
					item.matrix.postConcat(matrix);// 与图片的移动缩放适配
					canvas.setDrawFilter(drawFilter);// 抗锯齿
					canvas.drawBitmap(item.bitmap, item.matrix, paint);
				}
			}
		}

		@Override
		public void onRendered(Bitmap result) {
			// A null result keeps the current main bitmap and shows an error toast; both branches
			// reset the sticker state.
			if (result != null) {
				editImageActivity.changeMainBitmap(result);
				resetStickers();
			} else {
				editImageActivity.changeMainBitmap(editImageActivity.mainBitmap);
				resetStickers();
				if (getActivity() != null) {
					try {
						ToastUtil.makeText(getActivity(), "Edit error", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {

					}
				}
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflates once and caches the view, so later calls return the same view; the layout is
		// inflated with no parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_edit_image_sticker_type, null);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
