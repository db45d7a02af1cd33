/*
 * Shows typeface preview images and tracks one highlighted position. A tap on a ready typeface
 * highlights it and passes its index and fontPaths entry to the FontSelectListener. A tap on one
 * that is not ready starts a download if the network is available, running the row's loading view
 * until the callback ends; on success it highlights the typeface and calls onFontDownloaded.
 * selectFont maps a stored path back to a position, checking the fixed fontPaths entries first and
 * then the paths TypefaceResources gives. Every selection change rebinds all rows through
 * notifyDataSetChanged, so the highlight background moves.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import com.brinelin.imageeditlibrary.R;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.base.common.loading.RotateLoading;
import com.base.common.helper2.InstalledShareApps;
import com.brinelin.imageeditlibrary.editimage.resources.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.resources.ResourceDownloader;
import com.brinelin.imageeditlibrary.editimage.resources.TypefaceResources;

public class FontPanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	
	private Context context;
	
	//字体id
	public int[] typefaceIds = new int[] {
            R.drawable.typeface_brookes8,
            R.drawable.typeface_firstcrush,
            R.drawable.typeface_agentletouch,
            R.drawable.typeface_agnezlovely,
            R.drawable.typeface_beneathyourbeautiful,
            R.drawable.typeface_bpilialena,
            R.drawable.typeface_cool,
            R.drawable.typeface_crusogp,
            R.drawable.typeface_cutiepatootiehollow,
            R.drawable.typeface_cutiepatootieskinny,
            R.drawable.typeface_deltahey,
            R.drawable.typeface_eutemia
		};
	
	/**
	 * Matches typefaceIds by index, and onFontSelected passes the entry at the tapped position, so
	 * both arrays must keep the same length and order.
	 */
	public String[] fontPaths = new String[] {
		"fonts/brookes8.ttf",
		"fonts/firstcrush.ttf",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		""
	};
	
	/**
	 * -1 means no highlighted row; onBindViewHolder compares each bound position against it.
	 */
	private int selectedPosition = -1;

    private FontSelectListener listener;

	public FontPanelAdapter(Context context,FontSelectListener listener){
		this.context = context;
        this.listener = listener;
	}

    /**
     * Runs on every bind, so a recycled holder gets a new click listener that captures its current
     * position and holder.
     */
    private void bindItem(final FontViewHolder holder,final int position) {
        holder.fontImage.setImageResource(typefaceIds[position]);
        holder.fontImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context applicationContext = context.getApplicationContext();
                // Readiness is checked when the row is tapped, not when it is bound, so a typeface
                // downloaded since the last bind is selected directly.
                if(TypefaceResources.isTypefaceReady(applicationContext, position)) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if(listener != null){
                        listener.onFontSelected(position,fontPaths[position]);
                    }
                } else {
                    if(InstalledShareApps.isNetworkAvailable(applicationContext)) {
                        // The URL and file name are looked up by the same position, so the
                        // TypefaceResources arrays must line up with typefaceIds.
                        ResourceDownloader.downloadFile(applicationContext, TypefaceResources.typefaceUrls[position], TypefaceResources.getTypefaceDir(applicationContext), TypefaceResources.typefaceNames[position], TypefaceResources.typefaceNames[position], new DownloadCallback() {

                            @Override
                            public void onStart() {
                                holder.loadingView.start();
                            }

                            @Override
                            public void onSuccess() {
                                holder.loadingView.stop();
                                // A successful download selects the typeface but reports only
                                // onFontDownloaded, not onFontSelected, so the listener gets no
                                // path from this branch.
                                selectedPosition = position;
                                notifyDataSetChanged();
                                if(listener != null){
                                    listener.onFontDownloaded(position);
                                }
                            }

                            @Override
                            public void onFailure() {
                                try {
                                    // A failure to show the toast is swallowed, so the loading
                                    // view below is still stopped.
                                    ToastUtil.makeText(context, "error!", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                                holder.loadingView.stop();
                            }
                        });
                    } else {
                        try {
                            ToastUtil.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return typefaceIds.length;
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_font_panel, viewGroup, false);
		return new FontViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FontViewHolder item =  (FontViewHolder)viewHolder;
        bindItem(item,position);
		// Only the selected row gets the highlight; resource 0 clears a highlight left on a
		// recycled row.
		if (selectedPosition == position) {
            item.fontImage.setBackgroundResource(R.drawable.shape_fliter_item_bg);
		} else {
            item.fontImage.setBackgroundResource(0);
		}
	}
	
	public class FontViewHolder extends RecyclerView.ViewHolder {
		
		public ImageView fontImage;
		public RotateLoading loadingView;

		public FontViewHolder(View itemView) {
			super(itemView);
			fontImage = (ImageView) itemView.findViewById(R.id.font_panel_view);
			loadingView = (RotateLoading) itemView.findViewById(R.id.loading);
		}
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

    public interface FontSelectListener {
        /**
         * 字体选择回调事件
         * @param position 字体位置（包含官方和下载）
         * @param fontfile 官方字体路径
         */
        void onFontSelected(int position,String fontfile);

        /**
         * 字体下载回调
         * @param position 字体位置（包含官方和下载）
         */
        void onFontDownloaded(int position);
    }

	/**
	 * A null path leaves the selection unchanged, and a path matching nothing clears it to -1.
	 */
	public void selectFont(String fontPath) {
		if(fontPath == null) {
			return;
		}
		// The first equal entry wins, and the search stops there.
		for(int i = 0; i < fontPaths.length; i++){
			if(fontPath.equals(fontPaths[i])) {
				selectedPosition = i;
				notifyDataSetChanged();
				return;
			}
		}
		
		// Positions 2 through 11 are then compared with the path TypefaceResources gives for each
		// index. For example, a path equal to getTypefacePath(ctx, 5) selects row 5.
		for(int i = 2; i < 12; i++){
			if(TypefaceResources.getTypefacePath(context.getApplicationContext(),i).equals(fontPath)) {
				selectedPosition = i;
				notifyDataSetChanged();
				return;
			}
		}
		
		selectedPosition = -1;
		notifyDataSetChanged();
	}
	
	public void setSelectedPosition(int position) {
		if (typefaceIds == null) {
			return;
		}

		// Accepts -1 (no selection) through the last index and ignores anything else. An unchanged
		// position skips the refresh.
		if (position < -1 || position > typefaceIds.length -1) {
			return;
		}
		
		if (selectedPosition != position) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}
}
