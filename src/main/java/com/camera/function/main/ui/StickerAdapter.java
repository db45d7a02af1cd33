package com.camera.function.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.base.common.helper2.UrlCipher;
import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.camera.function.main.effect.resource.EffectPaths;
import com.camera.function.main.util.ResourceUpdater;
import com.galaxys.camera4k.R;

import java.io.File;
import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter {

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView stickerImage;

        public StickerViewHolder(View itemView) {
            super(itemView);
            stickerImage = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }

    private Context context;
            private ArrayList<String> stickerNames;
    public StickerAdapter(Context context, ArrayList<String> stickerNames) {
        this.context = context;
        this.stickerNames = stickerNames;
    }

    @Override
    public int getItemCount() {
        return stickerNames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSticker((StickerViewHolder) holder, position);
    }

    public void bindSticker(final StickerViewHolder holder, final int position) {
        if (stickerNames.size() > 0) {
            if (ResourceUpdater.chinaRegion) {
                Glide.with(context)
                        .load(UrlCipher.decryptDes("")
                                + File.separator + stickerNames.get(position) + ".png")
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .crossFade()
                        .placeholder(R.drawable.ic_smile)
                        .error(R.drawable.ic_smile)
                        .thumbnail(0.2f)
                        .into(holder.stickerImage);
            } else {
                Glide.with(context)
                        .load(UrlCipher.decryptDes("")
                                + File.separator + stickerNames.get(position) + ".png")
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .crossFade()
                        .placeholder(R.drawable.ic_smile)
                        .error(R.drawable.ic_smile)
                        .thumbnail(0.2f)
                        .into(holder.stickerImage);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Delete the selected sticker ?");
                    builder.setPositiveButton(R.string.delete, null)
                            .setNegativeButton(R.string.cancel, null);
                    final AlertDialog dialog = builder.create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog1) {
                            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            button.setTextColor(0xffed920f);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (stickerNames.size() > 0) {
                                            String[] idStr = stickerNames.get(position).split("_");
                                            if (idStr[0].equals("scenes")) {
                                                int id = Integer.valueOf(idStr[1]);
                                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                                        .putBoolean("unlock_" + idStr[0] + "_" + id, false).apply();
                                            } else {
                                                int id = Integer.valueOf(idStr[1]) - 1;
                                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                                        .putBoolean("unlock_" + idStr[0] + "_" + id, false).apply();
                                            }
                                            FileUtils.delete(new File(EffectPaths.getOnlineEffectDir()
                                                    + File.separator + stickerNames.get(position)));
                                            stickerNames.remove(position);
                                            notifyDataSetChanged();
                                            dialog.dismiss();
                                            if (stickerNames.size() == 0) {
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_download_stickers"));
                                            }
                                        }
                                    } catch (Exception e) {
                                        dialog.dismiss();
                                    }

                                }
                            });

                            Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            cancelButton.setTextColor(0xffed920f);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    try {
                        dialog.show();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    public StickerViewHolder inflateItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.manage_sticker_adapter_item, parent, false);
        return new StickerViewHolder(view);
    }
}
