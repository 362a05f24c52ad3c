/*
 * Declares the Retrofit interface that ApiRequests calls, with each call wrapped in an RxJava
 * Observable. Every method is a POST to the same path, /v1/, with the envelope from RequestBody as
 * its body. Because of this, nothing in the URL tells calls apart; only the body's api name does.
 * Methods differ only in their declared reply type, which tells the converter how to parse the
 * response. Calls run through the implementation RepositoryManager supplies.
 */
package com.quaranix.valvivel.data.net;

import com.telrazo.bookshelf.bean.Comment;
import com.quaranix.valvivel.data.bean.AdCategory;
import com.quaranix.valvivel.data.bean.ContentRepurchase;
import com.quaranix.valvivel.data.bean.DlTask;
import com.quaranix.valvivel.data.bean.HotRead;
import com.quaranix.valvivel.data.bean.HotSearch;
import com.quaranix.valvivel.data.bean.InvitationResult;
import com.quaranix.valvivel.data.bean.LoginToken;
import com.quaranix.valvivel.data.bean.Qrcode;
import com.quaranix.valvivel.data.bean.SensitiveWord;
import com.quaranix.valvivel.data.bean.SourceUpdate;
import com.quaranix.valvivel.data.bean.Start;
import com.quaranix.valvivel.data.bean.UploadResult;
import com.quaranix.valvivel.data.bean.UserInfo;
import com.quaranix.valvivel.data.bean.WorkLog;
import com.quaranix.valvivel.data.bean.ad.AdDetail;
import com.quaranix.valvivel.data.bean.ad.AdSimpleItem;
import com.quaranix.valvivel.data.bean.chat.Conversion;
import com.quaranix.valvivel.data.bean.chat.Message;
import com.quaranix.valvivel.data.bean.chat.NewMessage;
import com.quaranix.valvivel.data.bean.pay.Order;
import com.quaranix.valvivel.data.bean.pay.OrderStatus;
import com.quaranix.valvivel.data.bean.pay.PayResult;
import com.quaranix.valvivel.data.bean.pay.PreOrder;
import com.quaranix.valvivel.data.bean.pay.Ticket;
import com.quaranix.valvivel.data.bean.permssion.AskPermissionBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {
    /**
     * The leading slash makes the path absolute from the host in Retrofit, replacing any path in
     * the base URL; for example, a base URL ending in /api/ still posts to /v1/.
     */
    @POST("/v1/")
    Observable<Start> getStart(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<List<HotSearch>> searchHotKeywords(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<List<HotRead>> queryHotReads(@Body com.quaranix.valvivel.data.net.RequestBody body);

    /**
     * The reply is parsed as a map of string keys to longs rather than a bean.
     */
    @POST("/v1/")
    Observable<Map<String, Long>> submitSearchHistory(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<List<AdCategory>> queryAdCategories(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<List<com.telrazo.bookshelf.bean.AdBean>> queryAdApks(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<List<AdSimpleItem>> queryAds(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<AdDetail> getAdDetail(@Body com.quaranix.valvivel.data.net.RequestBody body);

    /**
     * Declared as Object, so the reply is not bound to any bean. The same holds for report,
     * submitInviteCode, submitInstall, submitContentImage, payBalance and submitMarketApp.
     */
    @POST("/v1/")
    Observable<Object> submitAdEvent(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<List<SourceUpdate>> querySourceUpdates(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<ContentRepurchase> submitContent(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<LoginToken> register(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<LoginToken> login(@Body com.quaranix.valvivel.data.net.RequestBody body);

    /**
     * Parsed as a Boolean, as is editUserProfile.
     */
    @POST("/v1/")
    Observable<Boolean> logout(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<UserInfo> getUserProfile(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<Boolean> editUserProfile(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<UploadResult> submitImage(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<NewMessage> getConversationStatus(@Body com.quaranix.valvivel.data.net.RequestBody body);

    /**
     * Shared by both startConversation overloads in ApiRequests; the body's param holds either
     * conversationId or userId.
     */
    @POST("/v1/")
    Observable<Conversion> startConversation(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<List<Conversion>> queryConversations(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<Message> submitMessage(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<List<Message>> queryMessages(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<List<Ticket>> queryCoupons(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<PayResult> submitCashCoupon(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<PreOrder> createPreOrder(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<Order> submitOrder(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<OrderStatus> getOrderStatus(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<List<WorkLog>> queryNotes(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<List<SensitiveWord>> querySensitiveWords(@Body com.quaranix.valvivel.data.net.RequestBody body);

    /**
     * One method serves two api names, "report::event" and "report::exception", because the path
     * and reply type are the same.
     */
    @POST("/v1/")
    Observable<Object> report(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<Object> submitInviteCode(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<Qrcode> getInviteCode(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<List<InvitationResult>> getInviteResults(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<List<DlTask>> queryInstalls(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<Object> submitInstall(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<List<AskPermissionBean>> queryAskPermissions(@Body com.quaranix.valvivel.data.net.RequestBody body);

    /**
     * Each element of the reply is parsed as a plain string.
     */
    @POST("/v1/")
    Observable<List<String>> queryTags(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<List<Comment>> queryComments(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<Object> submitContentImage(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<Object> payBalance(@Body com.quaranix.valvivel.data.net.RequestBody body);

    @POST("/v1/")
    Observable<Object> submitMarketApp(@Body com.quaranix.valvivel.data.net.RequestBody body);

    /**
     * Uses the same Conversion reply type as startConversation.
     */
    @POST("/v1/")
    Observable<Conversion> getUserService(@Body com.quaranix.valvivel.data.net.RequestBody body);
}
