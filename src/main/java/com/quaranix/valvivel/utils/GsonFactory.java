/*
 * Builds the app's Gson instance, which handles two polymorphic families and chat messages.
 * AdContent and PayResult each get a SubtypeAdapterFactory that maps the labels given here to
 * subclasses, with "type" passed as the field name. Message gets MessageDeserializer, which first
 * reads the whole message and then parses its content object into the sub-message its type names.
 */
package com.quaranix.valvivel.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.quaranix.valvivel.data.bean.ad.AdContent;
import com.quaranix.valvivel.data.bean.ad.AdContentImage;
import com.quaranix.valvivel.data.bean.ad.AdContentMaterial;
import com.quaranix.valvivel.data.bean.ad.AdContentText;
import com.quaranix.valvivel.data.bean.chat.ImageMessage;
import com.quaranix.valvivel.data.bean.chat.Message;
import com.quaranix.valvivel.data.bean.chat.TextMessage;
import com.quaranix.valvivel.data.bean.chat.UrlMessage;
import com.quaranix.valvivel.data.bean.pay.BalancePayResult;
import com.quaranix.valvivel.data.bean.pay.PayResult;
import com.quaranix.valvivel.data.bean.pay.VipPayResult;
import com.valvivel.encryptnet.net.gson.SubtypeAdapterFactory;

import java.lang.reflect.Type;

public class GsonFactory {

    public static Gson createGson() {
        SubtypeAdapterFactory su = SubtypeAdapterFactory.of(AdContent.class, "type")
                .registerSubtype(AdContentText.class, "text")
                .registerSubtype(AdContentImage.class, "image")
                .registerSubtype(AdContentMaterial.class, "material");
        SubtypeAdapterFactory recordSu = SubtypeAdapterFactory.of(PayResult.class, "type")
                .registerSubtype(BalancePayResult.class, "balance")
                .registerSubtype(VipPayResult.class, "vip");
        return new GsonBuilder()
                .registerTypeAdapterFactory(su)
                .registerTypeAdapterFactory(recordSu)
                .registerTypeAdapter(Message.class, new MessageDeserializer())
                .create();
    }

    public static class MessageDeserializer implements JsonDeserializer {
        /**
         * A plain Gson with no custom adapters. Parsing Message through it, not through the
         * context, avoids re-entering this deserializer for the same JSON.
         */
        private final Gson gson;

        public MessageDeserializer() {
            gson = new Gson();
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parseMessage(json, typeOfT, context);
        }

        public Message parseMessage(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject messageJO = json.getAsJsonObject();
            // This runs before the try, so a content field that exists but is not an object throws
            // a ClassCastException that is not wrapped below. A missing content gives null, and
            // fromJson on null yields a null sub-message.
            JsonObject contentJO = messageJO.getAsJsonObject("content");
            try {
                String type = messageJO.get("type").getAsString();
                Message message = gson.fromJson(json, Message.class);
                // An unknown type leaves every sub-message unset and still returns the message. A
                // missing type throws inside the try.
                switch (type) {
                    case "image":
                        ImageMessage imageMessage = gson.fromJson(contentJO, ImageMessage.class);
                        message.setImageMessage(imageMessage);
                        break;
                    case "url":
                        UrlMessage urlMessage = gson.fromJson(contentJO, UrlMessage.class);
                        message.setUrlMessage(urlMessage);
                        break;
                    case "text":
                        TextMessage textMessage = gson.fromJson(contentJO, TextMessage.class);
                        message.setTextMessage(textMessage);
                        break;
                }
                return message;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure inside the try is printed and rethrown as a RuntimeException
                // carrying only this message, not the original cause.
                throw new RuntimeException("message 解析失败");
            }
        }

    }
}
