/*
 * Checks for a newer release by fetching a JSON release description under the app's base URL and
 * turning it into an UpdateInfoBean. It also chooses the download URL, places the APK in the
 * external cache and launches the system installer. checkUpdate runs the request on the IO
 * scheduler and passes the raw body through parseResponse and createUpdateObservable to
 * emitUpdateInfo. Results arrive on the main thread. The newer-or-not decision comes from
 * compareVersions applied to the release tag and the installed version name.
 */
package com.telrazo.bookshelf.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.bookshelf.base.RetrofitManager;
import com.telrazo.bookshelf.bean.UpdateInfoBean;
import com.telrazo.bookshelf.model.analyzeRule.RequestHeaders;
import com.telrazo.bookshelf.model.api.GithubService;
import com.telrazo.bookshelf.utils.FileUtils;
import com.telrazo.bookshelf.utils.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

import retrofit2.Response;

public class UpdateChecker {
    private static UpdateChecker instance;

    /**
     * Lazy creation is unsynchronised, so two threads seeing null at once could each build an
     * instance. The class holds no other fields.
     */
    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    private UpdateChecker() {

    }

    /**
     * Emits at most one item: a prerelease completes with no item, and request or parse failures
     * arrive through onError.
     */
    public Observable<UpdateInfoBean> checkUpdate() {
        //检查更新
        Map<String, String> headers = getAuthHeaders();
        String url = FileUtils.buildRequestUrl(FileUtils.getBaseUrl()+"res/latest.json");
        // Because observeOn uses the main thread, subscribers may update UI directly.
        return RetrofitManager.getInstance().getRetrofit(FileUtils.getBaseUrl()).create(GithubService.class)
                .get(url,headers).flatMap(this::parseResponse)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    };

    private ObservableSource<UpdateInfoBean> parseResponse(Response<String> response ) throws Exception {
        return createUpdateObservable(response.body());
    }

    /**
     * Starts from RequestHeaders' default map. An Authorization header is added only when the
     * resource string is non-empty, prefixed with "token ", so a value "abc" becomes "token abc".
     */
    public static Map<String, String> getAuthHeaders() {
        Map<String,String> headers = RequestHeaders.getHeaderMap(null);
        String token = MApplication.getInstance().getString(R.string.update_auth_token);
        if (!TextUtils.isEmpty(token)) headers.put("Authorization", "token " + token);
        return headers;
    }

    private Observable<UpdateInfoBean> createUpdateObservable(String json) {
        // Parsing is deferred until subscription and runs on the subscribing scheduler.
        return Observable.create(emitter -> emitUpdateInfo(json, emitter));
    }

    private static void emitUpdateInfo(String json, ObservableEmitter<UpdateInfoBean> emitter) throws Exception {
        try {
            UpdateInfoBean updateInfo = new UpdateInfoBean();
            JsonParser jsonParser = new JsonParser();
            // A missing field or a wrong JSON type throws here or below and reaches the catch as
            // onError.
            JsonObject user = jsonParser.parse(json).getAsJsonObject();
            if (user.has("prerelease")) {
                boolean preRelease = user.get("prerelease").getAsBoolean();
                if (preRelease) {
                    emitter.onComplete();
                    return;
                }
            }
            JsonArray assets = user.get("assets").getAsJsonArray();
            // With an empty assets array the bean is emitted without any setter being called, so
            // setUpDate is never called for it.
            if (assets.size() > 0) {
                String lastVersion = user.get("tag_name").getAsString();
                String url = assets.get(0).getAsJsonObject().get("browser_download_url").getAsString();
                // cartoon_url is optional and stays null when absent, which makes getDownloadUrl
                // fall back to the main url.
                String cartoon_url = assets.get(0).getAsJsonObject().has("cartoon_url")?assets.get(0).getAsJsonObject().get("cartoon_url").getAsString():null;
                String des = user.get("body").getAsString();
                //检查更新
                String thisVersion = MApplication.getVersionName().split("\\s")[0];
                updateInfo.setUrl(url);
                updateInfo.setCartoon_url(cartoon_url);
                updateInfo.setLastVersion(lastVersion);
                updateInfo.setDetail("# " + lastVersion + "\n" + des);
                // Only a strictly newer tag counts. For example, "v2.10" against "2.9" gives 2=2
                // and then 10>9, so the result is 1 and hasNew is true.
                boolean hasNew = compareVersions(lastVersion, thisVersion) == 1;

                Log.d("checkoutUpdate", "analyzeLastReleaseApi: lastVersion|" + lastVersion +"|thisVersion|"+ thisVersion);
                updateInfo.setUpDate(hasNew);
            }
            Log.d("checkoutUpdate", "onNext() called with: updateInfo = [" + updateInfo + "]");
            emitter.onNext(updateInfo);
            emitter.onComplete();
        } catch (Exception ex) {
            emitter.onError(ex);
            emitter.onComplete();
        }
    }

