/*
 * Queues analytics events onto a background looper thread, stores them through EventStore, and
 * sends stored rows in batches through a settable Uploader. Message 0 inserts a count event and
 * may schedule or start an upload. Message 2 uploads pending count events and then crash records,
 * but only when uploads are enabled. The uploading flag, guarded by lock, holds the handler thread
 * while a batch is in flight, and the upload callbacks clear it and wake the thread. Crash records
 * bypass the queue and are written on the calling thread.
 */
package com.e.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.e.analytics.upload.AccountInfo;
import com.e.analytics.upload.Uploader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventEngine {
    private static final String TAG = EventEngine.class.getSimpleName();
    private static EventEngine instance;
    private boolean enabled;

    /**
     * start must run before recordEvent, recordEventWithTime or requestUpload, because handler is
     * only assigned there.
     */
    private HandlerThread handlerThread = new HandlerThread("EventEngine");
    private Handler handler;

    /**
     * eventCount and lastEventTime track saves since the last upload started; onStart resets both.
     */
    private int eventCount;
    private long lastEventTime;
    private boolean uploading;
    private final Object lock = new Object();
    private Uploader uploader;
    private AccountInfo extra;
    private ExecutorService executor = Executors.newCachedThreadPool();

    private boolean debug = true;

    private EventEngine() {
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public static EventEngine getInstance() {
        if (instance == null) {
            instance = new EventEngine();
        }

        return instance;
    }

    public void start() {
        // A running thread is left as it is, so repeated start calls do nothing. A terminated
        // thread cannot be restarted in Java, so a new one replaces it.
        if (!handlerThread.isAlive()) {
            if (handlerThread.getState() == Thread.State.TERMINATED) handlerThread = new HandlerThread("EventEngine");
            if (debug) Logger.log(TAG, "init mHandlerThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Each message, of either type, waits here up to 10 s while a batch is in
                    // flight, then proceeds even if the upload is unfinished. onError, or
                    // onUploadSuccess after it deletes the rows, wakes it sooner.
                    synchronized (lock) {
                        if (uploading) {
                            try {

                                if (debug) Logger.log(TAG, "handleMessage() start wait");
                                lock.wait(10 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // message 0 stores an event, message 2 triggers an upload
                    switch (msg.what) {
                        case 0:
                            EventRecord event = (EventRecord) msg.obj;
                            EventStore.insert(1, event.getStartTime(), event.getDuration(), event.getEventId(), event
                                    .getLabel(), null, getExtra());
                            synchronized (lock) {
                                recordSaved();
                            }
                            if (debug)
                                Logger.log(TAG, "save count event into db id|" + event.getEventId() + "|label|" + event
                                .getLabel() + "|start_time|" + event.getStartTime());
                            break;
                        case 2: {
                            // With uploads disabled the trigger is dropped, and stored rows wait
                            // for a later trigger.
                            if (!enabled) return;
                            // Count events go first, then crash records, each as its own batch of
                            // at most 50 rows.
                            upload(1);
                            upload(2);
                            if (debug) Logger.log(TAG, "init upload");
                            break;
                        }
                    }
                }

                private void recordSaved() {
                    eventCount++;
                    lastEventTime = SystemClock.elapsedRealtime();
                    checkUpload();

                }
            };
        }

    }

    protected void requestUpload() {
        handler.sendEmptyMessage(2);
    }

    private void checkUpload() {
        if (!enabled) return;
        // Uploads once more than 10 events have been saved since the counters were reset, for
        // example on the 11th save after an upload starts; otherwise 10 s after the last save.
        if (eventCount > 10) {
            // Uploads only count events, directly on the handler thread, and leaves any pending
            // delayed trigger queued.
            upload(1);
        } else {
            // Replacing the queued trigger restarts the 10 s timer on every save, so steady saves
            // below the threshold keep pushing the upload back.
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 10 * 1000);
        }
    }

    // type 1 uploads count events, any other type uploads crash records
    private void upload(int type) {
        Uploader uploader = getUploader();
        if (uploader == null) {
            Logger.log(TAG, "upload is null");
            return;
        }
        List<EventStore.EventRow> events;
        List eventRecords;

        if (type == 1) {
            events = EventStore.query(1);
            eventRecords = toEventRecords(events);
        } else {
            events = EventStore.query(2);
            eventRecords = toErrorRecords(events);
        }

        if (isEmpty(eventRecords)) return;

        if (debug)
            Logger.log(TAG, "upload event size|" + String.valueOf(eventRecords.size()) + "|startId|");

        uploader.upload(eventRecords, new Uploader.UploadCallback() {
            List<EventStore.EventRow> rowsToDelete = events;

            @Override
            public void onStart() {
                lastEventTime = 0;
                eventCount = 0;
                synchronized (lock) {
                    uploading = true;
                }
                if (debug) Logger.log(TAG, "upload start " + Thread.currentThread().getName());
            }

            @Override
            public void onSuccess() {
                if (debug) Logger.log(TAG, "upload success " + Thread.currentThread().getName());
                // Deletion runs on the cached thread pool rather than on the uploader's callback
                // thread; uploading stays true until it completes.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        onUploadSuccess(rowsToDelete);
                    }
                });

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (debug) Logger.log(TAG, "upload onError " + Thread.currentThread().getName());
                synchronized (lock) {
                    uploading = false;
                    lock.notifyAll();
                }
            }
        });

    }

    private boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }

    private void onUploadSuccess(List<EventStore.EventRow> events) {
        if (isEmpty(events)) return;

        // Rows arrive in _id order and all of one type, so the first and last ids bound the batch.
        // For ids 3, 7 and 12 the range 3 to 12 is deleted, rows of the other type in between
        // survive the type filter, and rows saved after the query have higher ids and survive too.
        int startId = events.get(0).rowId;
        int endId = events.get(events.size() - 1).rowId;

        EventStore.deleteRange(events.get(0).eventType, startId, endId);
        if (debug)
            Logger.log(TAG, String.format("delete event from db start_id: %d, end_id:%d", startId, endId));
        if (Logger.isDebug()) {
            List<EventStore.EventRow> now = EventStore.query(1);
            List<EventStore.EventRow> err = EventStore.query(2);

            if (debug)
                Logger.log(TAG, "debug checkout db size == " + now.size() + "|error size|" + err.size());
        }
        synchronized (lock) {
            uploading = false;
            lock.notifyAll();
        }
    }

    private List<EventRecord> toEventRecords(List<EventStore.EventRow> rows) {
        List<EventRecord> list = new ArrayList<>();
        for (EventStore.EventRow row : rows) {
            if (row.eventType == 1)
                list.add(new EventRecord(row.eventId, row.label, row.startTime, row.duration));
        }
        return list;
    }

    private List<ErrorRecord> toErrorRecords(List<EventStore.EventRow> rows) {
        List<ErrorRecord> list = new ArrayList<>();
        for (EventStore.EventRow row : rows) {
            list.add(new ErrorRecord(row.startTime, row.stackTrace));
        }
        return list;
    }

    /**
     * The record is stamped with the current time in seconds and a zero duration before it is
     * posted as message 0, so the time reflects this call rather than the later insert.
     */
    void recordEvent(Context context, String eventId, String label) {
        EventRecord record = new EventRecord(eventId, label);
        handler.obtainMessage(0, record).sendToTarget();
    }

    void recordEventWithTime(Context context, String eventId, String label, long startTime, long diration) {
        EventRecord record = new EventRecord(eventId, label, startTime, diration);
        handler.obtainMessage(0, record).sendToTarget();
    }

    /**
     * Written synchronously on the calling thread, bypassing the queue, so when CrashHandler calls
     * it the row exists before the previous handler runs or the process exits.
     */
    void recordCrash(Throwable e) {
        ErrorRecord error = new ErrorRecord(e);
        if (debug) Logger.log(TAG, "before crash error : " + e.getMessage());
        saveCrash(error);
        if (debug) Logger.log(TAG, "save crash event into db");
    }

    private void saveCrash(ErrorRecord error) {
        // Crash rows use type 2, with a zero duration and no event id or label.
        EventStore.insert(2, error.getStartTime(), 0, null, null, error.getStackTrace(), getExtra());
    }

    private Uploader getUploader() {
        return uploader;
    }

    public void setUploader(Uploader uploader) {
        this.uploader = uploader;
    }

    /**
     * Read at insert time, so a change also applies to queued events that have not yet been
     * inserted.
     */
    void setExtra(AccountInfo extra) {
        this.extra = extra;
    }

    private AccountInfo getExtra() {
        return extra;
    }
}
