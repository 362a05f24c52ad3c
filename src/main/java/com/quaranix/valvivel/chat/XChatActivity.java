/*
 * Shows one chat conversation as a scrolling list and lets the user send text, links and images to
 * it. A ChatContract.ChatPresenter chosen from the launch intent holds the message list. The
 * adapter, the scroll listener, scrollToBottom and onBackPressed all read that same list through
 * presenter.getItems(). Text goes from the send button to presenter.sendMessage. An image goes
 * from a storage permission request to the Matisse picker, then onActivityResult, then
 * presenter.sendImage. The ChatView methods near the end toggle the sending state, clear the
 * input, scroll and set the title.
 */
package com.quaranix.valvivel.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.utils.DisplayUtils;
import com.quaranix.valvivel.contract.ChatContract;
import com.quaranix.valvivel.base.list.AdListFragment;
import com.quaranix.valvivel.common.imageviewer.XImageViewerActivity;
import com.quaranix.valvivel.data.bean.chat.Conversion;
import com.quaranix.valvivel.data.bean.chat.Message;
import com.quaranix.valvivel.data.bean.chat.SenderMessage;
import com.quaranix.valvivel.data.bean.chat.TextMessage;
import com.quaranix.valvivel.data.bean.chat.UrlMessage;
import com.quaranix.valvivel.home.ad.detail.XAdDetailActivity;
import com.quaranix.valvivel.listener.ItemClickListener;
import com.quaranix.valvivel.utils.GlideImageEngine;
import com.quaranix.valvivel.utils.ImageUtils;
import com.quaranix.valvivel.utils.MessageTextUtils;
import com.quaranix.valvivel.utils.ResourceUtils;
import com.quaranix.valvivel.widget.KeyboardObserver;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import kotlin.Pair;
import timber.log.Timber;

/**
 * Builds on the presenter, adapter2, recyclerView2 and toolbar inherited from AdListFragment. The
 * presenter is always the ChatContract.ChatPresenter of Message that createChatPresenter returns,
 * which is why each use casts it to that type.
 */
public class XChatActivity extends AdListFragment implements ChatContract.ChatView {
    @BindView(R.id.bt_img)
    ImageButton mBtImg;
    @BindView(R.id.bt_send)
    Button mBtSend;
    @BindView(R.id.etv_input)
    EditText mEtvInput;
    @BindView(R.id.lay_input)
    LinearLayout mLayInput;
    @BindView(R.id.pb_send)
    ProgressBar mPbSend;

    /**
     * One listener shared by every ChatViewHolder the adapter creates. It routes a row's click or
     * long press to onMessageClick.
     */
    public ItemClickListener<Message> itemClickListener = this::onMessageClick;

    @Override
    protected BasePresenter createPresenter() {
        return createChatPresenter();
    }

    /**
     * Picks the action by message type. "text" opens a one-item copy dialog, "image" opens the
     * image viewer, and "url" opens the link. Any other type does nothing.
     */
    private void onMessageClick(Message message, long position, View view) {
        if ("text".equals(message.getType())) {
            new AlertDialog.Builder(this)
                    .setItems(new String[]{
                                    AppContext.context.getResources().getString(R.string.copy_text)},
                            (dialogInterface, i) -> copyMessageText(message, dialogInterface, i)).show();
        } else if ("image".equals(message.getType())) {
            // The presenter returns the image messages to page through and this message's index
            // among them. The viewer takes that index as its starting page.
            Pair images =
                    ((ChatContract.ChatPresenter<Message>) presenter).getMessagesOfType("image", message);
            XImageViewerActivity.start(this, (List) images.getFirst(), ((Integer) images.getSecond()).intValue());
        } else if ("url".equals(message.getType())) {
            XAdDetailActivity.openUrl(this, message.getUrlMessage().getUrl());
        }
    }

    /**
     * The dialog index i is not read, because the dialog offers only the single copy entry.
     */
    private void copyMessageText(Message message, DialogInterface dialogInterface, int i) {
        copyToClipboard(AppContext.context, message.getTextMessage().getText());
    }

