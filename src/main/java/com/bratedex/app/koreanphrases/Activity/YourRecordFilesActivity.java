/*
 * Lists the audio files in the recording directory, newest first, each with its modification time
 * and size. Tapping a file opens it in an external audio player. A long press starts a
 * multi-select action mode that deletes the checked files, and the delete button empties the whole
 * directory. All setup happens inside one try in onCreate, so any failure there stops the
 * remaining setup steps. attachBaseContext wraps the context with LocaleWrapper before any
 * resources load.
 */
package com.bratedex.app.koreanphrases.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.bratedex.app.koreanphrases.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import adapters.FileSelectionAdapter;

import app.phrases.AudioFileFilter;
import app.phrases.LocaleWrapper;
import app.phrases.PhraseUtils;
import app.phrases.StoragePaths;

import app.views.PhraseItem;

public class YourRecordFilesActivity extends Activity implements View.OnClickListener {
    /**
     * Filled by listFiles in onCreate. It is null when the directory does not exist, and then the
     * sort throws and the outer catch ends setup before any list listeners are attached.
     */
    File[] recordFiles;
    /**
     * Starts from StoragePaths and is replaced in onCreate by PhraseUtils.getRecordDir.
     */
    String recordDirectory = StoragePaths.recordDirPath;
    /**
     * Backing list handed to the adapter. The item click handler indexes into it by list position,
     * so its order must match what the list displays.
     */
    private ArrayList items;
    ImageButton deleteButton;
    Context context;
    ListView listView;
    public FileSelectionAdapter adapter;
    ImageButton backButton;
    String themePreference;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before onCreate, makes every resource lookup in this
        // activity use the locale LocaleWrapper applies.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete :
                new AlertDialog.Builder(YourRecordFilesActivity.this)
                        .setTitle("Delete All Record files")
                        .setMessage("Are you sure you want to delete ALL record file?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Deletes every entry in the directory, audio or not, and
                                    // ignores each delete's result. A non-empty subdirectory
                                    // stays, since File.delete fails on it.
                                    File recordDir = new File(recordDirectory);
                                    if (recordDir.isDirectory()) {
                                        String[] children = recordDir.list();
                                        for (int i = 0; i < children.length; i++) {
                                            new File(recordDir, children[i]).delete();
                                        }
                                    }
                                    // Called whether or not each deletion succeeded, so the list
                                    // shows empty even if some files remain.
                                    adapter.clear();
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;
            //go back
            case R.id.btn_back :
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            this.themePreference = sp.getString("theme_preference_updated", "1");

            if (themePreference.equals("2")){
                setTheme(R.style.DarkTheme);
                setContentView(R.layout.activity_your_recorder_dark);
            }
            else {
                setTheme(R.style.LightTheme);
                setContentView(R.layout.activity_your_recorder);
            }
            context = YourRecordFilesActivity.this;
            // From this point the path comes from PhraseUtils.getRecordDir, the same source the
            // action-mode delete uses.
            this.recordDirectory = PhraseUtils.getRecordDir(this).toString();
            ImageButton extraButton = (ImageButton) findViewById(R.id.btn_record_extra);
            ImageButton optionsButton = (ImageButton) findViewById(R.id.btn_record_options);
            deleteButton = (ImageButton) findViewById(R.id.btn_delete);
            backButton  = (ImageButton) findViewById(R.id.btn_back);
            backButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            //set visibility
            extraButton.setVisibility(View.GONE);
            optionsButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            TextView textView = (TextView) findViewById(R.id.app_bar_title);
            textView.setText(getString(R.string.record_activity));

            listView = (ListView) findViewById(R.id.listView);
            recordFiles = new File(recordDirectory).listFiles(new AudioFileFilter());
            items = new ArrayList();
            // The row layout follows the same theme choice as the page layout.
            if (this.themePreference.equals("2")){
                adapter = new FileSelectionAdapter(this, R.layout.content_your_records_dark, this.items);
            }
            else {
                adapter = new FileSelectionAdapter(this, R.layout.content_your_records, this.items);
            }

            listView.setAdapter(adapter);

            // newest files first
            Arrays.sort(recordFiles,
                    new Comparator<File>() {
                        public int compare(File f1, File f2) {
                            // Sorts by descending modification time. A file modified at 2000 ms
                            // against one at 1000 ms returns -1, so the newer one comes first.
                            // Because items is filled in this order, list positions follow it.
                            return (f1.lastModified() > f2.lastModified()) ? -1 : ((f1.lastModified() < f2.lastModified()) ? 1 : 0);
                        }
                    }
            );

            DecimalFormat df = new DecimalFormat("0.00");
            for (int i = 0; i < recordFiles.length; i++) {
                Date date = new Date(recordFiles[i].lastModified());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String body = simpleDateFormat.format(date);
                float sizeBytes = recordFiles[i].length();
                String size;
                // Sizes below 1 MiB are shown in KB, otherwise in MB, with two decimals. For
                // example, 512000 bytes gives 500.00 KB and 2097152 bytes gives 2.00 MB.
                if (sizeBytes < 1024 * 1024) {
                    size = df.format(sizeBytes / 1024) + " KB";
                } else {
                    size = df.format(sizeBytes / (1024 * 1024)) + " MB";
                }
                String fileName = recordFiles[i].getName();
                // add itemstring data to ArrayAdapter
                items.add(new PhraseItem(fileName, body, size));
            }

            View emptyElement = findViewById(android.R.id.empty);
            listView.setEmptyView(emptyElement);
            // In this mode a long press starts the action mode handled by the
            // MultiChoiceModeListener below, while a normal tap still reaches the item click
            // listener.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    try {

                        Intent i = new Intent();
                        i.setAction(android.content.Intent.ACTION_VIEW);
                        // The path is rebuilt from the file name stored at the same position in
                        // items.
                        File file = new File(recordDirectory + "/" + ((PhraseItem) items.get(position)).getFileName());
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(context, "com.bratedex.app.koreanphrases.fileProvider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        i.setDataAndType(uri, "audio/*");
                        startActivity(i);
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.menu_record_edit, menu);
                    return true;
                }

                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                      long id, boolean checked) {
                    // update the title in the CAB and the adapter's selection
                    int checkCount = listView.getCheckedItemCount();
                    mode.setTitle(checkCount + " Selected");
                    adapter.toggleSelection(position);
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false tells the framework the menu was not changed.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                    // Respond to clicks on the actions in the CAB
                    switch (item.getItemId()) {
                        case R.id.action_delete:
                            try {
                                SparseBooleanArray selected = adapter.getSelectedItems();
                                // SparseBooleanArray keys are in ascending order, so walking
                                // backwards removes higher positions first. Lower positions still
                                // point to the same rows as earlier ones are removed.
                                for (int i = (selected.size() - 1); i >= 0; i--) {
                                    if (selected.valueAt(i)) {
                                        PhraseItem dataRow = adapter.getItem(selected.keyAt(i));
                                        File deleteFile = new File(PhraseUtils.getRecordDir(context).toString() + "/" + dataRow.getFileName());
                                        if (deleteFile.exists()) {
                                            // A row is removed from the adapter only when its file
                                            // existed and was actually deleted.
                                            if (deleteFile.delete()) {
                                                adapter.removeItem(dataRow);
                                            }
                                        }
                                    }
                                }
                                // Finishing the mode triggers onDestroyActionMode, which clears
                                // the adapter's selection.
                                mode.finish(); // Action picked, so close the CAB
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        default:
                            return false;
                    }
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // clear the adapter's selection when the CAB is removed
                    adapter.clearSelection();
                }


            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

}
