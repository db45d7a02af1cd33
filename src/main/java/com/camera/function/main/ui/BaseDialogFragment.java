package com.camera.function.main.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.camera.function.main.util.CameraDirectory;
import com.galaxys.camera4k.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BaseDialogFragment extends DialogFragment {
    private AlertDialog folderDialog;
    private ListView folderList;
    private File currentFolder;

    private String selectedName;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        final String oldSaveLocation = sharedPreferences.getString(PrefKeys.getSaveLocationKey(), "s9 camera");
        File saveFolder = CameraDirectory.getSaveFolder(oldSaveLocation);

        folderList = new ListView(activity);

        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                FolderEntry folderEntry = (FolderEntry) adapter.getItemAtPosition(position);
                File folder = folderEntry.getFolder();

                listFolders(folder);
            }
        });

        folderDialog = new AlertDialog.Builder(activity)
                .setView(folderList)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.new_folder, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        folderDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button okButton = folderDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                okButton.setTextColor(getResources().getColor(R.color.settings_title));
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmSelection()) {
                            folderDialog.dismiss();
                        }
                    }
                });

                Button newButton = folderDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                newButton.setTextColor(getResources().getColor(R.color.settings_title));
                newButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNewFolderDialog();
                    }
                });

                Button cancelButton = folderDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                cancelButton.setTextColor(getResources().getColor(R.color.settings_title));
            }
        });

        // recreate the saved folder if it is missing
        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }

        // open initial folder
        listFolders(saveFolder);
        if (!isCurrentFolderWritable()) {
            // fall back to the DCIM folder, then to the root
            listFolders(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
            if (currentFolder == null) {
                listFolders(new File("/"));
            }
        }

        return folderDialog;
    }

    private boolean isCurrentFolderWritable() {
        boolean can_write = false;
        try {
            if (currentFolder != null && currentFolder.canWrite()) {
                can_write = true;
            }
        } catch (Exception e) {
        }
        return can_write;
    }

    private static class FolderNameFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                // reject characters that are not allowed in folder names
                if ("|\\?*<\":>".indexOf(source.charAt(i)) != -1) {
                    return "";
                }
            }
            return null;
        }
    }

    private void showNewFolderDialog() {
        if (currentFolder == null) {
            return;
        }

        if (!isCurrentFolderWritable()) {
            Activity activity = getActivity();
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            try {
                if (currentapiVersion >= 19) {
                    ToastUtil.makeText(activity, R.string.cant_write_folder_above_19, Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtil.makeText(activity, R.string.cant_write_folder, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
            return;
        }

        final EditText editText = new EditText(getActivity());
        editText.setSingleLine();
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new FolderNameFilter();
        editText.setFilters(filterArray);

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.enter_new_folder).setView(editText).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (editText.getText().length() != 0) {
                    try {
                        String new_folder = currentFolder.getAbsolutePath() + File.separator + editText.getText().toString();
                        File file = new File(new_folder);
                        if (file.exists()) {
                            try {
                                ToastUtil.makeText(getActivity(), R.string.folder_exists, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        } else if (file.mkdirs()) {
                            listFolders(currentFolder);
                        } else {
                            try {
                                ToastUtil.makeText(getActivity(), R.string.failed_create_folder, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        try {
                            ToastUtil.makeText(getActivity(), R.string.failed_create_folder, Toast.LENGTH_SHORT).show();
                        } catch (Exception e2) {
                        }
                    }
                }
            }
        }).setNegativeButton(android.R.string.cancel, null).create();
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    private static class FolderEntry implements Comparable {
        private final File folder;
        private final String label;
        private final int type; // lower values are sorted first

        FolderEntry(File folder, String label, int type) {
            this.folder = folder;
            this.label = label;
            this.type = type;
        }

        public int compareEntries(FolderEntry another) {
            if (type < another.type) {
                return -1;
            } else if (type > another.type) {
                return +1;
            }
            return folder.getName().toLowerCase(Locale.US).compareTo(another.getFolder().getName().toLowerCase(Locale.US));
        }

        File getFolder() {
            return folder;
        }

        @Override
        public int compareTo(Object another) {
            return this.compareEntries((FolderEntry) another);
        }

        @Override
        public boolean equals(Object another) {
            if (!(another instanceof FolderEntry)) {
                return false;
            }
            FolderEntry that = (FolderEntry) another;
            if (this.type != that.type) {
                return false;
            }
            return folder.getName().toLowerCase(Locale.US).equals(that.getFolder().getName().toLowerCase(Locale.US));
        }

        @Override
        public int hashCode() {
            return folder.getName().toLowerCase(Locale.US).hashCode();
        }

        @Override
        public String toString() {
            if (label != null) {
                return label;
            }
            return folder.getName();
        }
    }

    private void listFolders(File folder) {
        if (folder == null) {
            return;
        }
        File[] files = null;
        try {
            files = folder.listFiles();
        } catch (Exception e) {
        }

        List<FolderEntry> sub_folders = new ArrayList<>();
        if (folder.getParentFile() != null) {
            sub_folders.add(new FolderEntry(folder.getParentFile(), getResources().getString(R.string.parent_folder), 0));
        }
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!pictures.equals(folder) && !pictures.equals(folder.getParentFile())) {
            sub_folders.add(new FolderEntry(pictures, null, 1));
        }
        if (files != null) {
            for (File sub_folder : files) {
                if (sub_folder.isDirectory()) {
                    sub_folders.add(new FolderEntry(sub_folder, null, 2));
                }
            }
        }
        Collections.sort(sub_folders);
        ArrayAdapter<FolderEntry> adapter = new ArrayAdapter<>(getActivity(), R.layout.save_folder_layout, sub_folders);
        folderList.setAdapter(adapter);
        folderList.setDivider(null);
        folderList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        folderList.setVerticalScrollBarEnabled(false);

        this.currentFolder = folder;
        this.folderDialog.setTitle(currentFolder.getAbsolutePath());
    }

    private boolean confirmSelection() {
        if (currentFolder == null) {
            return false;
        }

        if (!isCurrentFolderWritable()) {
            Activity activity = getActivity();
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            try {
                if (currentapiVersion >= 19) {
                    ToastUtil.makeText(activity, R.string.cant_write_folder_above_19, Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtil.makeText(activity, R.string.cant_write_folder, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
            return false;
        }

        File pictures = CameraDirectory.getBaseFolder();

        // folders directly inside the base folder are stored by name only
        String new_save_location = currentFolder.getAbsolutePath();
        if (currentFolder.getParentFile() != null && currentFolder.getParentFile().equals(pictures)) {
            new_save_location = currentFolder.getName();
        }

        selectedName = new_save_location;

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        listFolders(currentFolder);
    }

    public String getSelectedName() {
        return selectedName;
    }
}
