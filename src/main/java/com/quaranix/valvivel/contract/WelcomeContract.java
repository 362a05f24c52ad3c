package com.quaranix.valvivel.contract;

import android.content.SharedPreferences;

import com.quaranix.valvivel.base.StatefulView;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.MvpPresenter;

/**
 * The splash screen and the start-up work it shows progress for.
 */
public interface WelcomeContract {

    interface View extends StatefulView, BaseView {

        /**
         * @param progress 1 shows an indeterminate bar; other values are set as the progress
         */
        void showProgress(int progress, String message);

        void jumpToNext();

        void closeView();

        SharedPreferences getPrefs();

        void showInitErrorDialog();
    }

    interface Presenter extends MvpPresenter {

        /**
         * Runs the start-up steps again (the error dialog's retry).
         */
        void loadStart();
    }
}
