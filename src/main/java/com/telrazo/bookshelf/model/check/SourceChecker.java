/*
 * Checks a batch of book sources in parallel: ten worker threads drain one shared concurrent
 * queue, and each source is run through its explore rule or its search rule, then book details,
 * the chapter list and the first chapter's content are fetched, and the content is judged by
 * source type. Workers never touch the counters. Instead they post coded messages to a main-looper
 * handler, which counts outcomes, tags and saves sources, logs progress and reports to the
 * listener. The run ends when the counts reach the total, or 30 seconds after the first worker
 * exits. Calling cancel stops the workers and drops any pending messages.
 */
package com.telrazo.bookshelf.model.check;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hwangjr.rxbus.RxBus;
import com.telrazo.bookshelf.b.AppPaths;
import com.telrazo.bookshelf.bean.BookChapterBean;
import com.telrazo.bookshelf.bean.BookContentBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.help.ContentHelper;
import com.telrazo.bookshelf.help.SearchBookConverter;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.model.WebBookModel;
import com.telrazo.bookshelf.model.analyzeRule.AnalyzeRule;
import com.telrazo.bookshelf.service.CheckSourceService;
import com.telrazo.bookshelf.utils.RuleTextUtils;
import com.quaranix.valvivel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import javax.script.SimpleBindings;

import logging.core.Logger;

public class SourceChecker {
    /**
     * Set once by start from the list size; the handler compares it with the sum of the three
     * counters below to detect completion.
     */
    private int total;
    private int validCount;
    private int failCount;
    private int skipCount;
    public boolean stopped;
    /**
     * Filled by start with the ten workers and never cleared, so interruptThreads reaches every
     * thread ever started.
     */
    private List<Thread> threads = new ArrayList<Thread>();

    /**
     * Bound to the main looper, so every counter update, save and listener callback runs on the
     * main thread, one message at a time. Codes are 0 (checked result), 1 (no rules), 2 (skipped),
     * 3 (error with no source), 4 (worker exited) and 5 (exit timeout).
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        // Ensures only the first exit message schedules the 30-second timeout.
        private boolean exitTimerStarted;
        // Guards against calling finish twice, once from the timeout and once from the count
        // check.
        private boolean finished;

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            String log = "";
            switch (message.what) {
                case 0:
                    // The result's kindCheck decides which pair of group tags is added, so a run
                    // records only the kind result or only the search result for a source.
                    CheckResult result = (CheckResult) message.obj;
                    BookSourceBean bookSource = result.source;
                    if (result.valid) {
                        validCount++;
                        if (result.kindCheck) {
                            log = "[可用]：分类：  " + bookSource.getBookSourceName() + "  " + bookSource.getBookSourceUrl();
                            bookSource.addGroup("p_check_kind_true");
                        } else {
                            log = "[可用]：搜索：  " + bookSource.getBookSourceName() + "  " + bookSource.getBookSourceUrl();
                            bookSource.addGroup("p_check_search_true");
                        }
                    } else {
                        failCount++;
                        if (result.kindCheck) {
                            bookSource.addGroup("p_check_kind_false");
                            log = "[不可用]：分类：  " + bookSource.getBookSourceName() + "  " + bookSource.getBookSourceUrl();
                        } else {
                            bookSource.addGroup("p_check_search_false");
                            log = "[不可用]：搜索：  " + bookSource.getBookSourceName() + "  " + bookSource.getBookSourceUrl();
                        }
                    }
                    // Saves the source after tagging, so the group marks the next run reads in
                    // checkLoop are persisted.
                    BookSourceManager.saveBookSource(bookSource);
                    break;
                case 1:
                    failCount++;
                    // A source with no explore URL and no search URL gets both failure tags at
                    // once, so later runs skip it.
                    bookSource = ((CheckResult) message.obj).source;
                    bookSource.addGroup("p_check_kind_false");
                    bookSource.addGroup("p_check_search_false");
                    log = "[无搜索&&无分类]： " + bookSource.getBookSourceName() + "  " + bookSource.getBookSourceUrl();
                    BookSourceManager.saveBookSource(bookSource);
                    break;
                case 2:
                    skipCount++;
                    // A skipped source is neither tagged nor saved; it only counts towards the
                    // total.
                    bookSource = ((CheckResult) message.obj).source;
                    log = "[跳过]： " + bookSource.getBookSourceName() + "  " + bookSource.getBookSourceUrl();
                    break;
                case 3:
                    failCount++;
                    log = "[线程异常]";
                    break;
                case 4:
                    log = "[线程退出]:  " + message.obj;
                    // A worker exits only when the queue is empty or the check was stopped. The
                    // first exit therefore starts a 30-second wait for the remaining workers,
                    // which may still be blocked on network calls.
                    if (!exitTimerStarted && !finished) {
                        exitTimerStarted = true;
                        sendEmptyMessageDelayed(5, 30000);
                    }
                    break;
                case 5:
                    // Returns early, so the progress log and listener call below are skipped for
                    // the timeout message.
                    finished = true;
                    RxBus.get().post("printDebugLog", "剩余线程检测等待超过30秒");
                    finish();
                    return;

            }
            Logger.tag("MultipleCheckSourceTag").log(log);
            // For example, a total of 5 with 2 valid, 1 failed and 0 skipped gives
            // "[5/3]-T:2-F:1-SKIP:0".
            String msg = String.format(Locale.getDefault(), "[%d/%d]-T:%d-F:%d-SKIP:%d", total,
                    validCount + failCount + skipCount,
                    validCount,
                    failCount, skipCount);
            Logger.tag("MultipleCheckSourceTag").log(msg);
            RxBus.get().post("printDebugLog", msg + " " + log);
            listener.onProgress(total, validCount, failCount, skipCount);
            // With an empty list the total is 0, so the first exit message processed already
            // satisfies 0 == 0 and ends the run.
            if (!finished && total == validCount + failCount + skipCount) {
                finished = true;
                finish();
            }
        }
    };

    /**
     * Removes the pending timeout first, so a run that completes by count is not finished a second
     * time 30 seconds later.
     */
    public void finish() {
        handler.removeMessages(5);
        interruptThreads();
        listener.onFinish();
    }

