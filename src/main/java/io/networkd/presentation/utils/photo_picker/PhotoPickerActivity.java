/*
 * Shows the image files found directly in the shared pictures directory as a plain list of names.
 * It finishes with their absolute paths once the caller's number of taps is reached. photos and
 * the adapter's names are filled in the same order, so a list position indexes both.
 */
package io.networkd.presentation.utils.photo_picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the image files in the pictures folder; choosing them returns their paths.
 */
public class PhotoPickerActivity extends Activity {

    private final List<File> photos = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int photoCount = getIntent().getIntExtra(PhotoPickerView.EXTRA_PHOTO_COUNT, 1);
        // listFiles returns null when the directory cannot be listed, which leaves the list empty.
        // The pattern must match the whole lower-cased name, so PHOTO.JPG passes.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        List<String> names = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
                    photos.add(file);
                    names.add(file.getName());
                }
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected.add(photos.get(position).getAbsolutePath());
                // Every tap adds a path, even a row tapped twice; with the default count of 1, the
                // first tap returns. Leaving the screen earlier sends no RESULT_OK.
                if (selected.size() >= photoCount) {
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPickerView.KEY_SELECTED_PHOTOS, selected));
                    finish();
                }
            }
        });
        setContentView(list);
    }
}
