/*
 * Builds the requests the app sends to its backend. Each public method packs its arguments into a
 * map, or passes a bean or list straight through, and wraps it with RequestBody.getRequestBody
 * under an api name such as "user::login" or "search::history:submit". It then hands the result to
 * the matching ApiService method obtained from RepositoryManager. querySourceUpdates is the only
 * method that adds a side effect: as replies arrive, it stores the newest source update time in
 * SourceRepository. Several arguments are sent under a different key from their Java name, so the
 * map keys are what the server sees.
 */
package com.quaranix.valvivel.data.net;

import com.e.analytics.ErrorRecord;
import com.e.analytics.EventRecord;
import com.telrazo.bookshelf.bean.Comment;
import com.quaranix.valvivel.data.bean.AdCategory;
import com.quaranix.valvivel.data.bean.ContentEvent;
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
import com.quaranix.valvivel.data.bean.chat.SenderMessage;
import com.quaranix.valvivel.data.bean.pay.Order;
import com.quaranix.valvivel.data.bean.pay.OrderStatus;
import com.quaranix.valvivel.data.bean.pay.PayResult;
import com.quaranix.valvivel.data.bean.pay.PreOrder;
import com.quaranix.valvivel.data.bean.pay.Ticket;
import com.quaranix.valvivel.data.bean.permssion.AskPermissionBean;
import com.quaranix.valvivel.data.prefs.SourceRepository;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.utils.DeviceUtils;
import com.valvivel.encryptnet.net.RepositoryManager;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static calls and keeps no state, so each call builds a fresh parameter map and
 * envelope.
 */
public class ApiRequests {
    /**
     * Every public method goes through this lookup, so whatever RepositoryManager returns decides
     * the client, base URL and converter that are used.
     */
    private static ApiService createApi() {
        return RepositoryManager.INSTANCE.getService(ApiService.class);
    }

    // Start Object
    public static Observable<Start> getStart() {
        // Sends the device name, brand and model, and Android version reported by DeviceUtils; the
        // start call takes no other input.
        Map<String,Object> param = new HashMap<>();
        param.put("deviceName",DeviceUtils.getDeviceName());
        param.put("deviceBrandModel",DeviceUtils.getDeviceBrandModel());
        param.put("deviceAndroidVersion",DeviceUtils.getDeviceAndroidVersion());
        return createApi().getStart(RequestBody.getRequestBody("start",param));
    }

    // 搜索热词
    public static Observable<List<HotSearch>> searchHotKeywords(String type) {
        // orderBy is fixed at "sort:asc" here; only type varies between calls.
        Map<String,Object> param = new HashMap<>();
        param.put("type",type);
        param.put("orderBy","sort:asc");
        return createApi()
                .searchHotKeywords(RequestBody.getRequestBody("search::keyword", param));
    }

    public static Observable<List<String>> queryTags(String type) {
        Map<String,Object> param = new HashMap<>();
        param.put("type",type);
        return createApi()
                .queryTags(RequestBody.getRequestBody("content::tag", param));
    }

    /**
     * start is always sent. tag and orderBy are left out of the map entirely when null, so the
     * server gets no key rather than a null value. For example, queryHotReads(t, 0, null, "x")
     * sends type, start and orderBy only.
     */
    public static Observable<List<HotRead>> queryHotReads(String type,int start,String tag,String orderBy) {
        Map<String,Object> param = new HashMap<>();
        param.put("type",type);
        param.put("start",start);
        if (tag != null) param.put("tag",tag);
        if (orderBy != null) param.put("orderBy",orderBy);
        return createApi()
                .queryHotReads(RequestBody.getRequestBody("content::query", param));
    }

    public static Observable<Map<String, Long>> submitSearchHistory(String title) {
        Map<String,Object> param = new HashMap<>();
        param.put("title",title);
        return createApi()
                .submitSearchHistory(RequestBody.getRequestBody("search::history:submit", param));
    }

    /**
     * The param is a bare Object with no fields, unlike the empty HashMap that other parameterless
     * calls pass; neither carries any values.
     */
    public static Observable<List<AdCategory>> queryAdCategories() {
        return createApi()
                .queryAdCategories(RequestBody.getRequestBody("ad::category", new Object()));
    }

    /** The ad slots of AdView: no api of the app names them; the name follows the others' area::object:verb. */
    public static Observable<List<com.telrazo.bookshelf.bean.AdBean>> queryAdApks() {
        return createApi()
                .queryAdApks(RequestBody.getRequestBody("ad::apk:query", new Object()));
    }

