/*
 * Turns a chat Message into display text. The summary labels images, while the content gives the
 * image URI. Text and url types yield the same value in both, and any other type yields the fixed
 * unknown label.
 */
package com.quaranix.valvivel.utils;

import com.quaranix.valvivel.data.bean.chat.Message;

public class MessageTextUtils {
        public static String getMessageSummary(Message message) {
            if ("image".equals(message.getType())) {
                return "[图片]";
            } else if ("text".equals(message.getType())) {
                // Assumes the sub-message for the matched type is set; a null one throws
                // NullPointerException.
                return message.getTextMessage().getText();
            } else if ("url".equals(message.getType())) {
                return message.getUrlMessage().getUrl();
            }
            return "[未知消息]";
        }

        public static String getMessageContent(Message message) {
            if ("image".equals(message.getType())) {
                return message.getImageMessage().getUri();
            } else if ("text".equals(message.getType())) {
                return message.getTextMessage().getText();
            } else if ("url".equals(message.getType())) {
                return message.getUrlMessage().getUrl();
            }
            return "[未知消息]";
        }
}
