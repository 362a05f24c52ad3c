/*
 * Finds local book files through a loader. scan registers loader id 1 with the activity's
 * LoaderManager, LoaderFactory turns that id into a LocalFileLoader, and the resulting cursor
 * arrives in onLoadFinished. There, each row's DATA path is checked on the schedulers from
 * RxSchedulers, and the list of files that pass is handed to the caller's ScanResultCallback.
 */
package com.telrazo.bookshelf.help.media;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telrazo.bookshelf.base.rx.BaseObserver;
import com.telrazo.bookshelf.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocalBookScanner {

    public static void scan(FragmentActivity activity, ScanResultCallback callback) {
        // initLoader reuses an already created loader with id 1, along with its data, instead of
        // starting a new query.
        activity.getSupportLoaderManager()
                .initLoader(1, null, new ScanLoaderCallbacks(activity, callback));
    }

    public interface ScanResultCallback {
        void onResultCallback(List<File> files);
    }

    static class ScanLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        protected WeakReference<Context> contextRef;
        protected ScanResultCallback callback;

        public ScanLoaderCallbacks(Context context, ScanResultCallback callback) {
            // The context is held weakly, so these callbacks do not keep the activity from being
            // collected. onCreateLoader passes on whatever get() returns.
            contextRef = new WeakReference<>(context);
            this.callback = callback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            return LoaderFactory.create(contextRef.get(), i, bundle);
        }

        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
            Observable.create(new ObservableOnSubscribe<List<File>>() {
                @Override
                public void subscribe(ObservableEmitter<List<File>> emitter) throws Exception {
                    final List<File> files = new ArrayList<>();
                    // A null cursor sends an empty list to the callback.
                    if (data == null) {
                        emitter.onNext(files);
                        return;
                    }

                    // Reset cursor position.
                    data.moveToPosition(-1);
                    // Collect the file paths from the cursor.
                    while (data.moveToNext()) {
                        // getColumnIndexOrThrow throws if DATA is not in the cursor, and
                        // LocalFileLoader's projection includes it.
                        String path = data.getString(data.getColumnIndexOrThrow(
                                MediaStore.Files.FileColumns.DATA));
                        if (!TextUtils.isEmpty(path)) {
                            final File file = new File(path);
                            // Keeps only existing regular files larger than 1024 bytes: a
                            // 1024-byte file is skipped and a 1025-byte one is kept. The list
                            // keeps the cursor's order, which is display name descending.
                            if (!file.isDirectory() && file.exists() && file.length() > 1024) {
                                files.add(file);
                            }
                        }
                    }

                    emitter.onNext(files);
                }
            })
                    .compose(RxSchedulers::applyObservableSchedulers)
                    .subscribe(new BaseObserver() {
                        @Override
                        public void onNext(Object result) {
                            // BaseObserver delivers an untyped Object. The emitter above only
                            // sends List<File>, so the cast holds.
                            handleResult((List<File>) result);
                        }

                        public void handleResult(List<File> result) {
                            callback.onResultCallback(result);
                        }
                    });
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }
}