    private void copyToClipboard(Context context, String text) {

        // Below API 11 only the older android.text.ClipboardManager exists, and it takes plain
        // text directly. From API 11 on, the text is wrapped in a ClipData labelled "Copied Text"
        // and set as the primary clip.
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text",
                    text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * When called from an Activity, the screen starts for a result with request code 1, so the
     * caller receives what onBackPressed sets. From any other context it starts plainly and no
     * result comes back. Only "conversionBean" is put in the intent, so createChatPresenter builds
     * the presenter from the Conversion.
     */
    public static void start(Context context, Conversion conversion) {
        Intent intent = new Intent(context, XChatActivity.class);
        intent.putExtra("conversionBean", conversion);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onSecondaryClick() {
        super.onSecondaryClick();

        // Binds this activity's @BindView fields and click handler. It then makes the toolbar's
        // navigation icon behave like the back key, so both paths set the same result.
        ButterKnife.bind(this);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    @Override
    protected boolean onBackNavigation() {
        // Returns true to report the navigation as handled. By then onBackPressed has already set
        // any result and finished the screen.
        onBackPressed();
        return true;
    }

    @Override
    public RecyclerView.Adapter setupToolbar() {
        // The adapter is built once and cached in adapter2. Its count, view types and bindings all
        // read presenter.getItems() on every call, so the presenter's list is the only source of
        // rows.
        if (adapter2 == null) {
            adapter2 = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    if (viewType == 1) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_header_loading, parent, false);
                        return new HeaderViewHolder(view);
                    } else {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat, parent, false);
                        return new ChatViewHolder(view, itemClickListener);
                    }
                }

                @Override
                public int getItemViewType(int position) {
                    // An item whose id is 0 is the loading header (view type 1). Any other id is a
                    // chat row (view type 2).
                    return ((ChatContract.ChatPresenter<Message>) presenter).getItems().get(position).getId() == 0 ? 1 : 2;
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    List<Message> list = ((ChatContract.ChatPresenter<Message>) presenter).getItems();
                    if (holder instanceof ChatViewHolder) {
                        Message preMessage = null;
                        // The previous message is passed only for positions above 1. Position 1
                        // gets null and always shows its time tip. Position 2 compares its time
                        // with position 1.
                        if (position > 1) {
                            preMessage = list.get(position - 1);
                        }
                        ((ChatViewHolder) holder).bind(preMessage, list.get(position), position);
                    } else {
                        ((HeaderViewHolder) holder).bind(list.get(position));
                    }
                }

                @Override
                public int getItemCount() {
                    return ((ChatContract.ChatPresenter<Message>) presenter).getItems().size();
                }
            };
        }
        return adapter2;
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();

        recyclerView2.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                // Every row gets 16dp of space above it. The last row also gets 16dp below, so the
                // newest message keeps a gap from the list's bottom edge.
                outRect.top = ResourceUtils.dpToPx(getContext(), 16);
                if (parent.getAdapter() != null && (itemPosition == (parent.getAdapter().getItemCount() - 1))) {
                    outRect.bottom = outRect.top;
                }
            }
        });

        // Once scrolling settles, more items are loaded only while canLoadOlder() allows it and
        // the first visible position is 0.
        recyclerView2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked before the scroll state so that nothing further runs while the presenter
                // allows no older messages.
                if (!((ChatContract.ChatPresenter<Message>) presenter).canLoadOlder()) {
                    return;
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        if (((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() == 0) {
                            ((ChatContract.ChatPresenter<Message>) presenter).loadOlder();
                        }
                    }
                }
            }
        });
    }

    protected ChatContract.ChatPresenter<Message> createChatPresenter() {
        // With no intent there is nothing to build a presenter from, so the activity cannot start.
        if (getIntent() == null) {
            throw new RuntimeException("");
        }
        // A missing "conversionId" reads as 0, which later counts as "no id".
        long conversationId = getIntent().getLongExtra("conversionId", 0);
        List userIds = null;
        if (getIntent().hasExtra("userId")) {
            userIds = (List) getIntent().getSerializableExtra("userId");
        }

        Conversion conversion = getIntent().getParcelableExtra("conversionBean");
        boolean hasSameUser = (userIds != null && userIds.size() != 0);
        // All three sources absent means no conversation can be identified, so this throws.
        if (conversationId == 0 && !hasSameUser && conversion == null) {
            throw new RuntimeException("Intent must have same users");
        }
        // Sources are tried in order: id, then user list, then Conversion. For example, an intent
        // with conversionId 5 and a user list uses only the id. An intent with id 0 and an empty
        // user list falls through to the Conversion.
        if (conversationId != 0) {
            return new ChatPresenter(conversationId);
        } else {
            if (userIds != null && userIds.size() > 0) {
                return new ChatPresenter(userIds);
            } else {
                return new ChatPresenter(conversion);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Timber.tag("XChatActivity").d("TestOnActivityCreated1");
        super.onCreate(savedInstanceState);

        // mEtvInput must already be bound when super.onCreate returns, because addInputWatcher
        // calls a method on it.
        addInputWatcher();
        setupWidgetListener();

        Timber.d("TestOnActivityCreated2");
    }

    private void setupWidgetListener() {
        KeyboardObserver.with(this).setListener(this::onWidgetStateChanged);
    }

    /**
     * extraHeight is not used. Only the keyboard opening triggers a scroll, so the newest message
     * stays visible above it.
     */
    private void onWidgetStateChanged(boolean opened, int extraHeight) {
        if (opened) {
            scrollToBottom();
        }
    }

    private void addInputWatcher() {
        mEtvInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any character enables sending, including spaces. onClick trims the input, so
                // input of only whitespace is enabled but sends nothing.
                mBtSend.setEnabled(editable.length() > 0);
            }
        });
    }

    @OnClick({R.id.bt_send, R.id.bt_img})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_send:
                // Surrounding whitespace is removed before sending. For example, "  hi  " is sent
                // as "hi".
                String text = mEtvInput.getText().toString().trim();
                if (text.length() > 0) {

                    URI uri = null;
                    // 如果是url则转为 url消息
                    if (text.startsWith("http")) {
                        try {
                            uri = new URI(text);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    if (uri != null) {
                        String url = uri.toString();
                        ((ChatContract.ChatPresenter<Message>) presenter).sendMessage(new SenderMessage("url", new UrlMessage(url)));
                    } else {

                        ((ChatContract.ChatPresenter<Message>) presenter).sendMessage(new SenderMessage("text", new TextMessage(text)));
                    }
                    // Runs after either kind of send, but not when the trimmed text was empty.
                    scrollToBottom();
                }
                break;
            case R.id.bt_img:
                requestStoragePermission();
                break;
            default:
        }
    }

    private void requestStoragePermission() {
        // Asks for READ_EXTERNAL_STORAGE under request code 200. If the system asks for a
        // rationale, showPermissionSettingDialog shows the library's dialog. A grant opens the
        // picker, and a denial does nothing.
        AndPermission.with(this)
                .requestCode(200)
                .permission(new String[]{"android.permission.READ_EXTERNAL_STORAGE"})
                .rationale(this::showPermissionSettingDialog)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        pickImage();
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {

                    }
                }).start();
    }

    private void showPermissionSettingDialog(int requestCode, Rationale rationale) {
        AndPermission.rationaleDialog(this, rationale).show();
    }

    private void pickImage() {
        // Allows picking one image, loaded through Glide. Request code 100 is the one
        // onActivityResult checks for.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .maxSelectable(1)
                .countable(true)
                .imageEngine(new GlideImageEngine())
                .forResult(100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the picker's request code with RESULT_OK, so a cancelled pick sends
        // nothing. Only the first path is sent, which matches the picker's limit of one image.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            List<String> pathList = Matisse.obtainPathResult(data);
            if (pathList.size() > 0) {
                String path = pathList.get(0);
                ((ChatContract.ChatPresenter<Message>) presenter).sendImage(path);
            }
        }
    }

    @Override
    public void scrollToBottom() {
        // post defers the scroll until the view's queued work has run, so it targets the list as
        // the adapter will show it. The target is the last index of the presenter's items. The
        // presenter null check covers a call before the presenter exists.
        recyclerView2.post(new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    recyclerView2.scrollToPosition(((ChatContract.ChatPresenter<Message>) presenter).getItems().size() - 1);
                }
            }
        });
    }

    @Override
    public void setConversionTitle(Conversion conversion) {
        // The title is set only when an action bar is present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(conversion.getTitle());
        }
    }

    @Override
    public void showSending() {
        // Swaps the send button for a progress bar, so no second send can be tapped while one is
        // in progress. hideSending swaps them back.
        mPbSend.setVisibility(View.VISIBLE);
        mBtSend.setVisibility(View.GONE);
    }

    @Override
    public void hideSending() {
        mPbSend.setVisibility(View.GONE);
        mBtSend.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearInput() {
        mEtvInput.setText("");
    }

    @Override
    public void onBackPressed() {
        // A result is set only when the conversation has a positive id and at least one item. It
        // carries that id and the last item in the list. With no items, or an id of 0, the caller
        // gets no data.
        long id = ((ChatContract.ChatPresenter<Message>) presenter).getConversationId();
        if (((ChatContract.ChatPresenter<Message>) presenter).getItems().size() > 0 && id > 0) {
            Message message = ((ChatContract.ChatPresenter<Message>) presenter).getItems().get(((ChatContract.ChatPresenter<Message>) presenter).getItems().size() - 1);
            Intent data = new Intent();
            data.putExtra("conversionId", id);
            data.putExtra("lastMessage", message);
            setResult(Activity.RESULT_OK, data);
        }
        // The screen finishes whether or not a result was set.
        finish();
    }


    /**
     * Each row layout holds both a left side and a right side. bind shows exactly one of them,
     * depending on whether the message is the user's own.
     */
    static class ChatViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvTips)
        TextView mTvTips;
        @BindView(R.id.ivLeftAvatar)
        ImageView mIvLeftAvatar;
        @BindView(R.id.tvLeftChat)
        TextView mTvLeftChat;
        @BindView(R.id.ivLeftChat)
        ImageView mIvLeftChat;
        @BindView(R.id.layLeftContent)
        FrameLayout mLayLeftContent;
        @BindView(R.id.layLeft)
        LinearLayout mLayLeft;
        @BindView(R.id.tvRightChat)
        TextView mTvRightChat;
        @BindView(R.id.ivRightChat)
        ImageView mIvRightChat;
        @BindView(R.id.layRightContent)
        FrameLayout mLayRightContent;
        @BindView(R.id.ivRightAvatar)
        ImageView mIvRightAvatar;
        @BindView(R.id.layRight)
        LinearLayout mLayRight;

        /**
         * Receives the row's message, position and view. The activity passes its itemClickListener
         * here.
         */
        final ItemClickListener<Message> clickListener;

        ChatViewHolder(View itemView, ItemClickListener<Message> clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            ButterKnife.bind(this, itemView);
        }

        /**
         * The time tip is shown for a row with no previous message, or when the gap to the
         * previous message is over 10 minutes. If either time is missing, the tip is hidden.
         */
        void bind(Message preMessage, Message message, int position) {
            if (preMessage == null) {
                mTvTips.setVisibility(View.VISIBLE);
                showTime(mTvTips, message);
            } else {
                if (message.getUpdateAt() != null && preMessage.getUpdateAt() != null) {
                    // 10 * 60 * 1000 is 600000 ms. A message 11 minutes after the previous one
                    // shows its time, and one 9 minutes after does not.
                    if (message.getUpdateAt().getTime() - preMessage.getUpdateAt().getTime() > 10 * 60 * 1000) {
                        mTvTips.setVisibility(View.VISIBLE);
                        showTime(mTvTips, message);
                    } else {
                        mTvTips.setVisibility(View.GONE);
                    }
                } else {
                    mTvTips.setVisibility(View.GONE);
                }
            }
            View answerView;
            boolean isUrl = "url".equals(message.getType());
            // Own messages use the right side and other users' messages use the left. Text and url
            // messages both show their summary text, while image messages show the image view.
            if (message.getIsMine()) {
                mLayRight.setVisibility(View.VISIBLE);
                answerView = mLayRight;
                mLayLeft.setVisibility(View.GONE);
                if ("text".equals(message.getType()) || isUrl) {
                    mTvRightChat.setText(MessageTextUtils.getMessageSummary(message));
                    mTvRightChat.setVisibility(View.VISIBLE);
                    mIvRightChat.setVisibility(View.GONE);
                } else if ("image".equals(message.getType())) {
                    loadImage(message, mIvRightChat);

                    mIvRightChat.setVisibility(View.VISIBLE);
                    mTvRightChat.setVisibility(View.GONE);
                }
                // Sets both the start margin and the left margin of the right content to 48dp. The
                // left side's margins are never changed here.
                int margin = DisplayUtils.dpToPx(48);
                ((ViewGroup.MarginLayoutParams) mLayRightContent.getLayoutParams()).setMarginStart(margin);
                ((ViewGroup.MarginLayoutParams) mLayRightContent.getLayoutParams()).leftMargin = (margin);
            } else {
                mLayLeft.setVisibility(View.VISIBLE);
                answerView = mLayLeft;
                mLayRight.setVisibility(View.GONE);
                if ("text".equals(message.getType()) || isUrl) {
                    mTvLeftChat.setText(MessageTextUtils.getMessageSummary(message));
                    mIvLeftChat.setVisibility(View.GONE);
                    mTvLeftChat.setVisibility(View.VISIBLE);

                } else if ("image".equals(message.getType())) {
                    loadImage(message, mIvLeftChat);
                    mIvLeftChat.setVisibility(View.VISIBLE);
                    mTvLeftChat.setVisibility(View.GONE);
                }
            }
            // An empty avatar falls back to the bundled drawable. Otherwise the URL goes through
            // ImageUtils.resolveUrl, and the result loads into the avatar on the side being shown.
            String avatar = message.getUser().getAvatar();
            Object bindObject = TextUtils.isEmpty(avatar) ?
                    R.drawable.ic_kefuliaotian_user : ImageUtils.resolveUrl(avatar);
            Glide.with((message.getIsMine() ? mIvRightAvatar : mIvLeftAvatar))
                    .load(bindObject)
                    .into(message.getIsMine() ? mIvRightAvatar : mIvLeftAvatar);

            // Rows are recycled, so the listener type that does not apply is cleared each time.
            // Text rows respond to a long press, which opens the copy dialog. All other types
            // respond to a plain click.
            if ("text".equals(message.getType())) {
                answerView.setOnClickListener(null);
                answerView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // position is the one captured when the row was bound. It is passed
                        // through to the click listener.
                        clickListener.onItemClick(message, position, view);
                        return true;
                    }
                });
            } else {
                answerView.setOnLongClickListener(null);
                answerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onItemClick(message, position, view);
                    }
                });
            }
        }

        private void loadImage(Message message, ImageView imageView) {
            ImageUtils.loadImage(imageView, message.getImageMessage().getUri());
            final RequestManager requestManager = Glide.with(imageView);
            // Sets fitCenter as the default option on the image view's request manager. It then
            // loads the resolved image URI into the view through that manager.
            requestManager.applyDefaultRequestOptions(
                    new RequestOptions()
                            .optionalFitCenter()
            );
            requestManager.load(ImageUtils.resolveUrl(message.getImageMessage().getUri()))
                    .into(imageView);
        }

        private void showTime(TextView textView, Message message) {
            if (message.getUpdateAt() != null) {
                // The time uses Date.toLocaleString, so its format follows the device locale. A
                // missing time shows "--".
                textView.setText(message.getUpdateAt().toLocaleString());
            } else {
                textView.setText("--");
            }
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.pb_loading)
        ProgressBar mProgressBar;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(Message message) {
            // INVISIBLE keeps the header's space in the list while the spinner is hidden, unlike
            // GONE.
            if (message.isShowHeaderLoading()) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }
}