    /**
     * categoryId travels under the key "category"; start is sent as given, with no check.
     */
    public static Observable<List<AdSimpleItem>> queryAds(int start, long categoryId) {
        Map<String,Object> param = new HashMap<>();
        param.put("start",start);
        param.put("category",categoryId);
        return createApi()
                .queryAds(RequestBody.getRequestBody("ad::query", param));
    }

    public static Observable<AdDetail> getAdDetail(long id) {
        Map<String,Object> param = new HashMap<>();
        param.put("id",id);
        return createApi()
                .getAdDetail(RequestBody.getRequestBody("ad::detail", param));
    }

    /**
     * lastUpdateTime is always sent, but id only when it is positive, so an id of 0 or below sends
     * no id key at all.
     */
    public static Observable<List<SourceUpdate>> querySourceUpdates(long lastUpdateTime,long id) {
        Map<String,Object> param = new HashMap<>();
        param.put("lastUpdateTime",lastUpdateTime);
        if (id>0) param.put("id",id);
        // doOnNext runs saveLatestUpdateTime on each reply before subscribers see it, so the
        // stored time advances even if a subscriber ignores the list. If saving throws, RxJava
        // delivers that exception to the subscriber as onError.
        return createApi()
                .querySourceUpdates(RequestBody.getRequestBody("source::query:updated", param))
                .doOnNext(sourceUpdates -> saveLatestUpdateTime(sourceUpdates));
    }

    /**
     * Keeps the stored time from ever going backwards: it starts from SourceRepository's current
     * value and only raises it. An empty list, or a reply holding only older items, rewrites the
     * same value. Example: stored 100, items updated at 90, 150 and 120 give 150.
     */
    private static void saveLatestUpdateTime(List<SourceUpdate> sourceUpdates) throws Exception {
        //找出本次更新的书源中最晚的更新时间
        long updateTime = SourceRepository.getInstance().getLastUpdateTime();
        for (SourceUpdate item : sourceUpdates) {
            if (item.getUpdateAt() > updateTime) {
                updateTime = item.getUpdateAt();
            }
        }
        // Written once after the loop, even when no item was newer.
        SourceRepository.getInstance().setLastUpdateTime(updateTime);
    }

    // 注册
    public static Observable<LoginToken> register(String username, String password) {
        // Username and password go into the map exactly as passed, with no checks or
        // transformation here.
        Map<String,Object> param = new HashMap<>();
        param.put("username",username);
        param.put("password",password);
        return createApi()
                .register(RequestBody.getRequestBody("user::register", param));
    }

    // 登录
    public static Observable<LoginToken> login(String username, String password) {
        // Uses the same map layout as register and goes to the same path, so the api name is the
        // only difference in what is sent.
        Map<String,Object> param = new HashMap<>();
        param.put("username",username);
        param.put("password",password);
        return createApi()
                .login(RequestBody.getRequestBody("user::login", param));
    }

    // 登出
    public static Observable<Boolean> logout() {
        // Parameterless calls like this one send an empty map as param rather than null.
        Map<String,Object> param = new HashMap<>();
        return createApi()
                .logout(RequestBody.getRequestBody("user::logout", param));
    }

    // 获取用户资料
    public static Observable<UserInfo> getUserProfile() {
        Map<String,Object> param = new HashMap<>();
        return createApi()
                .getUserProfile(RequestBody.getRequestBody("user::profile", param));
    }

    // 修改用户资料
    public static Observable<Boolean> editUserProfile(String nickName, String icon, String mailbox, String phone) {
        // Every call sends all six keys: birthday is always null and sex always 0, whatever the
        // user's actual values. nickName, icon, mailbox and phone map to nickname, avatar, email
        // and phone.
        Map<String,Object> param = new HashMap<>();
        param.put("avatar",icon);
        param.put("email",mailbox);
        param.put("nickname",nickName);
        param.put("birthday",null);
        param.put("sex",0);
        param.put("phone",phone);
        return createApi()
                .editUserProfile(RequestBody.getRequestBody("user::profile:edit", param));
    }

    // 上传图片到服务器
    public static Observable<UploadResult> submitImage(String image, String type) {
        // The image is sent as a String inside the param map, not as a multipart part.
        Map<String,Object> param = new HashMap<>();
        param.put("image",image);
        param.put("type",type);
        return createApi()
                .submitImage(RequestBody.getRequestBody("attachment::image:submit", param));
    }