    final CheckSourceService.CheckListener listener;

    public SourceChecker(CheckSourceService.CheckListener listener) {
        this.listener = listener;
    }

    public void start(List<BookSourceBean> bookSources) {
        total = bookSources.size();
        // Copies the list into a concurrent queue, so the ten workers can poll it without extra
        // locking and each source is taken by exactly one worker.
        final ConcurrentLinkedQueue<BookSourceBean> sourceQueue = new ConcurrentLinkedQueue<>(bookSources);
        // Always starts ten threads, whatever the list size; any extra workers find the queue
        // empty and post an exit message straight away.
        for (int i = 0; i < 10; i++) {
            Thread thread = new Thread(() -> checkLoop(sourceQueue), "线程" + i);
            threads.add(thread);
            thread.start();
        }
    }

    private void checkLoop(ConcurrentLinkedQueue<BookSourceBean> sourceQueue) {
        while (true) {
            CheckResult result = null;
            BookSourceBean source;
            try {
                source = sourceQueue.poll();
                if (source == null) {
                    handler.obtainMessage(4, Thread.currentThread().getName()).sendToTarget();
                    break;
                }
                Logger.log("startCheck %s", source.getBookSourceName());
                result = new CheckResult(source);
                // A source that already has one kind tag and one search tag, true or false, is
                // skipped. For example, a source carrying only "p_check_kind_true" gets its search
                // check on this run.
                boolean hasKind = source.containsGroup("p_check_kind_true") || source.containsGroup("p_check_kind_false");
                boolean hasSearch = source.containsGroup("p_check_search_true") || source.containsGroup("p_check_search_false");
                if (hasKind && hasSearch) {
                    handler.obtainMessage(2, result).sendToTarget();
                    continue;
                } else {
                    String kindUrl = getFirstFindUrl(source);
                    String searchUrl = source.getRuleSearchUrl();
                    //分类 搜索 全都没有
                    if (StringUtils.isEmpty(kindUrl) && StringUtils.isEmpty(searchUrl)) {
                        handler.obtainMessage(1, result).sendToTarget();
                        continue;
                    }
                    List<SearchBookBean> searchBooks;
                    // Missing kind tags take priority, so a source with no tags yet gets only its
                    // kind check now and its search check on a later run.
                    if (!hasKind) {
                        result.kindCheck = true;
                        if (TextUtils.isEmpty(kindUrl)) {
                            result.markInvalid(new RuntimeException("分类规则为空"));
                            handler.obtainMessage(0, result).sendToTarget();
                            continue;
                        }
                        searchBooks = exploreBooks(source, kindUrl);
                    } else {
                        result.kindCheck = false;
                        if (TextUtils.isEmpty(searchUrl)) {
                            result.markInvalid(new RuntimeException("搜索规则为空"));
                            handler.obtainMessage(0, result).sendToTarget();
                            continue;
                        }
                        searchBooks = searchBooks(source, searchUrl);
                    }
                    // Each network step below is blocking. A null or empty answer fails the source
                    // with its own reason, while a timeout or network exception falls through to
                    // the catch block.
                    if (searchBooks == null || searchBooks.size() == 0) {
                        result.markInvalid(new RuntimeException("书籍列表为空"));
                        handler.obtainMessage(0, result).sendToTarget();
                        continue;
                    }
                    //取findBooks的第一本书，获取书籍详情
                    BookShelfBean book = SearchBookConverter.toBookShelfBean(searchBooks.get(0));
                    // Only the first book in the returned list is followed through details,
                    // chapters and content.
                    book = WebBookModel.getInstance().getBookInfo(book).blockingFirst();
                    if (book == null) {
                        result.markInvalid(new RuntimeException("书籍详细信息为空"));
                        handler.obtainMessage(0, result).sendToTarget();
                        continue;
                    }
                    //获取书籍的目录
                    List<BookChapterBean> chapterList = WebBookModel.getInstance().getChapterList(book).blockingFirst();
                    if (chapterList == null || chapterList.size() == 0) {
                        result.markInvalid(new RuntimeException("章节列表为空"));
                        handler.obtainMessage(0, result).sendToTarget();
                        continue;
                    }
                    //获取目录第一章的内容,设置20秒超时
                    BookContentBean bookContentBean = WebBookModel.getInstance().getBookContent(book, chapterList.get(0), null)
                            .timeout(20, TimeUnit.SECONDS).blockingFirst();
                    if (bookContentBean == null || TextUtils.isEmpty(bookContentBean.getDurChapterContent())) {
                        result.markInvalid(new RuntimeException("内容为空"));
                        handler.obtainMessage(0, result).sendToTarget();
                        continue;
                    }
                    String content = bookContentBean.getDurChapterContent();
                    // Content is rejected if it has fewer than 10 characters after trimming, or if
                    // it contains the text "null" anywhere.
                    if (content.trim().length() < 10 || content.contains("null")) {
                        result.markInvalid(new RuntimeException("内容为空"));
                        handler.obtainMessage(0, result).sendToTarget();
                        continue;
                    }
                    // TEXT and any unrecognised type pass as soon as the content check succeeds.
                    // VIDEO and LIVE content must start with "http". CARTOON content must give at
                    // least one page from paginate.
                    if ("TEXT".equals(source.getBookSourceType())) {
                        result.markValid();
                    } else if ("VIDEO".equals(source.getBookSourceType()) || "LIVE".equals(source.getBookSourceType())) {
                        if (content.startsWith("http")) {
                            result.markValid();
                        } else {
                            result.markInvalid(new RuntimeException("视频内容非HTTP开头"));
                        }
                    } else if ("CARTOON".equals(source.getBookSourceType())) {
                        List<?> list = ContentHelper.ContentUtils.paginate(content, 0);
                        if (list.size() > 0) {
                            result.markValid();
                        } else {
                            result.markInvalid(new RuntimeException("漫画内容为空"));
                        }
                    } else {
                        result.markValid();
                    }
                    handler.obtainMessage(0, result).sendToTarget();
                }
            } catch (Exception | Error e) {
                // After cancel, the worker leaves silently, because cancel has already dropped the
                // handler's queued messages.
                if (stopped) {
                    break;
                }
                e.printStackTrace();
                if (result != null) {
                    // Once a source has been polled, the failure is counted as a normal invalid
                    // result and the source is tagged. Only a failure before that point uses code
                    // 3.
                    handler.obtainMessage(0, result.markInvalid(e)).sendToTarget();
                } else {
                    handler.obtainMessage(3, e.getMessage()).sendToTarget();
                }
            }
            // Checked after every source, so a cancelled worker stops between sources instead of
            // draining the queue.
            if (stopped) {
                handler.obtainMessage(4, Thread.currentThread().getName()).sendToTarget();
                break;
            }
        }

    }

