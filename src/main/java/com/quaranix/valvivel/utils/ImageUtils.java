/*
 * Loads images into ImageViews through Glide, falling back to placeholder colours or per-type
 * default covers, and prefixes relative paths with a server base URL. It also builds an OkHttp
 * client builder wired to the shared DnsFinder and uploads images as Base64 strings through
 * ApiRequests.submitImage. Last, it saves a rendered View as a JPEG under the public Pictures
 * folder.
 */
package com.quaranix.valvivel.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.feijinetwork.xiaoshuo.R;
import com.github.piasy.biv.loader.glide.GlideProgressSupport;
import com.telrazo.bookshelf.widget.filepicker.util.StorageUtils;
import com.quaranix.valvivel.data.bean.UploadResult;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.valvivel.encryptnet.net.RetrofitProvider;
import com.valvivel.encryptnet.net.data.NetConfig;
import com.valvivel.encryptnet.net.dns.DnsFinder;
import com.valvivel.encryptnet.net.ssl.SslConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import okhttp3.OkHttpClient;

public class ImageUtils {

    static int placeholderColor = Color.parseColor("#b1c1c1c1");

    public static void loadImage(ImageView iv, String imgUrl) {
        // For a null or empty URL the placeholder colour itself is loaded, so no network request
        // is made.
        if (TextUtils.isEmpty(imgUrl)) {
            Glide.with(iv)
                    .load(new ColorDrawable(placeholderColor))
                    .into(iv);
        } else {
            imgUrl = resolveUrl(imgUrl);
            // DiskCacheStrategy.ALL keeps both the original and the resized result on disk. A
            // failed load shows the same placeholder colour.
            Glide.with(iv)
                    .load(imgUrl)
                    .placeholder(new ColorDrawable(placeholderColor))
                    .error(new ColorDrawable(placeholderColor))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(iv);
        }
    }

    public static void loadImageOrDefault(ImageView iv, String imgPath, String type) {
        // A missing path or missing type shows the type's default cover without a request;
        // getDefaultCover(null) gives the text cover.
        if (TextUtils.isEmpty(imgPath) || TextUtils.isEmpty(type)) {
            Glide.with(iv)
                    .load(getDefaultCover(type))
                    .into(iv);
            return;
        }
        imgPath = resolveUrl(imgPath);
        // dontAnimate drops the crossfade. The placeholder colour shows while loading, and the
        // type's default cover shows on failure.
        Glide.with(iv)
                .load(imgPath)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(new ColorDrawable(placeholderColor))
                .error(getDefaultCover(type))
                .into(iv);
    }

    public static int getDefaultCover(String type) {
        // CARTOON maps to the cartoon cover, and VIDEO and LIVE map to the video cover. Every
        // other value, null included, maps to the text cover.
        return "CARTOON".equals(type) ?
                R.drawable.default_cartoon : ("VIDEO".equals(type) || "LIVE".equals(type)) ?
                R.drawable.default_video : R.drawable.default_txt;
    }

    public static String resolveUrl(String imgUrl) {
        // Strings starting with "http", https included, pass unchanged. Others get a base URL
        // prepended with no separator added, so base "B/" and path "img/1.jpg" give "B/img/1.jpg".
        // DnsFinder's base URL wins when present, else NetConfig's is used. imgUrl must be
        // non-null.
        if (!imgUrl.startsWith("http")) {
            String baseUrl = null;
            if (DnsFinder.getInstance().getResult() != null) {
                baseUrl = DnsFinder.getInstance().getResult().getBaseUrl();
            }
            if (baseUrl == null) {
                imgUrl = NetConfig.getBaseUrl() + imgUrl;
            } else {
                imgUrl = baseUrl + imgUrl;
            }
        }
        return imgUrl;
    }

