/*
 * Stand-in picker for the app's customised PictureSelector build and for ImageSelector (neither can
 * be had). It lists the pictures on the device (the media store, else the Pictures and DCIM
 * folders), lets the user tick them, and returns them. With a crop folder it crops each picture to
 * its requested width and height (the centre, at that aspect ratio) and returns LocalMedia under
 * EXTRA_RESULT_MEDIA; without one it returns the paths under the key the caller names.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    public static final String EXTRA_RESULT_MEDIA = "extra_result_media";
    public static final String EXTRA_RESULT_KEY = "extra_result_key";
    static final String EXTRA_MAX = "extra_max";
    static final String EXTRA_MIN = "extra_min";
    static final String EXTRA_CROP_WIDTH = "extra_crop_width";
    static final String EXTRA_CROP_HEIGHT = "extra_crop_height";
    static final String EXTRA_CROP_WIDTHS = "extra_crop_widths";
    static final String EXTRA_CROP_HEIGHTS = "extra_crop_heights";
    static final String EXTRA_CROP_FOLDER = "extra_crop_folder";

    private final List<String> pictures = new ArrayList<String>();
    private final List<String> picked = new ArrayList<String>();
    private int max;
    private int min;

    public static Intent pathsIntent(Activity activity, int max, String resultKey) {
        return new Intent(activity, PictureSelectorActivity.class)
                .putExtra(EXTRA_MAX, max).putExtra(EXTRA_MIN, 1).putExtra(EXTRA_RESULT_KEY, resultKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra(EXTRA_MAX, 1);
        min = getIntent().getIntExtra(EXTRA_MIN, 1);
        findPictures();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final GridView grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public Object getItem(int position) {
                return pictures.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView == null ? new ImageView(parent.getContext()) : (ImageView) convertView;
                view.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String path = pictures.get(position);
                if (PictureSelectionModel.imageEngine != null) {
                    PictureSelectionModel.imageEngine.loadImage(parent.getContext(), path, view);
                } else {
                    view.setImageBitmap(decode(path, 240));
                }
                boolean chosen = picked.contains(path);
                view.setAlpha(chosen ? 0.5f : 1f);
                view.setBackgroundColor(chosen ? Color.rgb(0x3d, 0x7b, 0xf7) : Color.TRANSPARENT);
                view.setPadding(6, 6, 6, 6);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = pictures.get(position);
                if (picked.contains(path)) {
                    picked.remove(path);
                } else if (picked.size() < max) {
                    picked.add(path);
                }
                ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithPicked();
            }
        });
        root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void findPictures() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (RuntimeException e) {
            cursor = null;
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                pictures.add(cursor.getString(0));
            }
            cursor.close();
        }
        if (pictures.isEmpty()) {
            for (String folder : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
                File[] files = Environment.getExternalStoragePublicDirectory(folder).listFiles();
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    String name = file.getName().toLowerCase();
                    if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg")
                            || name.endsWith(".png") || name.endsWith(".webp"))) {
                        pictures.add(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    private void finishWithPicked() {
        if (picked.size() < min) {
            Toast.makeText(this, "请至少选择" + min + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        String resultKey = getIntent().getStringExtra(EXTRA_RESULT_KEY);
        if (resultKey != null) {
            data.putStringArrayListExtra(resultKey, new ArrayList<String>(picked));
        } else {
            ArrayList<LocalMedia> media = new ArrayList<LocalMedia>();
            for (int i = 0; i < picked.size(); i++) {
                media.add(new LocalMedia(picked.get(i), crop(picked.get(i), i)));
            }
            data.putExtra(EXTRA_RESULT_MEDIA, media);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /** The cropped copy of the i-th picked picture, or null when it cannot be cropped. */
    private String crop(String path, int i) {
        // Cropping here happens without any screen: the centre of the picture is cut at the
        // requested aspect ratio and scaled to exactly width by height. PictureSelector instead
        // opens its UCrop screen, where the user frames each picture.
        String folder = getIntent().getStringExtra(EXTRA_CROP_FOLDER);
        int width = sizeAt(EXTRA_CROP_WIDTHS, i, getIntent().getIntExtra(EXTRA_CROP_WIDTH, 0));
        int height = sizeAt(EXTRA_CROP_HEIGHTS, i, getIntent().getIntExtra(EXTRA_CROP_HEIGHT, 0));
        Bitmap source = decode(path, Math.max(width, height));
        if (folder == null || width <= 0 || height <= 0 || source == null) {
            return null;
        }
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        int cropW = Math.min(source.getWidth(), Math.round(width / scale));
        int cropH = Math.min(source.getHeight(), Math.round(height / scale));
        Bitmap centre = Bitmap.createBitmap(source, (source.getWidth() - cropW) / 2,
                (source.getHeight() - cropH) / 2, cropW, cropH);
        Bitmap out = Bitmap.createScaledBitmap(centre, width, height, true);
        File file = new File(folder, "crop_" + System.currentTimeMillis() + "_" + i + ".jpg");
        file.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private int sizeAt(String key, int i, int fallback) {
        ArrayList<Integer> sizes = (ArrayList<Integer>) getIntent().getSerializableExtra(key);
        return sizes != null && i < sizes.size() && sizes.get(i) != null ? sizes.get(i) : fallback;
    }

    /** Decodes a picture sampled down to about the given size. */
    private static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (size > 0 && options.outWidth / (options.inSampleSize * 2) >= size
                && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