    // 评论、建议
    public static Observable<ContentRepurchase> submitContent(ContentEvent contentEvent) {
        // The ContentEvent bean itself is the param, so its fields, not a map, form the request.
        return createApi()
                .submitContent(RequestBody.getRequestBody("content::submit", contentEvent));
    }

    // 获取消息、客服状态
    public static Observable<NewMessage> getConversationStatus() {
        Map<String,Object> param = new HashMap<>();
        return createApi()
                .getConversationStatus(RequestBody.getRequestBody("conversation::status", param));
    }

    // 选择聊天对象
    public static Observable<Conversion> startConversation(long conversationId) {
        Map<String,Object> param = new HashMap<>();
        param.put("conversationId",conversationId);
        return createApi()
                .startConversation(RequestBody.getRequestBody("conversation::start", param));
    }
    /**
     * This overload uses the same api name as the one above but sends the list under userId
     * instead of conversationId; each request carries exactly one of the two keys.
     */
    public static Observable<Conversion> startConversation(List<Long> userId) {
        Map<String,Object> param = new HashMap<>();
        param.put("userId",userId);
        return createApi()
                .startConversation(RequestBody.getRequestBody("conversation::start", param));
    }

    // 获取消息对象
    public static Observable<List<Conversion>> queryConversations(int start) {
        Map<String,Object> param = new HashMap<>();
        param.put("start",start);
        return createApi()
                .queryConversations(RequestBody.getRequestBody("conversation::query", param));
    }

    // 获取客服、系统账号
    public static Observable<Conversion> getUserService() {
        Map<String,Object> param = new HashMap<>();
        return createApi()
                .getUserService(RequestBody.getRequestBody("conversation::user:service", param));
    }

    // 发送消息
    public static Observable<Message> submitMessage(SenderMessage senderMessage) {
        // As with submitContent, the SenderMessage bean is passed as the param directly.
        return createApi()
                .submitMessage(RequestBody.getRequestBody("conversation::message:submit", senderMessage));
    }

    // 查询消息
    public static Observable<List<Message>> queryMessages(long conversationId, long messageId, String type) {
        // All three keys are always sent, with no check on their values here.
        Map<String,Object> param = new HashMap<>();
        param.put("conversationId",conversationId);
        param.put("messageId",messageId);
        param.put("type",type);
        return createApi()
                .queryMessages(RequestBody.getRequestBody("conversation::message:query", param));
    }

    // 优惠券
    public static Observable<List<Ticket>> queryCoupons() {
        // start is fixed at 0, so every call asks with start 0; this method cannot request any
        // later offset.
        Map<String,Object> param = new HashMap<>();
        param.put("start",0);
        return createApi()
                .queryCoupons(RequestBody.getRequestBody("coupon::query", param));
    }

    // 提交激活码
    public static Observable<PayResult> submitCashCoupon(String cashCoupon, String couponId) {
        // cashCoupon goes under "identity". couponId is optional and is sent under "code" only
        // when non-null; for example, submitCashCoupon("A", null) sends identity only.
        Map<String,Object> param = new HashMap<>();
        param.put("identity",cashCoupon);
        if (couponId != null) {
            param.put("code",couponId);
        }
        return createApi()
                .submitCashCoupon(RequestBody.getRequestBody("coupon::cash:submit", param));
    }

    // 创建预订单
    public static Observable<PreOrder> createPreOrder(String couponId) {
        // The couponId argument is sent under the key "type".
        Map<String,Object> param = new HashMap<>();
        param.put("type",couponId);
        return createApi()
                .createPreOrder(RequestBody.getRequestBody("order::pre", param));
    }

    // 获取交易流水号
    public static Observable<Order> submitOrder(long couponId, long payMethodType) {
        // payMethodType goes under "paymodeId"; both ids are primitives, so both keys are always
        // present.
        Map<String,Object> param = new HashMap<>();
        param.put("couponId",couponId);
        param.put("paymodeId",payMethodType);
        return createApi()
                .submitOrder(RequestBody.getRequestBody("order::submit", param));
    }

    // 获取支付状态
    public static Observable<OrderStatus> getOrderStatus(long orderId) {
        Map<String,Object> param = new HashMap<>();
        param.put("orderId",orderId);
        return createApi()
                .getOrderStatus(RequestBody.getRequestBody("order::paid:result", param));
    }

    // 提交广告事件
    public static Observable<Object> submitAdEvent(Long id, Long bookAdTypeId, String event) {
        // id and bookAdTypeId go under adId and materialId. Both are boxed Longs, so a null is put
        // into the map as-is rather than left out, unlike the null checks in queryHotReads.
        Map<String,Object> param = new HashMap<>();
        param.put("adId",id);
        param.put("materialId",bookAdTypeId);
        param.put("event",event);
        return createApi()
                .submitAdEvent(RequestBody.getRequestBody("ad::event:submit", param));
    }

