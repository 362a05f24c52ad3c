package com.quaranix.valvivel.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quaranix.valvivel.data.bean.ContentRepurchase;
import com.quaranix.valvivel.data.net.ApiRequests;

import java.io.ByteArrayOutputStream;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Testers' report: a picture of what the player shows, attached on the server to the content the
 * paywall answer (ContentRepurchase) was given for.
 */
public class ScreenshotHelper {

    /**
     * Draws the view as it is now, uploads the picture and links it to the content
     * ("content::image:submit"). Progress and outcome are shown as toasts.
     */
    public static void attachScreenshot(View view, ContentRepurchase repurchase) {
        byte[] image = capture(view);
        if (image == null) {
            ToastUtils.showToast("截图失败");
            return;
        }
        ToastUtils.showToast("正在上报截图...");
        ImageUtils.uploadImageBytes(image, "default")
                .flatMap(result -> ApiRequests.submitContentImage(repurchase.getContentId(), result.getUrl()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> ToastUtils.showToast("截图已上报"),
                        e -> ToastUtils.showToast("截图上报失败：" + e.getMessage()));
    }

    /**
     * The view drawn into a bitmap and compressed as JPEG, or null while it has no size yet.
     */
    private static byte[] capture(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