    /**
     * 对比版本号
     *
     * @return -1 if version1 < version2
     * 0 if version1 = version2
     * 1 if version1 > version2
     */
    public static int compareVersions(String version1, String version2) {
        // An empty or null side yields 0, treated as equal and therefore not an update.
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
            return 0;
        }

        // indexes of two version string
        int i1 = 0;
        int i2 = 0;

        int len1 = version1.length();
        int len2 = version2.length();

        // Each pass reads one dot-separated segment from each string, collecting digits and
        // ignoring other characters, so "2-rc3" reads as 23. An exhausted string contributes 0, so
        // "1.0" equals "1", while "1.0.1" is greater than "1".
        while (i1 < len1 || i2 < len2) {
            int n1 = 0;
            while (i1 < len1) {
                char c = version1.charAt(i1++);
                if (c >= '0' && c <= '9') {
                    n1 = n1 * 10 + (c - '0');
                } else if (c == '.') {
                    break;
                }
            }

            int n2 = 0;
            while (i2 < len2) {
                char c = version2.charAt(i2++);
                if (c >= '0' && c <= '9') {
                    n2 = n2 * 10 + (c - '0');
                } else if (c == '.') {
                    break;
                }
            }

            // The first unequal segment decides the result; later segments are not read.
            if (n1 < n2) {
                return -1;
            } else if (n1 > n2) {
                return 1;
            }
        }
        return 0;
    }

    public static void installApk(File file) {
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(MApplication.getInstance(),
                    "com.feijinetwork.xiaoshuo.fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            // NEW_TASK is required because the activity is started from the application context,
            // not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        try {
            // When no installer can be started, the failure is only logged.
            MApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            Log.d("wwd", "Failed to launcher installing activity");
        }
    }

    public static String getApkPath(String fileName) {
        // APKs live in a "dlapk" folder under the external cache. The result of mkdirs is not
        // checked.
        File targetDir =  new File(MApplication.getInstance().getExternalCacheDir(),"dlapk");
        if(!targetDir.exists()){
            targetDir.mkdirs();
        }
        return new File(targetDir, fileName).getAbsolutePath();
    }

    public static String getApkFileName(String url) {
        // The same URL always maps to the same file name, e.g. "123456.apk". A negative hash gives
        // a leading "-".
        return url.hashCode()+".apk";
    }

    public static String getDownloadUrl(UpdateInfoBean mUpdateInfo) {
        // cartoon_url is preferred when the network is available and it is present. Otherwise url
        // is used, and a value not starting with "http" is resolved through
        // FileUtils.getAbsoluteUrl.
        String url = (NetworkUtils.isNetworkAvailable(MApplication.getInstance()) && mUpdateInfo.getCartoon_url()!=null ) ? mUpdateInfo.getCartoon_url() : mUpdateInfo.getUrl();
        return  url.startsWith("http")?url:FileUtils.getAbsoluteUrl(url);
    }
}