    public static Observable<List<WorkLog>> queryNotes(int start) {
        Map<String,Object> param = new HashMap<>();
        param.put("start",start);
        return createApi()
                .queryNotes(RequestBody.getRequestBody("note::query", param));
    }

    /**
     * lastUpdateTime is read from AppPrefs on each call; unlike querySourceUpdates, this method
     * never writes a newer time back.
     */
    public static Observable<List<SensitiveWord>> querySensitiveWords() {
        Map<String,Object> param = new HashMap<>();
        param.put("lastUpdateTime",AppPrefs.getSensitiveUpdateTime());
        return createApi()
                .querySensitiveWords(RequestBody.getRequestBody("badword::query", param));
    }

    /**
     * The list itself is the param, not wrapped in a map. This method and reportExceptions share
     * ApiService.report and differ only in api name.
     */
    public static Observable<Object> reportEvents(List<EventRecord> eventRecords) {
        return createApi()
                .report(RequestBody.getRequestBody("report::event", eventRecords));
    }

    public static Observable<Object> reportExceptions(List<ErrorRecord> errorRecords) {
        return createApi()
                .report(RequestBody.getRequestBody("report::exception", errorRecords));
    }

    // 提交邀请码
    public static Observable<Object> submitInviteCode(String code) {
        Map<String,Object> param = new HashMap<>();
        param.put("code",code);
        return createApi()
                .submitInviteCode(RequestBody.getRequestBody("invite::submit", param));
    }

    // 邀请码
    public static Observable<Qrcode> getInviteCode() {
        Map<String,Object> param = new HashMap<>();
        return createApi()
                .getInviteCode(RequestBody.getRequestBody("invite::code", param));
    }

    // 好友邀请结果
    public static Observable<List<InvitationResult>> getInviteResults() {
        Map<String,Object> param = new HashMap<>();
        return createApi()
                .getInviteResults(RequestBody.getRequestBody("invite::result", param));
    }

    // 待审批应用
    public static Observable<List<DlTask>> queryInstalls() {
        Map<String,Object> param = new HashMap<>();
        return createApi()
                .queryInstalls(RequestBody.getRequestBody("install::query", param));
    }

    // 提交安装、签到
    public static Observable<Object> submitInstall(long id, String installId, List<String> image) {
        // installId travels under "memo" and the image list under "image"; the list is put in as
        // passed, so a null or empty list goes through unchanged.
        Map<String,Object> param = new HashMap<>();
        param.put("id",id);
        param.put("memo",installId);
        param.put("image",image);
        return createApi()
                .submitInstall(RequestBody.getRequestBody("install::submit", param));
    }

    // 权限说明
    public static Observable<List<AskPermissionBean>> queryAskPermissions() {
        Map<String,Object> param = new HashMap<>();
        return createApi()
                .queryAskPermissions(RequestBody.getRequestBody("device::ask:permission", param));
    }

    /**
     * contentId is a boxed Long, so a null is put into the map rather than left out.
     */
    public static Observable<List<Comment>> queryComments(Long contentId) {
        Map<String,Object> param = new HashMap<>();
        param.put("contentId",contentId);
        return createApi()
                .queryComments(RequestBody.getRequestBody("content::comment:query", param));
    }

    public static Observable<Object> submitContentImage(long contentId, String url) {
        Map<String,Object> param = new HashMap<>();
        param.put("url",url);
        param.put("contentId",contentId);
        return createApi()
                .submitContentImage(RequestBody.getRequestBody("content::image:submit", param));
    }

    // 余额支付
    public static Observable<Object> payBalance(long amount, String reason) {
        // amount and reason are sent as given; nothing here checks the amount's sign or range.
        Map<String,Object> param = new HashMap<>();
        param.put("amount",amount);
        param.put("reason",reason);
        return createApi()
                .payBalance(RequestBody.getRequestBody("user::balance:pay", param));
    }

    /**
     * contentId goes under "id" and packageName under "action".
     */
    public static Observable<Object> submitMarketApp(long contentId, String packageName) {
        Map<String,Object> param = new HashMap<>();
        param.put("id",contentId);
        param.put("action",packageName);
        return createApi()
                .submitMarketApp(RequestBody.getRequestBody("market::app:submit", param));
    }
}
