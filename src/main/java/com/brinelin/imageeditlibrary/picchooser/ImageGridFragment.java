/*
 * Lists each folder of external images as one grid cell. MediaStore rows come back sorted so the
 * rows of one folder are adjacent, and a single pass folds each run into an ImageBucket that
 * counts its rows and keeps the first row's path as thumbnail. With no rows, a toast is shown and
 * the activity is finished. Tapping a cell passes that bucket's id to the host, which must be a
 * SelectPictureActivity because of the cast.
 */
package com.brinelin.imageeditlibrary.picchooser;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R.Id;
import com.brinelin.imageeditlibrary.R.Layout;
import com.brinelin.imageeditlibrary.R.Strings;

import java.util.ArrayList;
import java.util.List;

public class ImageGridFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(Layout.gallery, null);
        // Column order fixes the indexes read below: 0 is the file path, 1 the folder name, 2 the
        // folder id.
        final String[] projection = new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};
        // Sorting by bucket name and then bucket id groups each bucket's rows together, and within a bucket the
        // newest image comes first, so that image becomes the thumbnail.
        final Cursor c = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC, " + MediaStore.Images.Media.BUCKET_ID + " ASC, " + MediaStore.Images.Media.DATE_MODIFIED + " DESC");

        final List<MediaItem> buckets = new ArrayList<>();
        // Bucket currently being counted; a row with a different folder id starts a new one, so
        // grouping depends on the sort order above. Example: folder ids 7, 7, 9 give two buckets
        // with counts 2 and 1.
        ImageBucket dcim = null;
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    if (dcim != null && dcim.bucketId == c.getInt(2)) {
                        dcim.imageCount++;
                    } else {
                        dcim = new ImageBucket(c.getString(1), c.getString(0), "", c.getInt(2));
                        buckets.add(dcim);
                    }
                    c.moveToNext();
                }
            }
            c.close();
        }

        // Also reached when the query returns null.
        if (buckets.isEmpty()) {
            if (getActivity() != null) {
                try {
                    ToastUtil.makeText(getActivity(), Strings.no_images, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
            getActivity().finish();
            return view;
        }

        final GridView gridView = (GridView) view.findViewById(Id.grid);
        // The list holds only ImageBucket objects, so the adapter draws folder rows.
        gridView.setAdapter(new ImageAdapter(getActivity(), buckets));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                final SelectPictureActivity activity = (SelectPictureActivity) getActivity();
                // Grid position indexes straight into buckets, the same list the adapter shows.
                activity.showBucket(((ImageBucket) buckets.get(position)).bucketId);
            }
        });
        return view;
    }

}
