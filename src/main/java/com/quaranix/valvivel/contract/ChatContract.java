package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.PresenterLifecycle;
import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.base.list.PagingContract;
import com.quaranix.valvivel.base.list.RecyclerListView;
import com.quaranix.valvivel.data.bean.chat.Conversion;
import com.quaranix.valvivel.data.bean.chat.SenderMessage;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.mvp.base.BaseView;

import java.util.List;

import kotlin.Pair;

/**
 * One chat conversation: its messages, oldest first, after a loading header at position 0. And
 * the list of the user's conversations.
 */
public interface ChatContract {

    interface ChatView extends RecyclerListView, BaseView, StatefulView {

        void scrollToBottom();

        void setConversionTitle(Conversion conversion);

        /**
         * A message is on its way; hideSending follows when it has arrived or failed.
         */
        void showSending();

        void hideSending();

        void clearInput();
    }

    interface ChatPresenter<T> extends PagingContract<T>, PresenterLifecycle, BasePresenter {

        /**
         * The contents of the loaded messages of the type, oldest first, and the index of the
         * given message among them (-1 when it is not one of them).
         */
        Pair<List<String>, Integer> getMessagesOfType(String type, T message);

        /**
         * Whether older messages may still be loaded and no load is running.
         */
        boolean canLoadOlder();

        /**
         * Loads the messages before the oldest one shown.
         */
        void loadOlder();

        void sendMessage(SenderMessage message);

        /**
         * Uploads the image file and sends it as an image message.
         */
        void sendImage(String path);

        /**
         * 0 for a conversation opened by user ids until it has been started.
         */
        long getConversationId();
    }

    interface ConversionView extends RecyclerListView, BaseView, StatefulView {
    }

    interface ConversionPresenter<T> extends PagingContract<T>, PresenterLifecycle, BasePresenter {
    }
}
