/*
 * Downloads an image on a background thread into a Pictures folder under external storage and
 * reports the result on the main thread. doInBackground delegates to ImageDownloader.saveImage,
 * which opens an HTTP connection with 15-second timeouts, names the file from any Location header
 * or the request path plus the Content-Type subtype, streams the body to disk and asks
 * MediaScanner to index it. Any exception there becomes a null file and thus an onFailure
 * callback.
 */
package com.tappx.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class ImageSaveTask extends AsyncTask<String, Void, Boolean> {
    private final Context context;
    private final ImageSaveCallback callback;
    private final ImageDownloader downloader;

    public ImageSaveTask(Context context, ImageSaveCallback callback) {
        this(context, callback, new ImageDownloader());
    }

    public ImageSaveTask(Context context, ImageSaveCallback callback, ImageDownloader downloader) {
        this.context = context;
        this.callback = callback;
        this.downloader = downloader;
    }

    @Override
    public Boolean doInBackground(String... params) {
        // Only the first parameter is used; a null or empty argument list fails without touching
        // the network.
        if (params == null || params.length == 0 || params[0] == null) {
            return false;
        }

        File picturesDir = getPicturesDir();
        File image = ImageDownloader.download(downloader, context, params[0], picturesDir);

        // saveImage returns null on any caught error, so a non-null file is the success signal.
        return image != null;
    }

    @Override
    public void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        // Called on the UI thread; doInBackground never returns null, so unboxing success cannot
        // throw.
        if (success) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    private File getPicturesDir() {
        File picturesDir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        picturesDir.mkdirs();
        return picturesDir;
    }

    public interface ImageSaveCallback {
        void onSuccess();

        void onFailure();
    }

    public static final class ImageDownloader {
        public static File download(ImageDownloader downloader, Context context, String imageUrl, File picturesDir) {
            return downloader.saveImage(context, imageUrl, picturesDir);
        }

        public final File saveImage(Context context, String imageUrl, File picturesDir) {
            URI originalUri = URI.create(imageUrl);
            File imageFile = null;
            HttpURLConnection urlConnection = null;
            BufferedInputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                URL actualUrl = new URL(resolveUrl(imageUrl));
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(actualUrl.openConnection());
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                inputStream = new BufferedInputStream(urlConnection.getInputStream());

                // A Location header, when present, replaces the request URI as the source of the
                // file name.
                URI uriFromHeader = originalUri;
                String locationHeader = urlConnection.getHeaderField("Location");
                if (!TextUtils.isEmpty(locationHeader)) {
                    uriFromHeader = URI.create(locationHeader);
                }

                // Example: the path /img/photo with Content-Type image/png; charset=x gives
                // photo.png, while photo.png with the same type stays photo.png.
                String finalFilename = resolveFileName(uriFromHeader, urlConnection.getHeaderFields());
                imageFile = new File(picturesDir, finalFilename);
                outputStream = new FileOutputStream(imageFile);

                // Copies the body in 16 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[16384];
                int readCount;
                while ((readCount = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, readCount);
                }

                // Registers the written file with the media scanner; a throw here still discards
                // the file reference.
                new MediaScanner(context).scanFile(imageFile, null);
            } catch (Exception e) {
                // Any failure, including one after a partial write, is reported as null; the file
                // on disk is not deleted here.
                imageFile = null;
            } finally {
                closeQuietly(inputStream);
                closeQuietly(outputStream);
            }
            return imageFile;
        }

        public final String resolveUrl(String originalUrl) {
            return originalUrl;
        }

        public final String resolveFileName(URI uri, Map<String, List<String>> headers) {
            String basePath = uri.getPath();
            // Null headers, or a URI without a path, yield a null name.
            if (basePath == null || headers == null) {
                return null;
            }
            String filename = new File(basePath).getName();
            List<String> contentTypeList = headers.get("Content-Type");
            if (contentTypeList == null || contentTypeList.isEmpty() || contentTypeList.get(0) == null) {
                return filename;
            }
            String contentType = contentTypeList.get(0);
            for (String token : contentType.split(";")) {
                if (token.contains("image/")) {
                    // Uses the text after the first slash of the first image/ token as the
                    // extension, and appends it only if the name does not already end with it.
                    String extension = "." + token.split("/")[1];
                    if (!filename.endsWith(extension)) {
                        filename += extension;
                    }
                    break;
                }
            }
            return filename;
        }

        public final void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
