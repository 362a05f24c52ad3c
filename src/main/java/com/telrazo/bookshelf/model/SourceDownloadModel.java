package com.telrazo.bookshelf.model;

import java.io.File;

import io.reactivex.Observable;
import okio.BufferedSource;
import okio.Okio;

/**
 * A source file downloaded to the device (a JSON text of book sources, see
 * BookSourceManager.importSource), read by path.
 */
public class SourceDownloadModel {
    private static SourceDownloadModel instance;

    private SourceDownloadModel() {
    }

    public static synchronized SourceDownloadModel getInstance() {
        if (instance == null) {
            instance = new SourceDownloadModel();
        }
        return instance;
    }

    /**
     * The size in bytes of the file at path; 0 when there is none.
     */
    public Observable<Integer> getOriginSourceSize(String path) {
        return Observable.fromCallable(() -> {
            File file = new File(path);
            return file.isFile() ? (int) file.length() : 0;
        });
    }

    /**
     * The text (UTF-8) of the file at path.
     */
    public Observable<String> loadSources(String path) {
        return Observable.fromCallable(() -> {
            try (BufferedSource source = Okio.buffer(Okio.source(new File(path)))) {
                return source.readUtf8();
            }
        });
    }
}