    public static OkHttpClient.Builder createHttpClientBuilder() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS);
        // The interceptor and the Dns are built from one DnsFinder instance. SSL settings are
        // applied last, and the builder is returned unbuilt so callers can add more before
        // build().
        final DnsFinder finder = DnsFinder.getInstance();
        builder
                .hostnameVerifier(RetrofitProvider.getHostnameVerifier())
                .addInterceptor(RetrofitProvider.createDnsInterceptor(finder))
                .dns(RetrofitProvider.createDns(finder));
        RetrofitProvider.applySsl(builder);
        return builder;
    }

    /**
     * Registers an OkHttp loader for GlideUrl to InputStream, the pair Glide uses for URL fetches,
     * built from the given client plus a download-progress interceptor.
     */
    public static void configureGlide(OkHttpClient client, Context context) {
        GlideProgressSupport.init(Glide.get(context), client);
    }

    public static Observable<UploadResult> uploadImageFile(String filePath, String extra) {
        // Encoding runs inside create, on the thread that subscribes, and only an emitted string
        // reaches submitImage through flatMap.
        return Observable.<String>create(emitter -> emitBase64File(filePath, emitter))
                .flatMap(new Function<String, ObservableSource<UploadResult>>() {
                    @Override
                    public ObservableSource<UploadResult> apply(String base64) throws Exception {
                        return ApiRequests.submitImage(base64, extra);
                    }
                });
    }

    private static void emitBase64File(String filePath, ObservableEmitter<String> emitter) throws Exception {
        String base64 = encodeFileToBase64(filePath);
        // encodeFileToBase64 returns null on any read failure, which lands here as an error
        // instead of an upload.
        if (TextUtils.isEmpty(base64)) {
            emitter.onError(new RuntimeException("图片编码失败"));
        } else {
            emitter.onNext(base64);
            emitter.onComplete();
        }
    }

    public static Observable<UploadResult> uploadImageBytes(byte[] imageBytes,String extra) {
        return Observable.<String>create(emitter -> emitBase64Bytes(imageBytes, emitter))
                .flatMap(new Function<String, ObservableSource<UploadResult>>() {
                    @Override
                    public ObservableSource<UploadResult> apply(String base64) throws Exception {
                        return ApiRequests.submitImage(base64,extra);
                    }
                });
    }

    private static void emitBase64Bytes(byte[] imageBytes, ObservableEmitter<String> emitter) throws Exception {
        // Base64.DEFAULT inserts line breaks into the output. An empty array encodes to an empty
        // string and becomes an error, and an exception thrown here reaches the subscriber as
        // onError through create.
        String base64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        if (TextUtils.isEmpty(base64)) {
            emitter.onError(new RuntimeException("图片编码失败"));
        } else {
            emitter.onNext(base64);
            emitter.onComplete();
        }
    }

    public static String encodeFileToBase64(String filePath) {
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(filePath);
            bos = new ByteArrayOutputStream();
            // The whole file is read into memory 1 KB at a time. A missing file throws
            // FileNotFoundException, which is an IOException, so it also ends at return null.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            byte[] imageBytes = bos.toByteArray();
            return Base64.encodeToString(imageBytes, Base64.DEFAULT);
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static void saveViewAsImage(Context context, View view, String fileName, boolean shouldMeasure) throws IOException {
        // The drawing cache is turned on and built before reading. For a view not yet laid out,
        // shouldMeasure measures it at its unconstrained size and lays it out at that size.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        if (shouldMeasure) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap cache = view.getDrawingCache();
        // The bitmap is taken from the cache before the cache is switched off. A null cache ends
        // the method with nothing saved and no toast.
        Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
        view.setDrawingCacheEnabled(false);
        if (bitmap == null) {
            return;
        }

        // If external storage is not writable, nothing is saved and no message is shown.
        if (StorageUtils.isExternalStorageWritable()) {
            File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "bookreader");

            //创建目录
            if (!appDir.exists()) {
                appDir.mkdirs();
            }

            // 首先保存图片
            File file = new File(appDir, File.separator + fileName);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                //通过io流的方式来压缩保存图片
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();

                //保存图片后发送广播通知更新数据库
                Uri uri = Uri.fromFile(file);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));


                // Shown only after compress, flush and the broadcast all return without an
                // exception.
                ToastUtils.showToast("保存成功，可到相册查看~");

            } finally {
                // Closes the stream even when opening or writing threw; such an IOException still
                // propagates to the caller.
                CloseUtils.closeQuietly(fos);
            }
        }

    }
}
