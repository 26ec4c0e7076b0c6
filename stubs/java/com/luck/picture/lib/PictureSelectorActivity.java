// Part of the stand-in for PictureSelector 2.2 (not served): a screen without a view that asks the
// system's picker (ACTION_GET_CONTENT) or camera (ACTION_IMAGE_CAPTURE) for media, copies what comes
// back into the cache, compresses large pictures, and returns the list that
// PictureSelector.obtainMultipleResult reads.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's activity, which shows its own album grid and records video with the camera
 * when ofVideo is asked for, this one always asks the camera for a JPEG photo, whatever mimeType
 * is passed. onCreate starts the picker or camera only on a fresh start; after recreation it only
 * restores the camera file path. onActivityResult keeps the earlier selection, capped at
 * maxSelectNum, and adds the new media. If the user cancels or a copy fails, it answers
 * RESULT_CANCELED and drops the earlier selection as well.
 */
public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MIME_TYPE = "mimeType";
    static final String EXTRA_CAMERA = "camera";
    static final String EXTRA_MAX = "maxSelectNum";
    static final String EXTRA_COMPRESS_KB = "minimumCompressSize";
    static final String EXTRA_RESULT = "extra_result_media";
    private static final String STATE_CAMERA_FILE = "cameraFile";
    private static final String[] TYPES = {"image/*", "image/*", "video/*", "audio/*"};

    private String cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraFile = savedInstanceState.getString(STATE_CAMERA_FILE);
            return;
        }
        Intent intent;
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            File file = newFile("jpg");
            cameraFile = file.getPath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uriFor(this, file))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(TYPES[getIntent().getIntExtra(EXTRA_MIME_TYPE, PictureConfig.TYPE_IMAGE)])
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX, 1) > 1);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAMERA_FILE, cameraFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int mimeType = getIntent().getIntExtra(EXTRA_MIME_TYPE, PictureConfig.TYPE_IMAGE);
        int max = getIntent().getIntExtra(EXTRA_MAX, 1);
        ArrayList<LocalMedia> result = new ArrayList<>();
        List<LocalMedia> selected = getIntent().getParcelableArrayListExtra(EXTRA_RESULT);
        if (selected != null) {
            result.addAll(selected.subList(0, Math.min(max, selected.size())));
        }
        try {
            if (cameraFile != null) {
                result.add(media(new File(cameraFile), mimeType, "image/jpeg"));
            } else {
                List<Uri> uris = new ArrayList<>();
                ClipData clip = data == null ? null : data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                } else if (data != null && data.getData() != null) {
                    uris.add(data.getData());
                }
                for (int i = 0; i < uris.size() && result.size() < max; i++) {
                    result.add(copy(uris.get(i), mimeType));
                }
            }
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_RESULT, result));
        finish();
    }

    /** Copies the picked content into the cache, where the app can read it as a file. */
    private LocalMedia copy(Uri uri, int mimeType) throws IOException {
        String type = getContentResolver().getType(uri);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }
        if (type == null) {
            type = TYPES[mimeType].replace("*", mimeType == PictureConfig.TYPE_IMAGE ? "jpeg" : "mp4");
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File file = newFile(extension == null ? "bin" : extension);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return media(file, mimeType, type);
    }

    private LocalMedia media(File file, int mimeType, String type) throws IOException {
        long duration = 0;
        if (PictureMimeType.pictureToVideo(type) != PictureConfig.TYPE_IMAGE) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getPath());
                String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = d == null ? 0 : Long.parseLong(d);
            } catch (RuntimeException e) {
                duration = 0;
            } finally {
                retriever.release();
            }
        }
        LocalMedia media = new LocalMedia(file.getPath(), duration, mimeType, type);
        int minimumKb = getIntent().getIntExtra(EXTRA_COMPRESS_KB, -1);
        if (minimumKb >= 0 && type.startsWith("image/") && !type.equals("image/gif")) {
            media.setCompressPath(compress(file, minimumKb));
            media.setCompressed(true);
        }
        return media;
    }

    /** A JPEG of at most 1280 pixels on the long side; files under minimumKb are kept as they are. */
    private String compress(File file, int minimumKb) throws IOException {
        if (file.length() <= minimumKb * 1024L) {
            return file.getPath();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return file.getPath();
        }
        File out = newFile("jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } finally {
            bitmap.recycle();
        }
        return out.getPath();
    }

    private File newFile(String extension) {
        File dir = new File(getCacheDir(), "picture");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "_" + dir.list().length + "." + extension);
    }

    /** A content Uri of the app's FileProvider for file, or a file Uri when the app declares none. */
    static Uri uriFor(Context context, File file) {
        try {
            ProviderInfo[] providers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                if (FileProvider.class.getName().equals(provider.name)) {
                    return FileProvider.getUriForFile(context, provider.authority, file);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always found
        }
        return Uri.fromFile(file);
    }
}
