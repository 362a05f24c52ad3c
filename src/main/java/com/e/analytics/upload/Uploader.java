package com.e.analytics.upload;

import com.e.analytics.Record;

import java.util.List;

/**
 * Sends one batch of records. A batch holds only EventRecords or only ErrorRecords, and is never
 * empty. The implementation reports through the callback: onStart once the batch is taken, then
 * exactly one of onSuccess or onError.
 */
public interface Uploader {

    void upload(List<? extends Record> records, UploadCallback callback);

    interface UploadCallback {
        void onStart();

        void onSuccess();

        void onError(Throwable e);
    }
}
