/*
 * Imports book sources into BookSourceManager from JSON bundled as raw resources, or from a
 * downloaded copy when its size differs from the bundled one. The "import" action reads every
 * resource listed in bundledSources into strings and hands them to importSources. The "check"
 * action compares each resource's byte count with the size SourceDownloadModel reports for the
 * file of the same name under the download path. importSources flat-maps each string through
 * BookSourceManager.importSource and stops the service on the first result, on completion or on
 * error.
 */
package com.telrazo.bookshelf.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.utils.CloseUtils;
import com.telrazo.bookshelf.base.rx.BaseObserver;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.model.SourceDownloadModel;
import com.telrazo.bookshelf.utils.FileUtils;
import com.telrazo.bookshelf.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SourceImportService extends Service {

    /**
     * Maps each raw resource id to the file name of its downloaded counterpart; both
     * getResourceIds and checkSourceUpdates iterate this map.
     */
    public static final Map<Integer, String> bundledSources = new HashMap<Integer, String>() {{
        put(R.raw.bundled_sources, "bundled_sources.json");
    }};

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();

        if ("import".equals(action)) {
            importSources(readRawResources(getResourceIds()));
        } else if ("check".equals(action)) {
            checkSourceUpdates();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void checkSourceUpdates() {
        for (Map.Entry<Integer, String> entry : bundledSources.entrySet()) {
            int resId = entry.getKey();
            String fileName = entry.getValue();
            // A size of 0, including one left by a read failure in getRawResourceSize, skips the
            // entry entirely.
            int localSize = getRawResourceSize(resId);

            if (localSize > 0) {
                // With the single entry, this is the download path followed by
                // "bundled_sources.json".
                String defaultPath = FileUtils.getDownloadPath() + fileName;
                SourceDownloadModel.getInstance().getOriginSourceSize(defaultPath)
                        .compose(RxSchedulers::applyObservableSchedulers)
                        .subscribe(new BaseObserver<Integer>() {

                            @Override
                            public void onNext(Integer originsize) {
                                checkOrigin(originsize);
                            }

                            public void checkOrigin(Integer originsize) {
                                Log.d("bookimport", "checkUpdateSource: localsize " + localSize + " originsize " + originsize);

                                // A reported size of 0 or less, or one equal to the bundled size,
                                // counts as no update and the service just stops; only a positive,
                                // different size loads and imports the downloaded file.
                                if (originsize > 0 && originsize != localSize) {
                                    // 不是同一个文件，替换书源
                                    importSources(SourceDownloadModel.getInstance().loadSources(defaultPath));
                                } else {
                                    SourceImportService.this.finishOnSuccess();
                                }

                            }
                        });
            }
        }
    }

    /**
     * Takes available() on the freshly opened raw stream as the resource's size; an IOException
     * leaves it at 0, and the stream is closed in every case.
     */
    private int getRawResourceSize(int resId) {
        InputStream is = getResources().openRawResource(resId);
        int size = 0;

        try {
            size = is.available();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly((Closeable) is);
        }

        return size;
    }


    /**
     * The Function is raw-typed, so each emitted item is cast to String before import, and the
     * observables of all imports are merged into one stream.
     */
    private void importSources(Observable<String> sourceContents) {
        RxSchedulers.applyObservableSchedulers(sourceContents.flatMap(new Function() {
            @Override
            public Object apply(Object obj) throws Exception {
                return importSourceFile((String) obj);
            }

            public ObservableSource<?> importSourceFile(String sourceFile) throws Exception {
                return BookSourceManager.importSource(sourceFile);
            }
        })).subscribe(new BaseObserver<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
            }

            // The service is asked to stop as soon as the first import result arrives, not after
            // all of them.
            @Override
            public void onNext(Object obj) {
                SourceImportService.this.finishOnSuccess();
                Log.d("bookimport", "bookimport onNext: ");

            }

            @Override
            public void onComplete() {
                SourceImportService.this.finishOnSuccess();
            }

            @Override
            public void onError(Throwable th) {
                super.onError(th);
                SourceImportService.this.finishOnError();
                Log.d("bookimport", "bookimport onError: " + th.getMessage());

            }
        });
    }

    private void finishOnError() {
        stopSelf();
    }

    private void finishOnSuccess() {
        stopSelf();
    }

    /**
     * Nothing is read until importSources subscribes. Each resource is copied into memory 1 KB at
     * a time, turned into a string with the platform default charset, and emitted as one item. An
     * IOException on any resource ends the stream with onError, and the remaining resources are
     * not read.
     */
    private Observable<String> readRawResources(final int[] resourceIds) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    for (int resourceId : resourceIds) {
                        InputStream inputStream = getResources().openRawResource(resourceId);
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int length;

                        while (((length = inputStream.read(buffer, 0, buffer.length)) != -1)) {
                            outputStream.write(buffer, 0, length);
                        }

                        byte[] data = outputStream.toByteArray();
                        String contents = new String(data);
                        outputStream.close();
                        inputStream.close();
                        emitter.onNext(contents);
                    }

                    emitter.onComplete();
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }

    private int[] getResourceIds() {
        // The array follows HashMap key order, which is not insertion order; with the one bundled
        // entry, it holds just that resource id.
        int[] ids = new int[bundledSources.size()];
        int i = 0;
        for (Integer id : bundledSources.keySet()) {
            ids[i++] = id;
        }
        return ids;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
