/*
 * Wraps Android alert dialogs behind one builder interface. create returns a builder backed by the
 * framework AlertDialog on Lollipop and later, or by the androidx appcompat AlertDialog on older
 * versions. Each builder forwards resource ids, buttons and the cancel flag to its wrapped
 * platform builder and returns itself, so calls can be chained. show creates the platform dialog,
 * wraps it in an Alert subclass whose show delegates to that dialog, shows it, and returns the
 * wrapper.
 */
package com.yanzhenjie.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;

/**
 * <p>通知弹窗实现类，根据不同的系统版本自动引用android实现方式或者appcompat封装实现方式。</p>
 */
public abstract class Alert {

    /**
     * 弹窗构建器接口。
     */
    public interface DialogBuilder {

        /**
         * 设置标题。
         *
         * @param resId 资源id。
         *
         * @return 当前{@link DialogBuilder}。
         */
        DialogBuilder setTitle(int resId);

        /**
         * 设置弹窗信息。
         *
         * @param resId 资源id。
         *
         * @return 当前{@link DialogBuilder}。
         */
        DialogBuilder setMessage(int resId);

        /**
         * 积极的按钮，一般是用于表示同意的按钮。
         *
         * @param resId 资源id。
         * @param listener 监听器
         *
         * @return 当前{@link DialogBuilder}。
         */
        DialogBuilder setPositiveButton(int resId, OnClickListener listener);

        /**
         * 消极的按钮，一般是用于表示拒绝的按钮。
         *
         * @param resId 资源id。
         * @param listener 监听器。
         *
         * @return 当前{@link DialogBuilder}。
         */
        DialogBuilder setNegativeButton(int resId, OnClickListener listener);

        /**
         * 是否可取消。
         *
         * @param cancelable 是否可取消。
         *
         * @return 当前{@link DialogBuilder}。
         */
        DialogBuilder setCancelable(boolean cancelable);

        /**
         * 展示dialog。
         *
         * @return {@link Alert}对象。
         */
        Alert show();
    }

    /**
     * 得到一个{@link DialogBuilder}对象。
     *
     * @param context 当前{@link Context}。
     *
     * @return {@link DialogBuilder}对象。
     */
    public static DialogBuilder create(Context context) {
        // API level 21 or higher uses the framework dialog, while API 19 for example gets the
        // appcompat one. Callers only see DialogBuilder, so both branches must expose identical
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new FrameworkDialogBuilder(context);
        } else {
            return new AppCompatDialogBuilder(context);
        }
    }

    /**
     * appcompat封装实现的{@link DialogBuilder}子类。
     */
    private static class AppCompatDialogBuilder implements DialogBuilder {

        /**
         * Collects every setting until build turns it into a dialog.
         */
        private androidx.appcompat.app.AlertDialog.Builder builder;

        private AppCompatDialogBuilder(Context context) {
            // A theme id of 0 makes the appcompat builder take the dialog theme from the context's
            // alertDialogTheme attribute.
            this(context, 0);
        }

        private AppCompatDialogBuilder(Context context, int themeResId) {
            builder = new androidx.appcompat.app.AlertDialog.Builder(context, themeResId);
        }

        @Override
        public DialogBuilder setTitle(int resId) {
            builder.setTitle(resId);
            return this;
        }

        @Override
        public DialogBuilder setMessage(int resId) {
            builder.setMessage(resId);
            return this;
        }

        @Override
        public DialogBuilder setPositiveButton(int resId, OnClickListener listener) {
            builder.setPositiveButton(resId, listener);
            return this;
        }

        @Override
        public DialogBuilder setNegativeButton(int resId, OnClickListener listener) {
            builder.setNegativeButton(resId, listener);
            return this;
        }

        @Override
        public DialogBuilder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /**
         * Each call creates a new dialog from the current settings without showing it, so calling
         * show twice on one builder yields two separate dialogs.
         */
        public Alert build() {
            return new AppCompatDialogWrapper(builder.create());
        }

        @Override
        public Alert show() {
            // The dialog is built first and then shown, and the caller gets the wrapper so it can
            // show the same dialog again later.
            Alert dialog = build();
            dialog.show();
            return dialog;
        }
    }

    /**
     * android实现的{@link DialogBuilder}子类。
     */
    private static class FrameworkDialogBuilder implements DialogBuilder {

        /**
         * Receives all settings from the framework branch until build is called.
         */
        private AlertDialog.Builder builder;

        private FrameworkDialogBuilder(Context context) {
            // A theme id of 0 lets the framework builder resolve the default alert dialog theme
            // from the context.
            this(context, 0);
        }

        private FrameworkDialogBuilder(Context context, int themeResId) {
            builder = new AlertDialog.Builder(context, themeResId);
        }

        @Override
        public DialogBuilder setTitle(int resId) {
            builder.setTitle(resId);
            return this;
        }

        @Override
        public DialogBuilder setMessage(int resId) {
            builder.setMessage(resId);
            return this;
        }

        @Override
        public DialogBuilder setPositiveButton(int resId, OnClickListener listener) {
            builder.setPositiveButton(resId, listener);
            return this;
        }

        @Override
        public DialogBuilder setNegativeButton(int resId, OnClickListener listener) {
            builder.setNegativeButton(resId, listener);
            return this;
        }

        @Override
        public DialogBuilder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }
        /**
         * Creates a new framework dialog on each call, without showing it.
         */
        public Alert build() {
            return new FrameworkDialogWrapper(builder.create());
        }

        @Override
        public Alert show() {
            // Same sequence as the appcompat branch: build, show, then return the wrapper.
            Alert dialog = build();
            dialog.show();
            return dialog;
        }
    }


    /**
     * android 实现的 Dialog 包装类，主要提供公共方法的操作。
     */
    private static class FrameworkDialogWrapper extends Alert {

        /**
         * The created dialog, which is owned by this wrapper and used by every show call.
         */
        private AlertDialog dialog;

        private FrameworkDialogWrapper(AlertDialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void show() {
            dialog.show();
        }
    }
/**
     * appcompat 实现的 Dialog 包装类，主要提供公共方法的操作。
     */
    private static class AppCompatDialogWrapper extends Alert {

        /**
         * The created appcompat dialog, which is owned by this wrapper and used by every show
         * call.
         */
        private androidx.appcompat.app.AlertDialog dialog;

        private AppCompatDialogWrapper(androidx.appcompat.app.AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void show() {
            dialog.show();
        }
    }

    /**
     * Each subclass delegates to the dialog it wraps, so calling show again reshows the same
     * dialog rather than building a new one.
     */
    public abstract void show();
}
