/*
 * Lets the user put a background behind the edited image, chosen from four categories and drawn in
 * a BackgroundView that takes the main image view's place. A category button sets currentMode and
 * either opens that category's list panel or, for categories one, three and four when their
 * resources are not ready, downloads and unzips them first and opens the panel on success. Each
 * panel's adapter reports picks through onItemSelected (a file path) or onColorSelected (a hex
 * code). enterBackgroundMode keeps a copy of the main bitmap; reset restores that copy unless
 * applyBackground committed the composite, then releases every adapter so panels are rebuilt on
 * the next show. onActivityCreated needs rootView from onCreateView and editActivity from the base
 * class.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.camera.function.main.audio.AppContextHolder;
import com.base.common.toast.ToastUtil;
import com.base.common.helper2.InstalledShareApps;
import com.base.common.helper2.DownloadTimeStats;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.helper.RecyclerScrollHelper;
import com.base.common.loading.RotateLoading;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.folder.adapter.BackgroundTypeFourAdapter;
import com.brinelin.imageeditlibrary.editimage.folder.adapter.BackgroundTypeOneAdapter;
import com.brinelin.imageeditlibrary.editimage.folder.adapter.BackgroundTypeThreeAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.background.BackgroundTypeTwoAdapter;
import com.brinelin.imageeditlibrary.editimage.resources.BackgroundResources;
import com.brinelin.imageeditlibrary.editimage.resources.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.resources.ResourceDownloader;
import com.brinelin.imageeditlibrary.editimage.view.BackgroundView;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;

public class BackgroundFragment extends EditBaseFragment implements View.OnClickListener, BackgroundSelectListener {
	/**
	 * Built in onActivityCreated and used for every background file decoded in onItemSelected.
	 */
	private BitmapFactory.Options decodeOptions;
	/**
	 * Not inflated here: it is the activity's backgroundPanel, shared with the host screen.
	 */
	private BackgroundView backgroundView;
	private ImageView typeOneButton;
	private ImageView typeTwoButton;
	private ImageView typeThreeButton;
	private ImageView typeFourButton;

	private LinearLayout typeOneLayout;
	private LinearLayout typeTwoLayout;
	private LinearLayout typeThreeLayout;
	private LinearLayout typeFourLayout;

	private ImageView typeOneBackButton;
	private ImageView typeTwoBackButton;
	private ImageView typeThreeBackButton;
	private ImageView typeFourBackButton;

	private RecyclerView typeOneList;
	private RecyclerView typeTwoList;
	private RecyclerView typeThreeList;
	private RecyclerView typeFourList;

	private LinearLayoutManager typeOneLayoutManager;
	private LinearLayoutManager typeTwoLayoutManager;
	private LinearLayoutManager typeThreeLayoutManager;
	private LinearLayoutManager typeFourLayoutManager;

	/**
	 * Adapters are created lazily by the setupType methods and nulled by hideTypeViews; a null
	 * adapter means that panel must be wired again before it is shown.
	 */
	private BackgroundTypeOneAdapter typeOneAdapter;
	private BackgroundTypeTwoAdapter typeTwoAdapter;
	private BackgroundTypeThreeAdapter typeThreeAdapter;
	private BackgroundTypeFourAdapter typeFourAdapter;

	/**
	 * Each spinner doubles as an in-progress flag: a download is skipped while its spinner runs.
	 * Category two has no spinner because it never downloads.
	 */
	private RotateLoading loadingOne;
	private RotateLoading loadingThree;
	private RotateLoading loadingFour;

	/**
	 * Download icons mark categories whose resources are not ready; they hide when a download
	 * starts and come back on failure so the user can retry.
	 */
	private ImageView downloadOne;
	private ImageView downloadThree;
	private ImageView downloadFour;
	/**
	 * Set by applyBackground so resetState keeps the new main bitmap instead of restoring
	 * originalBitmap; cleared on every reset.
	 */
	private boolean compoundApplied;
	/**
	 * Copy taken in enterBackgroundMode; resetState restores it when nothing was applied, then
	 * drops the reference.
	 */
	private Bitmap originalBitmap;

	/**
	 * Final fields with constant initializers are compile-time constants, which is what lets them
	 * serve as case labels in scrollList.
	 */
	private final int modeNone = 0;
	private final int modeOne = 1;
	private final int modeTwo = 2;
	private final int modeThree = 3;
	private final int modeFour = 4;			
	/**
	 * Set by onClick; scrollList uses it to pick which list to move, and modeNone turns scrolling
	 * off.
	 */
	private int currentMode = 0;

	private View rootView;

	public static BackgroundFragment newInstance() {
		BackgroundFragment fragment = new BackgroundFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The view is inflated once and kept, so later calls return the same tree along with the
		// views the fields already point at.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_edit_image_background,
					null);
		}
		return rootView;
	}

	/**
	 * Wires category one's panel: a horizontal list using SpeedLinearLayoutManager, and an adapter
	 * that reports picks back to this fragment as its BackgroundSelectListener.
	 */
	private void setupTypeOne() {
		typeOneLayout = (LinearLayout) rootView.findViewById(R.id.bg_type_one_layout);
		typeOneBackButton = (ImageView) rootView.findViewById(R.id.bg_type_one_back_to_type);
		typeOneList = (RecyclerView) rootView.findViewById(R.id.bg_type_one_list);
		typeOneLayoutManager = new SpeedLinearLayoutManager(getContext());
		typeOneLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		typeOneList.setLayoutManager(typeOneLayoutManager);
		typeOneAdapter = new BackgroundTypeOneAdapter(getContext(), this);
		typeOneList.setAdapter(typeOneAdapter);
		typeOneBackButton.setOnClickListener(this);
	}

	/**
	 * Same wiring as setupTypeOne, for category two's panel.
	 */
	private void setupTypeTwo() {
		typeTwoLayout = (LinearLayout) rootView.findViewById(R.id.bg_type_two_layout);
		typeTwoBackButton = (ImageView) rootView.findViewById(R.id.bg_type_two_back_to_type);
		typeTwoList = (RecyclerView) rootView.findViewById(R.id.bg_type_two_list);
		typeTwoLayoutManager = new SpeedLinearLayoutManager(getContext());
		typeTwoLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		typeTwoList.setLayoutManager(typeTwoLayoutManager);
		typeTwoAdapter = new BackgroundTypeTwoAdapter(getContext(), this);
		typeTwoList.setAdapter(typeTwoAdapter);
		typeTwoBackButton.setOnClickListener(this);
	}

	/**
	 * Same wiring as setupTypeOne, for category three's panel.
	 */
	private void setupTypeThree() {
		typeThreeLayout = (LinearLayout) rootView.findViewById(R.id.bg_type_three_layout);
		typeThreeBackButton = (ImageView) rootView.findViewById(R.id.bg_type_three_back_to_type);
		typeThreeList = (RecyclerView) rootView.findViewById(R.id.bg_type_three_list);
		typeThreeLayoutManager = new SpeedLinearLayoutManager(getContext());
		typeThreeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		typeThreeList.setLayoutManager(typeThreeLayoutManager);
		typeThreeAdapter = new BackgroundTypeThreeAdapter(getContext(), this);
		typeThreeList.setAdapter(typeThreeAdapter);
		typeThreeBackButton.setOnClickListener(this);
	}

	/**
	 * Same wiring as setupTypeOne, for category four's panel.
	 */
	private void setupTypeFour() {
		typeFourLayout = (LinearLayout) rootView.findViewById(R.id.bg_type_four_layout);
		typeFourBackButton = (ImageView) rootView.findViewById(R.id.bg_type_four_back_to_type);
		typeFourList = (RecyclerView) rootView.findViewById(R.id.bg_type_four_list);
		typeFourLayoutManager = new SpeedLinearLayoutManager(getContext());
		typeFourLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		typeFourList.setLayoutManager(typeFourLayoutManager);
		typeFourAdapter = new BackgroundTypeFourAdapter(getContext(), this);
		typeFourList.setAdapter(typeFourAdapter);
		typeFourBackButton.setOnClickListener(this);
	}

	/**
	 * Swaps the main image view for backgroundView, sized to the rectangle the bitmap currently
	 * occupies on screen, starting with a plain white fill.
	 */
	private void showBackgroundView() {
		try {
			RectF bimapRect = editActivity.mainImage.getBitmapRect();
			// Hidden before the null check; both the null branch and the catch make it visible
			// again, so the screen is never left without an image.
			editActivity.mainImage.setVisibility(View.GONE);
			if (bimapRect != null) {
				backgroundView.setBounds(bimapRect);
				backgroundView.setBitmap(editActivity.mainBitmap);
				backgroundView.setVisibility(View.VISIBLE);
				// Called only after the new bounds and bitmap are set.
				backgroundView.fitToBounds();
				backgroundView.setIsFillColor(true);
				backgroundView.setFillColor(Color.WHITE); 
			} else {
				editActivity.mainImage.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			editActivity.mainImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops early with a toast when there is no network, or silently when a download is already
	 * running; otherwise fetches the first zip URL into category one's path, passing the first
	 * prefs key.
	 */
	private void downloadTypeOne() {
		if(!InstalledShareApps.isNetworkAvailable(getContext().getApplicationContext())) {
			// The toast is shown only while attached to an activity, and any exception it throws
			// is swallowed.
			if(getActivity()!=null)try{ToastUtil.makeText(getActivity(),"No network",Toast.LENGTH_SHORT).show();}catch (Exception e){}
			return;
		}
		if(loadingOne.isRunning()) {
			return;
		}
		// start and end time of the download, in milliseconds
		final long[] times = new long[2];
		// The application context outlives the activity, so the download does not hold on to the
		// screen.
		ResourceDownloader.downloadAndUnzip(getContext().getApplicationContext(), BackgroundResources.backgroundZipUrls[0],
		BackgroundResources.getTypeOnePath(getContext().getApplicationContext()), "ByTypeOne.zip",
				BackgroundResources.backgroundPrefKeys[0], new DownloadCallback() {
					@Override
					public void onStart() {
						times[0] = System.currentTimeMillis();
						loadingOne.start();
						downloadOne.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess() {
						// For example, onStart at 1000 ms and onSuccess at 3500 ms logs a download
						// time of 2500 ms.
						times[1] = System.currentTimeMillis();
						if(getContext()!=null) DownloadTimeStats.logDownloadTime(getContext(), times[1]-times[0]);
						loadingOne.stop();
						// The download can finish after the user has left; the spinner still
						// stops, but the panel opens only while the fragment is visible.
						if (!isVisible()) {
							return;
						}
						showTypeOne();
					}

					@Override
					public void onFailure() {
						if(getActivity()!=null)try{ToastUtil.makeText(getActivity(),"error!",Toast.LENGTH_SHORT).show();}catch (Exception e){}
						loadingOne.stop();
						// The icon comes back so the user can tap the category again to retry.
						downloadOne.setVisibility(View.VISIBLE);
					}
				});

	}

	/**
	 * Same flow as downloadTypeOne, using the second zip URL and prefs key and category three's
	 * spinner and icon.
	 */
	private void downloadTypeThree() {
		if(!InstalledShareApps.isNetworkAvailable(getContext().getApplicationContext())) {
			if(getActivity()!=null)try{ToastUtil.makeText(getActivity(),"No network",Toast.LENGTH_SHORT).show();}catch (Exception e){}
			return;
		}
		if(loadingThree.isRunning()) {
			return;
		}
		// start and end time of the download, in milliseconds
		final long[] times = new long[2];
		ResourceDownloader.downloadAndUnzip(getContext().getApplicationContext(), BackgroundResources.backgroundZipUrls[1],
				BackgroundResources.getTypeThreePath(getContext().getApplicationContext()), "ByTypeThree.zip",
				BackgroundResources.backgroundPrefKeys[1], new DownloadCallback() {
					@Override
					public void onStart() {
						times[0] = System.currentTimeMillis();
						loadingThree.start();
						downloadThree.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess() {
						times[1] = System.currentTimeMillis();
						if(getContext()!=null) DownloadTimeStats.logDownloadTime(getContext(), times[1]-times[0]);
						loadingThree.stop();
						if (!isVisible()) {
							return;
						}
						showTypeThree();
					}

					@Override
					public void onFailure() {
						if(getActivity()!=null)try{ToastUtil.makeText(getActivity(),"error!",Toast.LENGTH_SHORT).show();}catch (Exception e){}
						loadingThree.stop();
						downloadThree.setVisibility(View.VISIBLE);
					}
				});

	}

	/**
	 * Same flow as downloadTypeOne, using the third zip URL and prefs key and category four's
	 * spinner and icon.
	 */
	private void downloadTypeFour() {
		if(!InstalledShareApps.isNetworkAvailable(getContext().getApplicationContext())) {
			if(getActivity()!=null)try{ToastUtil.makeText(getActivity(),"No network",Toast.LENGTH_SHORT).show();}catch (Exception e){}
			return;
		}
		if(loadingFour.isRunning()) {
			return;
		}
		// start and end time of the download, in milliseconds
		final long[] times = new long[2];
		ResourceDownloader.downloadAndUnzip(getContext().getApplicationContext(), BackgroundResources.backgroundZipUrls[2],
				BackgroundResources.getTypeFourPath(getContext().getApplicationContext()), "ByTypeFour.zip",
				BackgroundResources.backgroundPrefKeys[2], new DownloadCallback() {
					@Override
					public void onStart() {
						times[0] = System.currentTimeMillis();
						loadingFour.start();
						downloadFour.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess() {
						times[1] = System.currentTimeMillis();
						if(getContext()!=null) DownloadTimeStats.logDownloadTime(getContext(), times[1]-times[0]);
						loadingFour.stop();
						if (!isVisible()) {
							return;
						}
						showTypeFour();
					}

					@Override
					public void onFailure() {
						if(getActivity()!=null)try{ToastUtil.makeText(getActivity(),"error!",Toast.LENGTH_SHORT).show();}catch (Exception e){}
						loadingFour.stop();
						downloadFour.setVisibility(View.VISIBLE);
					}
				});

	}

	/**
	 * Setup must come before the apply step, because applyTypeOne calls typeOneAdapter.selectFirstFolder().
	 */
	private void showTypeOne() {
		if (typeOneAdapter == null) {
			setupTypeOne();
		}
		applyTypeOne();
		typeOneLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Category two needs no download; its adapter is told through onShown instead of preselecting
	 * a first folder.
	 */
	private void showTypeTwo() {
		if (typeTwoAdapter == null) {
			setupTypeTwo();
		}
		applyTypeTwo();
		typeTwoLayout.setVisibility(View.VISIBLE);
	}

	private void showTypeThree() {
		if (typeThreeAdapter == null) {
			setupTypeThree();
		}
		applyTypeThree();
		typeThreeLayout.setVisibility(View.VISIBLE);
	}

	private void showTypeFour() {
		if (typeFourAdapter == null) {
			setupTypeFour();
		}
		applyTypeFour();
		typeFourLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Process-wide context from AppContextHolder; onActivityCreated checks it for null before
	 * using it.
	 */
	private Context getAppContext() {
		return AppContextHolder.getInstance().getContext();
	}

	// scrolls the list of the currently open background type to the chosen item
	protected void scrollList(int itemIndex) {
		// Stays null for modeNone, so a pick made with no panel open does not scroll anything.
		RecyclerView recyclerView = null;
		switch(currentMode) {
			case modeOne:
				recyclerView = typeOneList;
				break;

			case modeTwo:
				recyclerView = typeTwoList;
				break;

			case modeThree:
				recyclerView = typeThreeList;
				break;

			case modeFour:
				recyclerView = typeFourList;
				break;
		}

		if(recyclerView != null) {
			RecyclerScrollHelper.scrollToNeighbor(recyclerView, itemIndex);
		}
	}

	@Override
	public void onItemSelected(int position, String filePath) {
		if (position == 0) {
			backgroundView.setIsFillColor(true);
			backgroundView.setFillColor(Color.WHITE);
			backgroundView.clearDrawing();
		} else {
			scrollList(position);
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(filePath, decodeOptions); 
				backgroundView.setIsFillColor(false);
				backgroundView.setFillBitmap(bitmap);
				backgroundView.fitToBounds();
				showBackgroundTools();
			} catch (Exception | OutOfMemoryError ex) {
				if(getActivity()!=null)try{ToastUtil.makeText(getActivity(),R.string.edit_error,Toast.LENGTH_SHORT).show();}catch (Exception e){}
			}
		}
	}

	/**
	 * Tags the fill type as "type_one", shows backgroundView, then preselects the adapter's first
	 * folder.
	 */
	protected void applyTypeOne() {
		backgroundView.setFillBitmapType("type_one");
		showBackgroundView();
		typeOneAdapter.selectFirstFolder();
	}

	@Override
	public void onColorSelected(int position, String colorCode) {
		if (position == 0) {
			backgroundView.setIsFillColor(true);
			backgroundView.setFillColor(Color.WHITE);
			backgroundView.clearDrawing();
		} else {
			scrollList(position);
			backgroundView.setIsFillColor(true);
			int color = Color.parseColor("#" + colorCode);
			backgroundView.setFillColor(color);
			backgroundView.fitToBounds();
			showBackgroundTools();
		}
	}

	protected void applyTypeTwo() {
		backgroundView.setFillBitmapType("type_two");
		showBackgroundView();
		typeTwoAdapter.onShown();
	}

	protected void applyTypeThree() {
		backgroundView.setFillBitmapType("type_three");
		showBackgroundView();
		typeThreeAdapter.selectFirstFolder();
	}

	protected void applyTypeFour() {
		backgroundView.setFillBitmapType("type_four");
		showBackgroundView();
		typeFourAdapter.selectFirstFolder();
	}

	/**
	 * Sets editMode to 12 and shows the main bitmap fit-to-screen with zoom off. The compare image
	 * and the apply and compare buttons stay hidden until a background is picked. Any exception is
	 * swallowed, so entering the mode never crashes the screen.
	 */
	public void enterBackgroundMode() {
		try {
			if (editActivity != null) {
				editActivity.editMode = 12;
				editActivity.compareImage.setImageBitmap(editActivity.mainBitmap);
				editActivity.compareImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
				editActivity.compareImage.setScaleEnabled(false);
				editActivity.compareImage.setVisibility(View.GONE);

				if(editActivity.mainBitmap!=null) {
					// A separate mutable copy, so resetState still has the starting pixels after
					// the main bitmap is replaced.
					originalBitmap = editActivity.mainBitmap.copy(editActivity.mainBitmap.getConfig(), true);
				}

				editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
				editActivity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
				editActivity.mainImage.setScaleEnabled(false);

				editActivity.applyButton.setVisibility(View.GONE);
				editActivity.compareButton.setVisibility(View.GONE);
			}
		} catch (Exception ex) { }
	}

	/**
	 * Runs once a non-reset image or color is picked, giving the user the buttons to commit or
	 * compare.
	 */
	public void showBackgroundTools()
	{
		editActivity.applyButton.setVisibility(View.VISIBLE);
		editActivity.compareButton.setVisibility(View.VISIBLE);
	}

	/**
	 * resetState restores the image views first; hideTypeViews then hides the panels and releases
	 * the adapters.
	 */
	public void reset() {
		resetState();
		hideTypeViews();
	}

	/**
	 * Returns the activity to edit mode 0 on pager page 0, clears and hides backgroundView,
	 * recycles its bitmaps, and shows the main image again with zoom on.
	 */
	protected void resetState()
	{
		editActivity.editMode = 0;
		editActivity.viewPager.setCurrentItem(0);
		editActivity.bottomBtnLayout.setVisibility(View.GONE);
		editActivity.currentEditName.setText("");

		if(backgroundView != null)
		{
			backgroundView.clearDrawing();
			backgroundView.recycleBitmaps();
			backgroundView.setVisibility(View.GONE);
		}

		// The two branches differ only in whether originalBitmap is put back.
		if(compoundApplied)
		{
			editActivity.mainImage.setVisibility(View.VISIBLE);
			editActivity.mainImage.setScaleEnabled(true);
		}
		else {
			if (originalBitmap != null) {
				editActivity.changeMainBitmap(originalBitmap);
			}
			editActivity.mainImage.setVisibility(View.VISIBLE);
			editActivity.mainImage.setScaleEnabled(true);
		}

		// Cleared so the next entry starts fresh; enterBackgroundMode takes a new copy.
		compoundApplied = false;
		originalBitmap = null;
		editActivity.compareImage.setVisibility(View.GONE);
		editActivity.compareButton.setVisibility(View.GONE);
	}

	/**
	 * Null checks skip panels that were never set up. Nulling the adapters makes the next showType
	 * call run the setup again.
	 */
	public void hideTypeViews() {
		if (typeOneLayout != null) {
			typeOneLayout.setVisibility(View.GONE);
		}
		if (typeTwoLayout != null) {
			typeTwoLayout.setVisibility(View.GONE);
		}
		if (typeThreeLayout != null) {
			typeThreeLayout.setVisibility(View.GONE);
		}
		if (typeFourLayout != null) {
			typeFourLayout.setVisibility(View.GONE);
		}
		if (typeOneAdapter != null) {
			typeOneAdapter.release();
			typeOneAdapter = null;
		}
		if (typeTwoAdapter != null) {
			typeTwoAdapter.release();
			typeTwoAdapter = null;
		}
		if (typeThreeAdapter != null) {
			typeThreeAdapter.release();
			typeThreeAdapter = null;
		}
		if (typeFourAdapter != null) {
			typeFourAdapter.release();
			typeFourAdapter = null;
		}
	}

	/**
	 * The composite is read before reset, because resetState recycles backgroundView's bitmaps.
	 * compoundApplied is set first so resetState keeps the composite instead of restoring the
	 * original.
	 */
	public void applyBackground() {
		Bitmap compound = backgroundView.getCompoundBitmap();
		editActivity.changeMainBitmap(compound);
		compoundApplied = true;
		reset();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// super.onActivityCreated has just fetched editActivity, so this line must come after it.
		backgroundView = editActivity.backgroundPanel;
		typeOneButton = (ImageView) rootView.findViewById(R.id.bg_type_one);
		typeTwoButton = (ImageView) rootView.findViewById(R.id.bg_type_two);
		typeThreeButton = (ImageView) rootView.findViewById(R.id.bg_type_three);
		typeFourButton = (ImageView) rootView.findViewById(R.id.bg_type_four);
		loadingOne = (RotateLoading) rootView.findViewById(R.id.loading_one);
		loadingThree = (RotateLoading) rootView.findViewById(R.id.loading_three);
		loadingFour = (RotateLoading) rootView.findViewById(R.id.loading_four);
		downloadOne = (ImageView) rootView.findViewById(R.id.download_one);
		downloadThree = (ImageView) rootView.findViewById(R.id.download_three);
		downloadFour = (ImageView) rootView.findViewById(R.id.download_four);

		// inSampleSize 1 keeps full resolution; RGB_565 drops alpha and uses 2 bytes per pixel.
		// For example, a 1080x1920 file takes about 4.1 MB instead of 8.3 MB at ARGB_8888.
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = 1;
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		typeOneButton.setOnClickListener(this);
		typeTwoButton.setOnClickListener(this);
		typeThreeButton.setOnClickListener(this);
		typeFourButton.setOnClickListener(this);
		if(getAppContext() != null)
		BackgroundResources.deleteBackgrounds(getAppContext());
		// Icons are hidden for categories already ready; category two has no icon to hide.
		if(BackgroundResources.isTypeOneReady(getContext().getApplicationContext())) {
			downloadOne.setVisibility(View.GONE);
		}
		if(BackgroundResources.isTypeThreeReady(getContext().getApplicationContext())) {
			downloadThree.setVisibility(View.GONE);
		}
		if(BackgroundResources.isTypeFourReady(getContext().getApplicationContext())) {
			downloadFour.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == typeOneButton) {
			// The mode is set even when a download starts, so the list scrolled later belongs to
			// this category.
			currentMode = modeOne;
			if(BackgroundResources.isTypeOneReady(getContext().getApplicationContext())) {
				showTypeOne();
			}
			else {
				downloadTypeOne();
			}
		}
		else if (v == typeTwoButton) {
			currentMode = modeTwo;
			showTypeTwo();
		}
		else if (v == typeThreeButton) {
			currentMode = modeThree;
			if(BackgroundResources.isTypeThreeReady(getContext().getApplicationContext())) {
				showTypeThree();
			}
			else {
				downloadTypeThree();
			}
		}
		else if (v == typeFourButton) {
			currentMode = modeFour;
			if(BackgroundResources.isTypeFourReady(getContext().getApplicationContext())) {
				showTypeFour();
			}
			else {
				downloadTypeFour();
			}
		}
		else if (v == typeOneBackButton) {
			// Back buttons get listeners only in the setupType methods, so these branches run only
			// for panels that were already built.
			currentMode = modeNone;
			typeOneLayout.setVisibility(View.GONE);
			typeOneAdapter.resetSelection();
		}
		else if (v == typeTwoBackButton) {
			currentMode = modeNone;
			typeTwoLayout.setVisibility(View.GONE);
			typeTwoAdapter.onHidden();
		}
		else if (v == typeThreeBackButton) {
			currentMode = modeNone;
			typeThreeLayout.setVisibility(View.GONE);
			typeThreeAdapter.resetSelection();
		}
		else if (v == typeFourBackButton) {
			currentMode = modeNone;
			typeFourLayout.setVisibility(View.GONE);
			typeFourAdapter.resetSelection();
		}
	}
}