    private List<SearchBookBean> searchBooks(BookSourceBean bookSourceBean, String searchUrl) {
        // Sends a fixed keyword and asks for page 1, and fails by timeout after 15 seconds.
        return WebBookModel.getInstance().searchBook("我的", 1, bookSourceBean.getBookSourceUrl()).timeout(15, TimeUnit.SECONDS).blockingFirst();
    }

    private List<SearchBookBean> exploreBooks(BookSourceBean bookSourceBean, String exploreUrl) {
        // Requests page 1 of the explore URL, with the same 15-second timeout as search.
        return WebBookModel.getInstance().findBook(exploreUrl, 1, bookSourceBean.getBookSourceUrl()).timeout(15, TimeUnit.SECONDS).blockingFirst();
    }

    /**
     * Returns the URL part of the first explore entry, or null if there is none. For example,
     * "Hot::/hot/1&&New::/new/1" splits into two entries, and the first entry splits on "::" into
     * two parts, giving "/hot/1". An entry without "::", or with more than one, gives null.
     */
    public String getFirstFindUrl(BookSourceBean bookSource) {
        String exploreUrls = RuleTextUtils.transform(bookSource.getRuleFindUrl(), RuleTextUtils.getConfig());
        String[] kindConfigS = null;
        if (!TextUtils.isEmpty(exploreUrls)) {
            // For a script rule, the text between the leading "<js>" and the last "<" is run, and
            // its string result is split in the same way as a plain rule.
            if (exploreUrls.startsWith("<js>")) {
                String jsStr = exploreUrls.substring(4, exploreUrls.lastIndexOf("<"));
                Object jsResult = null;
                try {
                    jsResult = evalScript(jsStr, bookSource.getBookSourceUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A script that throws makes the source look as if it had no explore URL.
                    return null;
                }
                // The split pattern treats any run of "&&" and newlines as a single separator, so
                // blank entries between them are not produced.
                kindConfigS = jsResult.toString().split("(&&|\n)+");
            } else {
                kindConfigS = exploreUrls.split("(&&|\n)+");
            }
            if (kindConfigS.length > 0) {
                String[] s = kindConfigS[0].split("::");
                if (s.length == 2) return s[1];
            }
        }
        return null;
    }

    /**
     * Runs the script on the shared engine from AppPaths, with the source URL bound as baseUrl and
     * an AnalyzeRule bound as java.
     */
    private Object evalScript(String javaScript, String baseUrl) throws Exception {
        SimpleBindings bindings = new SimpleBindings();
        bindings.put("java", new AnalyzeRule(null));
        bindings.put("baseUrl", baseUrl);
        return AppPaths.SCRIPT_ENGINE.eval(javaScript, bindings);
    }

    /**
     * Sets the flag before interrupting, so workers that wake with an exception see stopped and
     * exit without posting.
     */
    public void cancel() {
        stopped = true;
        interruptThreads();
        handler.removeCallbacksAndMessages(null);
    }

    public void interruptThreads() {
        if (threads != null && threads.size() > 0) {
            for (Thread thread : threads) {
                try {
                    // Threads that are already interrupted are left alone, so repeated calls from
                    // finish and cancel are harmless.
                    if (!thread.isInterrupted()) {
                        thread.interrupt();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created by a worker for each polled source and handed to the handler as the message object.
     */
    private static class CheckResult {

        public boolean kindCheck;
        public BookSourceBean source;
        /**
         * Defaults to false until markValid is called. The markers return this, so a result can be
         * marked inline inside obtainMessage.
         */
        private boolean valid;
        private Throwable error;

        public CheckResult(BookSourceBean source) {
            this.source = source;
        }

        public CheckResult markValid() {
            this.valid = true;
            return this;
        }

        public CheckResult markInvalid(Throwable error) {
            this.valid = false;
            this.error = error;
            return this;
        }

    }

}
