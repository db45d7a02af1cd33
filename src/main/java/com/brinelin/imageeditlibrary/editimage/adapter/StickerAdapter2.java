/*
 * Shows seven sticker category tabs and, on a tap, opens that category in the host fragment or
 * first downloads and unpacks its archive. Tab 0 uses a fixed built-in path; tabs 1 to 6 each pair
 * a URL in downloadUrls with a preference key, a folder under stickerDir and a loading flag. A
 * category counts as installed only when both its folder and its key exist. onBindViewHolder draws
 * the highlight and spinner from selectedIndex, the keys and the flags; the click listener and the
 * OkGo callbacks change those fields and call notify methods so rows are drawn again.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtil;
import com.base.common.helper2.DownloadTimeStats;
import com.base.common.helper2.InstalledShareApps;
import com.base.common.helper2.UrlCipher;
import com.blankj.utilcode.util.ZipUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Sticker category tabs. Apart from the built-in watermark set, each category is
 * downloaded as a zip archive on first use and unpacked into the app's files directory.
 */
public class StickerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Root folder that archives are unpacked into. The click handler expects each archive to
     * produce a subfolder named after its category, so the emojis tab looks for stickerDir +
     * "/emojis" after unpacking.
     */
    private final String stickerDir;
    /**
     * Same path as stickerDir, kept as a File so onBindViewHolder can notice when the folder has
     * been removed and clear every category key.
     */
    private File stickerFolder;
    /**
     * Receives loadStickers and hideStickers calls. It also scopes the Glide icon loads and
     * supplies the context for the download-time log.
     */
    private StickerFragment hostFragment;

    /**
     * Its length sets the item count to seven. An index here is the tab position, which also
     * indexes downloadUrls and picks the case in both switches, so all three orders must stay in
     * step.
     */
    private int[] tabIcons = {
            R.drawable.ic_tab_watermark,
            R.drawable.ic_tab_emojis,
            R.drawable.ic_tab_face,
            R.drawable.ic_tab_glass,
            R.drawable.ic_tab_heart,
            R.drawable.ic_tab_shines,
            R.drawable.ic_tab_stars
    };

    /**
     * Only index 0 is read, by tab 0. It is the same string as the initial selectedPath, so the
     * very first tap on tab 0 counts as a tap on the category already shown and hides the
     * stickers.
     */
    public final static String[] builtInPaths = {
            "stickers/watermark"
    };
    public final static String[] defaultAssets = {
            "emoji_00.png",
            "people_00.png",
    };
    /**
     * Taken from the fragment in the constructor and used for preferences, the files and cache
     * directories, the network check and toasts.
     */
    private Context context;
    /**
     * Position of the highlighted tab. A tap on an installed tab or a finished install sets it; a
     * download or unpack failure sets it back to 0.
     */
    public int selectedIndex = 0;
    /**
     * Path of the category currently shown, or "" when stickers are hidden. A tap compares it with
     * the tapped tab's path to choose between hiding and loading.
     */
    public String selectedPath = "stickers/watermark";
    /**
     * Decrypted once per adapter by UrlCipher.decryptDes; each category's archive name is appended
     * to it in downloadUrls.
     */
    private final String downloadBase = UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquIAs+7UafMmM=");

    /**
     * Indexed by tab position, so entry 1 belongs to tab 1. Entry 0 is never requested, because
     * tab 0 has no download branch.
     */
    public String[] downloadUrls = new String[]{
            "null",
            downloadBase + "emojis.zip",
            downloadBase + "face.zip",
            downloadBase + "glass.zip",
            downloadBase + "heart.zip",
            downloadBase + "shines.zip",
            downloadBase + "stars.zip"
    };
    /**
     * One flag per downloadable category. It is set when that category's request starts and
     * cleared in the success, unpack-failure and error paths. While it is set, taps on the tab are
     * ignored and binding shows the tab's spinner unless its key is already stored.
     */
    private boolean emojisLoading;
    private boolean faceLoading;
    private boolean glassLoading;
    private boolean heartLoading;
    private boolean shinesLoading;
    private boolean starsLoading;

    /**
     * Reads the context from the fragment's activity, falling back to getContext(). If both are
     * null, getFilesDir() on the next step throws NullPointerException, so the fragment must be
     * attached first.
     */
    public StickerAdapter2(StickerFragment fragment) {
        this.hostFragment = fragment;
        this.context = hostFragment.getActivity();
        if (context == null)
            context = hostFragment.getContext();

        // With a files directory of <files>, this becomes <files>/S9Camera/Sticker.
        stickerDir = context.getFilesDir() + "/S9Camera/Sticker";
        stickerFolder = new File(stickerDir);
        // Created up front so that unpacking has a destination and the existence check in
        // onBindViewHolder starts out true.
        if (stickerFolder != null && !stickerFolder.exists())
            stickerFolder.mkdirs();

    }

    /**
     * Reads only the entry names of the archive at zipPath and throws IOException if any name
     * would resolve outside destDir. For example, "emojis/a.png" resolves under the base and
     * passes, while "../x" resolves to the base's parent and fails. The callers run it before
     * ZipUtils.unzipFile, so an archive with a bad entry is rejected before anything is written.
     */
    private static void checkZipEntries(String zipPath, String destDir) throws IOException {
        // Canonical form resolves "." and ".." segments and symlinks, so the base and each target
        // are compared in the same form.
        String base = new File(destDir).getCanonicalPath();
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                String target = new File(base, name).getCanonicalPath();
                // The added separator keeps a sibling from passing on a plain prefix match: with
                // base ".../Sticker", a target ".../Sticker2/x" starts with the base but not with
                // ".../Sticker/". A name equal to the base is allowed.
                if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                    throw new IOException("Invalid zip entry: " + name);
                }
            }
        } finally {
            // Closed in finally so the archive handle is released on the throwing path as well.
            zip.close();
        }
    }


    /**
     * Always seven, one row per tab icon.
     */
    @Override
    public int getItemCount() {
        return tabIcons.length;
    }

    /**
     * Every tab uses the same row layout, and viewType is ignored.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sticker_type_item, parent,
                false);
        return new StickerViewHolder(convertView);
    }

    /**
     * Binds the icon, the highlight and the spinner for one tab, then installs the click listener
     * that drives selection and downloads. The listener captures this position and this holder, so
     * the later callbacks stop the spinner on the holder object that was bound when the user
     * tapped.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        final StickerViewHolder holder = (StickerViewHolder) holder1;
        holder.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The icon is a local drawable resource, so disk caching is turned off and the placeholder
        // shows until Glide sets the image.
        Glide.with(hostFragment)
                .load(Integer.valueOf(tabIcons[position]))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .placeholder(R.drawable.sticker_place_holder_icon)
                .into(holder.iconView);
        // Only the row at selectedIndex gets the highlight background; resource 0 removes it from
        // the other rows, so recycled rows lose any old highlight.
        if (selectedIndex == position) {
            holder.stickerLayout.setBackgroundResource(R.drawable.shape_filter_item_bg_sticker);
        } else {
            holder.stickerLayout.setBackgroundResource(0);
        }

        // The sticker folder was removed: forget every downloaded category
        if (stickerFolder != null && !stickerFolder.exists()) {
            // Setting each key to null removes it, so the switch below and the next taps treat
            // every category as not downloaded and fetch it again.
            holder.progressBar.stop();
            SharedPreferences pre1 = PreferenceManager.getDefaultSharedPreferences(context);
            pre1.edit().putString("emojis", null).apply();
            SharedPreferences pre2 = PreferenceManager.getDefaultSharedPreferences(context);
            pre2.edit().putString("face", null).apply();
            SharedPreferences pre3 = PreferenceManager.getDefaultSharedPreferences(context);
            pre3.edit().putString("glass", null).apply();
            SharedPreferences pre4 = PreferenceManager.getDefaultSharedPreferences(context);
            pre4.edit().putString("heart", null).apply();
            SharedPreferences pre5 = PreferenceManager.getDefaultSharedPreferences(context);
            pre5.edit().putString("shines", null).apply();
            SharedPreferences pre6 = PreferenceManager.getDefaultSharedPreferences(context);
            pre6.edit().putString("stars", null).apply();
        }
        // Spinner rule per tab: tab 0 never spins; a downloaded tab spins only when its key is
        // absent and its loading flag is set. For example, a missing "emojis" key with
        // emojisLoading true starts the spinner, while a stored key stops it whatever the flag
        // says.
        switch (position) {
            case 0:
                holder.progressBar.stop();
                break;
            case 1:
                SharedPreferences pre1 = PreferenceManager.getDefaultSharedPreferences(context);
                String pre1Str = pre1.getString("emojis", null);
                if (pre1Str != null) {
                    holder.progressBar.stop();
                } else {
                    if (emojisLoading) {
                        holder.progressBar.start();
                    } else {
                        holder.progressBar.stop();
                    }
                }
                break;
            // Same rule as tab 1, using the "face" key and faceLoading.
            case 2:
                SharedPreferences pre2 = PreferenceManager.getDefaultSharedPreferences(context);
                String pre2Str = pre2.getString("face", null);
                if (pre2Str != null) {
                    holder.progressBar.stop();
                } else {
                    if (faceLoading) {
                        holder.progressBar.start();
                    } else {
                        holder.progressBar.stop();
                    }
                }
                break;
            // Same rule, using the "glass" key and glassLoading.
            case 3:
                SharedPreferences pre3 = PreferenceManager.getDefaultSharedPreferences(context);
                String pre3Str = pre3.getString("glass", null);
                if (pre3Str != null) {
                    holder.progressBar.stop();
                } else {
                    if (glassLoading) {
                        holder.progressBar.start();
                    } else {
                        holder.progressBar.stop();
                    }
                }
                break;
            // Same rule, using the "heart" key and heartLoading.
            case 4:
                SharedPreferences pre4 = PreferenceManager.getDefaultSharedPreferences(context);
                String pre4Str = pre4.getString("heart", null);
                if (pre4Str != null) {
                    holder.progressBar.stop();
                } else {
                    if (heartLoading) {
                        holder.progressBar.start();
                    } else {
                        holder.progressBar.stop();
                    }
                }
                break;
            // Same rule, using the "shines" key and shinesLoading.
            case 5:
                SharedPreferences pre5 = PreferenceManager.getDefaultSharedPreferences(context);
                String pre5Str = pre5.getString("shines", null);
                if (pre5Str != null) {
                    holder.progressBar.stop();
                } else {
                    if (shinesLoading) {
                        holder.progressBar.start();
                    } else {
                        holder.progressBar.stop();
                    }
                }
                break;
            // Same rule, using the "stars" key and starsLoading.
            case 6:
                SharedPreferences pre6 = PreferenceManager.getDefaultSharedPreferences(context);
                String pre6Str = pre6.getString("stars", null);
                if (pre6Str != null) {
                    holder.progressBar.stop();
                } else {
                    if (starsLoading) {
                        holder.progressBar.start();
                    } else {
                        holder.progressBar.stop();
                    }
                }
                break;
        }
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each downloadable case follows the same steps. If the category is installed, it
                // is selected and then shown or hidden. Otherwise, unless a download is already
                // running, a download starts, followed by a check, an unpack and an automatic
                // open.
                switch (position) {
                    case 1:
                        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
                        String preStr = pre.getString("emojis", null);
                        File file1 = new File(stickerDir + File.separator + "emojis");
                        // Both the folder and the key are needed. If the folder exists but the key
                        // was cleared, the tap goes to the download branch and fetches the archive
                        // again.
                        if (file1.exists() && preStr != null) {
                            emojisLoading = false;
                            selectedIndex = position;
                            // Redraws every row so the previous tab's highlight is removed, not
                            // only the tapped row's.
                            notifyDataSetChanged();
                            String assetPath1 = file1.getAbsolutePath();
                            // A second tap on the category already shown hides the stickers and
                            // clears selectedPath; the highlight stays on this tab.
                            if (selectedPath.equals(assetPath1)) {
                                hostFragment.hideStickers();
                                selectedPath = "";
                            } else {
                                hostFragment.loadStickers(assetPath1, position);
                                selectedPath = assetPath1;
                            }
                        } else {
                            // A tap during a running download leaves the switch without doing
                            // anything, so only one request per category is in flight.
                            if (emojisLoading)
                                break;
                            // Without a network, no flag is set and only a toast is shown, so a
                            // later tap can try again.
                            if (InstalledShareApps.isNetworkAvailable(context)) {
                                emojisLoading = true;
                                holder.progressBar.start();
                                String siteUrl = downloadUrls[position];
                                // Held in an array so the anonymous callback can write the end
                                // time: [0] is the start and [1] the finish, in milliseconds.
                                final long[] usedTime = new long[2];
                                usedTime[0] = System.currentTimeMillis();
                                // Tagged with the tab position, so requests can be matched or
                                // cancelled by tag through OkGo.
                                GetRequest getRequest1 = OkGo.get(siteUrl)
                                        .tag(position);
                                // Saved as cache/s9camera/emojis.zip; each download of this
                                // category writes to the same name.
                                getRequest1.execute(new FileCallback(context.getCacheDir().getAbsolutePath() + File.separator + "s9camera",
                                        "emojis.zip") {
                                    @Override
                                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                                        // Only a successful response is logged and unpacked.
                                        if (response.isSuccessful()) {
                                            usedTime[1] = System.currentTimeMillis();
                                            // Logs the elapsed time; for example, a start of 1000
                                            // and an end of 3500 logs 2500 ms.
                                            DownloadTimeStats.logDownloadTime(hostFragment.getContext(), usedTime[1] - usedTime[0]);
                                            try {
                                                String file = response.body().getAbsolutePath();
                                                // Runs before unzipFile; if it throws, the catch
                                                // sends the archive to installFailed and nothing is
                                                // unpacked.
                                                checkZipEntries(file, stickerDir);
                                                ZipUtils.unzipFile(file, stickerDir);
                                                SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
                                                // The value is the archive path, but only whether it
                                                // is non-null is ever checked, because the archive
                                                // itself is deleted a few steps later.
                                                pre.edit().putString("emojis", response.body().getAbsolutePath()).apply();
                                                holder.progressBar.stop();

                                                File file1 = response.body();
                                                if (file1 != null && file1.exists()) {
                                                    // The archive is removed once unpacked, so only the
                                                    // category folder under stickerDir remains.
                                                    file1.delete();
                                                }
                                                emojisLoading = false;
                                                // The newly installed tab becomes the selected one
                                                // and all rows are redrawn.
                                                selectedIndex = position;
                                                notifyDataSetChanged();

                                                File file2 = new File(stickerDir + File.separator + "emojis");
                                                String assetPath1 = file2.getAbsolutePath();
                                                // Opens the new category right away and records it,
                                                // so a next tap on this tab hides it.
                                                hostFragment.loadStickers(assetPath1, position);
                                                selectedPath = assetPath1;
                                            } catch (Exception e) {
                                                // Cleared here because installFailed does not touch
                                                // the per-category flags.
                                                emojisLoading = false;
                                                installFailed(holder, position, response.body());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(com.lzy.okgo.model.Response<File> response) {
                                        // The failure path clears the category key, resets the
                                        // selection to tab 0, deletes any partial file and clears
                                        // the loading flag before calling notifyItemChanged(position).
                                        super.onError(response);
                                        holder.progressBar.stop();
                                        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
                                        pre.edit().putString("emojis", null).apply();
                                        selectedIndex = 0;

                                        // The body can be null on an error, hence the check before
                                        // deleting any partial file.
                                        File file = response.body();
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }
                                        emojisLoading = false;
                                        StickerAdapter2.this.notifyItemChanged(position);
                                    }
                                });
                            } else {
                                // Any exception thrown while showing the toast is swallowed, so
                                // the tap ends quietly.
                                try {
                                    ToastUtil.makeText(context, "No network", Toast
                                            .LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        }
                        break;
                    // Same flow as tab 1, with the "face" key, the face folder, face.zip and
                    // faceLoading.
                    case 2:
                        SharedPreferences pre2 = PreferenceManager.getDefaultSharedPreferences(context);
                        String pre2Str = pre2.getString("face", null);
                        File file2 = new File(stickerDir + File.separator + "face");
                        if (file2.exists() && pre2Str != null) {
                            faceLoading = false;
                            selectedIndex = position;
                            notifyDataSetChanged();
                            String assetPath2 = file2.getAbsolutePath();
                            if (selectedPath.equals(assetPath2)) {
                                hostFragment.hideStickers();
                                selectedPath = "";
                            } else {
                                hostFragment.loadStickers(assetPath2, position);
                                selectedPath = assetPath2;
                            }
                        } else {
                            if (faceLoading)
                                break;
                            if (InstalledShareApps.isNetworkAvailable(context)) {
                                faceLoading = true;
                                holder.progressBar.start();
                                String siteUrl = downloadUrls[position];
                                final long[] usedTime = new long[2];
                                usedTime[0] = System.currentTimeMillis();
                                // Tagged with position 2, matching its place in downloadUrls.
                                GetRequest getRequest2 = OkGo.get(siteUrl).tag(position);
                                getRequest2.execute(new FileCallback(context.getCacheDir().getAbsolutePath() + File.separator + "s9camera",
                                        "face.zip") {
                                    @Override
                                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                                        if (response.isSuccessful()) {
                                            usedTime[1] = System.currentTimeMillis();
                                            DownloadTimeStats.logDownloadTime(hostFragment.getContext(), usedTime[1] - usedTime[0]);
                                            try {
                                                String file = response.body().getAbsolutePath();
                                                checkZipEntries(file, stickerDir);
                                                // Unpacked only after checkZipEntries accepted every
                                                // entry name.
                                                ZipUtils.unzipFile(file, stickerDir);
                                                SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
                                                pre.edit().putString("face", response.body().getAbsolutePath()).apply();
                                                holder.progressBar.stop();

                                                File file1 = response.body();
                                                if (file1 != null && file1.exists()) {
                                                    file1.delete();
                                                }
                                                faceLoading = false;
                                                selectedIndex = position;
                                                notifyDataSetChanged();

                                                File file2 = new File(stickerDir + File.separator + "face");
                                                String assetPath = file2.getAbsolutePath();
                                                hostFragment.loadStickers(assetPath, position);
                                                selectedPath = assetPath;
                                            } catch (Exception e) {
                                                faceLoading = false;
                                                installFailed(holder, position, response.body());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(com.lzy.okgo.model.Response<File> response) {
                                        super.onError(response);
                                        holder.progressBar.stop();
                                        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
                                        pre.edit().putString("face", null).apply();
                                        // Only this row is redrawn below; selectedIndex is now 0
                                        // for the next bind of any row.
                                        selectedIndex = 0;

                                        File file = response.body();
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }
                                        faceLoading = false;
                                        StickerAdapter2.this.notifyItemChanged(position);
                                    }
                                });

                            } else {
                                try {
                                    ToastUtil.makeText(context, "No network", Toast
                                            .LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }

                        }
                        break;
                    // Same flow as tab 1, with the "glass" key, the glass folder, glass.zip and
                    // glassLoading.
                    case 3:
                        SharedPreferences pre3 = PreferenceManager.getDefaultSharedPreferences(context);
                        String pre3Str = pre3.getString("glass", null);
                        File file3 = new File(stickerDir + File.separator + "glass");
                        if (file3.exists() && pre3Str != null) {
                            glassLoading = false;
                            selectedIndex = position;
                            notifyDataSetChanged();
                            String assetPath3 = file3.getAbsolutePath();
                            if (selectedPath.equals(assetPath3)) {
                                hostFragment.hideStickers();
                                selectedPath = "";
                            } else {
                                hostFragment.loadStickers(assetPath3, position);
                                selectedPath = assetPath3;
                            }
                        } else {
                            // A repeated tap during the glass download is ignored.
                            if (glassLoading)
                                break;
                            if (InstalledShareApps.isNetworkAvailable(context)) {
                                glassLoading = true;
                                holder.progressBar.start();
                                String siteUrl = downloadUrls[position];
                                final long[] usedTime = new long[2];
                                usedTime[0] = System.currentTimeMillis();
                                GetRequest getRequest3 = OkGo.get(siteUrl).tag(position);
                                getRequest3.execute(new FileCallback(context.getCacheDir().getAbsolutePath() + File.separator + "s9camera", "glass.zip") {
                                    @Override
                                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                                        if (response.isSuccessful()) {
                                            usedTime[1] = System.currentTimeMillis();
                                            DownloadTimeStats.logDownloadTime(hostFragment.getContext(), usedTime[1] - usedTime[0]);
                                            try {
                                                String file = response.body().getAbsolutePath();
                                                checkZipEntries(file, stickerDir);
                                                ZipUtils.unzipFile(file, stickerDir);
                                                SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
                                                // Marks glass as installed for both the bind rule
                                                // and the installed check.
                                                pre.edit().putString("glass", response.body().getAbsolutePath()).apply();
                                                holder.progressBar.stop();

                                                File file1 = response.body();
                                                if (file1 != null && file1.exists()) {
                                                    file1.delete();
                                                }
                                                glassLoading = false;
                                                selectedIndex = position;
                                                notifyDataSetChanged();

                                                File file2 = new File(stickerDir + File.separator + "glass");
                                                String assetPath = file2.getAbsolutePath();
                                                hostFragment.loadStickers(assetPath, position);
                                                selectedPath = assetPath;
                                            } catch (Exception e) {
                                                glassLoading = false;
                                                installFailed(holder, position, response.body());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(com.lzy.okgo.model.Response<File> response) {
                                        super.onError(response);
                                        holder.progressBar.stop();
                                        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
                                        pre.edit().putString("glass", null).apply();
                                        selectedIndex = 0;

                                        File file = response.body();
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }
                                        glassLoading = false;
                                        StickerAdapter2.this.notifyItemChanged(position);
                                    }
                                });

                            } else {
                                try {
                                    ToastUtil.makeText(context, "No network", Toast
                                            .LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }

                        }
                        break;
                    // Same flow as tab 1, with the "heart" key, the heart folder, heart.zip and
                    // heartLoading.
                    case 4:
                        SharedPreferences pre4 = PreferenceManager.getDefaultSharedPreferences(context);
                        String pre4Str = pre4.getString("heart", null);
                        File file4 = new File(stickerDir + File.separator + "heart");
                        if (file4.exists() && pre4Str != null) {
                            heartLoading = false;
                            selectedIndex = position;
                            notifyDataSetChanged();
                            String assetPath4 = file4.getAbsolutePath();
                            if (selectedPath.equals(assetPath4)) {
                                hostFragment.hideStickers();
                                selectedPath = "";
                            } else {
                                hostFragment.loadStickers(assetPath4, position);
                                selectedPath = assetPath4;
                            }
                        } else {
                            if (heartLoading)
                                break;
                            if (InstalledShareApps.isNetworkAvailable(context)) {
                                heartLoading = true;
                                holder.progressBar.start();
                                String siteUrl = downloadUrls[position];
                                final long[] usedTime = new long[2];
                                usedTime[0] = System.currentTimeMillis();
                                GetRequest getRequest4 = OkGo.get(siteUrl).tag(position);
                                getRequest4.execute(new FileCallback(context.getCacheDir().getAbsolutePath() + File.separator + "s9camera", "heart.zip") {
                                    @Override
                                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                                        if (response.isSuccessful()) {
                                            usedTime[1] = System.currentTimeMillis();
                                            DownloadTimeStats.logDownloadTime(hostFragment.getContext(), usedTime[1] - usedTime[0]);
                                            try {
                                                // The file written by FileCallback into the cache
                                                // folder.
                                                String file = response.body().getAbsolutePath();
                                                checkZipEntries(file, stickerDir);
                                                ZipUtils.unzipFile(file, stickerDir);
                                                SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
                                                pre.edit().putString("heart", response.body().getAbsolutePath()).apply();
                                                holder.progressBar.stop();

                                                File file1 = response.body();
                                                if (file1 != null && file1.exists()) {
                                                    file1.delete();
                                                }
                                                heartLoading = false;
                                                selectedIndex = position;
                                                notifyDataSetChanged();

                                                File file2 = new File(stickerDir + File.separator + "heart");
                                                String assetPath = file2.getAbsolutePath();
                                                hostFragment.loadStickers(assetPath, position);
                                                selectedPath = assetPath;
                                            } catch (Exception e) {
                                                heartLoading = false;
                                                installFailed(holder, position, response.body());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(com.lzy.okgo.model.Response<File> response) {
                                        super.onError(response);
                                        holder.progressBar.stop();
                                        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
                                        // Removing the key makes the next tap start a fresh
                                        // download.
                                        pre.edit().putString("heart", null).apply();
                                        selectedIndex = 0;

                                        File file = response.body();
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }
                                        heartLoading = false;
                                        StickerAdapter2.this.notifyItemChanged(position);
                                    }
                                });

                            } else {
                                try {
                                    ToastUtil.makeText(context, "No network", Toast
                                            .LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }

                        }
                        break;
                    // Same flow as tab 1, with the "shines" key, the shines folder, shines.zip and
                    // shinesLoading.
                    case 5:
                        SharedPreferences pre5 = PreferenceManager.getDefaultSharedPreferences(context);
                        String pre5Str = pre5.getString("shines", null);
                        File file5 = new File(stickerDir + File.separator + "shines");
                        if (file5.exists() && pre5Str != null) {
                            shinesLoading = false;
                            selectedIndex = position;
                            notifyDataSetChanged();
                            String assetPath5 = file5.getAbsolutePath();
                            if (selectedPath.equals(assetPath5)) {
                                hostFragment.hideStickers();
                                selectedPath = "";
                            } else {
                                hostFragment.loadStickers(assetPath5, position);
                                selectedPath = assetPath5;
                            }
                        } else {
                            if (shinesLoading)
                                break;
                            if (InstalledShareApps.isNetworkAvailable(context)) {
                                shinesLoading = true;
                                holder.progressBar.start();
                                String siteUrl = downloadUrls[position];
                                // Start and end times for this download only; each tap that starts
                                // a download gets its own array.
                                final long[] usedTime = new long[2];
                                usedTime[0] = System.currentTimeMillis();
                                GetRequest getRequest5 = OkGo.get(siteUrl).tag(position);
                                getRequest5.execute(new FileCallback(context.getCacheDir().getAbsolutePath() + File.separator + "s9camera", "shines.zip") {
                                    @Override
                                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                                        if (response.isSuccessful()) {
                                            usedTime[1] = System.currentTimeMillis();
                                            DownloadTimeStats.logDownloadTime(hostFragment.getContext(), usedTime[1] - usedTime[0]);
                                            try {
                                                String file = response.body().getAbsolutePath();
                                                checkZipEntries(file, stickerDir);
                                                ZipUtils.unzipFile(file, stickerDir);
                                                SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
                                                pre.edit().putString("shines", response.body().getAbsolutePath()).apply();
                                                holder.progressBar.stop();

                                                File file1 = response.body();
                                                if (file1 != null && file1.exists()) {
                                                    file1.delete();
                                                }
                                                shinesLoading = false;
                                                selectedIndex = position;
                                                notifyDataSetChanged();

                                                File file2 = new File(stickerDir + File.separator + "shines");
                                                String assetPath = file2.getAbsolutePath();
                                                hostFragment.loadStickers(assetPath, position);
                                                selectedPath = assetPath;
                                            } catch (Exception e) {
                                                // Clears the flag before the failure handling so
                                                // that later taps are not ignored.
                                                shinesLoading = false;
                                                installFailed(holder, position, response.body());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(com.lzy.okgo.model.Response<File> response) {
                                        super.onError(response);
                                        holder.progressBar.stop();
                                        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
                                        pre.edit().putString("shines", null).apply();
                                        selectedIndex = 0;

                                        File file = response.body();
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }
                                        shinesLoading = false;
                                        StickerAdapter2.this.notifyItemChanged(position);
                                    }
                                });

                            } else {
                                try {
                                    ToastUtil.makeText(context, "No network", Toast
                                            .LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }

                        }
                        break;
                    // Same flow as tab 1, with the "stars" key, the stars folder, stars.zip and
                    // starsLoading.
                    case 6:
                        SharedPreferences pre6 = PreferenceManager.getDefaultSharedPreferences(context);
                        String pre6Str = pre6.getString("stars", null);
                        File file6 = new File(stickerDir + File.separator + "stars");
                        if (file6.exists() && pre6Str != null) {
                            starsLoading = false;
                            selectedIndex = position;
                            notifyDataSetChanged();
                            String assetPath6 = file6.getAbsolutePath();
                            if (selectedPath.equals(assetPath6)) {
                                hostFragment.hideStickers();
                                selectedPath = "";
                            } else {
                                hostFragment.loadStickers(assetPath6, position);
                                selectedPath = assetPath6;
                            }
                        } else {
                            if (starsLoading)
                                break;
                            if (InstalledShareApps.isNetworkAvailable(context)) {
                                starsLoading = true;
                                holder.progressBar.start();
                                String siteUrl = downloadUrls[position];
                                final long[] usedTime = new long[2];
                                usedTime[0] = System.currentTimeMillis();
                                // Tagged with position 6, the last index of downloadUrls.
                                GetRequest getRequest6 = OkGo.get(siteUrl).tag(position);
                                getRequest6.execute(new FileCallback(context.getCacheDir().getAbsolutePath() + File.separator + "s9camera", "stars.zip") {
                                    @Override
                                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                                        if (response.isSuccessful()) {
                                            usedTime[1] = System.currentTimeMillis();
                                            DownloadTimeStats.logDownloadTime(hostFragment.getContext(), usedTime[1] - usedTime[0]);
                                            try {
                                                String file = response.body().getAbsolutePath();
                                                checkZipEntries(file, stickerDir);
                                                ZipUtils.unzipFile(file, stickerDir);
                                                SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
                                                pre.edit().putString("stars", response.body().getAbsolutePath()).apply();
                                                holder.progressBar.stop();

                                                File file1 = response.body();
                                                if (file1 != null && file1.exists()) {
                                                    file1.delete();
                                                }
                                                starsLoading = false;
                                                selectedIndex = position;
                                                notifyDataSetChanged();

                                                File file2 = new File(stickerDir + File.separator + "stars");
                                                String assetPath = file2.getAbsolutePath();
                                                hostFragment.loadStickers(assetPath, position);
                                                // Recorded after loadStickers so the toggle test on
                                                // the next tap sees the stars folder.
                                                selectedPath = assetPath;
                                            } catch (Exception e) {
                                                starsLoading = false;
                                                installFailed(holder, position, response.body());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(com.lzy.okgo.model.Response<File> response) {
                                        super.onError(response);
                                        holder.progressBar.stop();
                                        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
                                        pre.edit().putString("stars", null).apply();
                                        selectedIndex = 0;

                                        File file = response.body();
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }
                                        starsLoading = false;
                                        StickerAdapter2.this.notifyItemChanged(position);
                                    }
                                });

                            } else {
                                try {
                                    ToastUtil.makeText(context, "No network", Toast
                                            .LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }

                        }
                        break;
                    // The built-in tab never downloads. It is selected first, and then the shown
                    // path is toggled. Because selectedPath starts as this path, the first tap
                    // here hides the stickers and the second tap loads them.
                    case 0:
                        selectedIndex = position;
                        notifyDataSetChanged();
                        // A relative path, unlike the absolute folder paths of the downloaded
                        // tabs, so the two kinds never compare equal.
                        String assetPath = builtInPaths[position];
                        if (selectedPath.equals(assetPath)) {
                            hostFragment.hideStickers();
                            selectedPath = "";
                        } else {
                            hostFragment.loadStickers(assetPath, position);
                            selectedPath = assetPath;
                        }
                        break;
                    // Not reached while getItemCount() returns seven.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * A downloaded category that could not be unpacked: the spinner stops, tab 0 is selected again,
     * the archive is deleted and the row is redrawn. The caller clears the category's loading flag.
     */
    private void installFailed(StickerViewHolder holder, int position, File archive) {
        holder.progressBar.stop();
        // Only this row is redrawn below, so the reset index shows on the other rows when they are
        // next bound.
        selectedIndex = 0;
        if (archive != null && archive.exists()) {
            // Removes the rejected or half-read archive so the next attempt downloads it again.
            archive.delete();
        }
        notifyItemChanged(position);
        // Any exception thrown while showing the toast is swallowed, as on the no-network path.
        try {
            ToastUtil.makeText(context, "Sticker install failed", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * Caches the three views of view_sticker_type_item. The fields are public because
     * onBindViewHolder, the click listener and the download callbacks all reach them through the
     * holder.
     */
    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout stickerLayout;
        public ImageView iconView;
        /**
         * Started and stopped by the bind rule and by the download paths; it is never hidden, only
         * stopped.
         */
        public RotateLoading progressBar;

        public StickerViewHolder(View itemView) {
            super(itemView);

            stickerLayout = itemView.findViewById(R.id.sticker_item_layout);
            iconView = itemView.findViewById(R.id.icon);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }
}
