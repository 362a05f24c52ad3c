/*
 * Screen where the user installs a trial app, uploads screenshots and writes feedback to earn VIP
 * time. Task lists arrive in showTasks, which makes the first task with no getMe() record the
 * current one, fills the task panel and the picture strip, and lists the other tasks below. An
 * upload runs in this order: upload button tap, storage permission, single-image picker,
 * onActivityResult, presenter upload, then onImageUploaded. selectedPicIndex carries the tapped
 * row across all of those steps. Submitting needs as many uploads as the task has sample images,
 * plus non-empty feedback. The download button follows ApkDownloadService2's state until
 * onDownloadFinished resets it.
 */
package com.quaranix.valvivel.common.dlApk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.bookshelf.help.FileSizeUtil;
import com.telrazo.bookshelf.service.ApkDownloadService2;
import com.quaranix.valvivel.contract.DlApkContract;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.data.bean.DlTask;
import com.quaranix.valvivel.utils.GlideImageEngine;
import com.quaranix.valvivel.utils.ImageUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.util.ArrayList;
import java.util.List;

/**
 * 试玩APP获取VIP
 */
public class XDlApkActivity extends BaseActivity implements DlApkContract.DlApkView {
    @BindView(R.id.tv_prize)
    TextView mPrize;
    @BindView(R.id.tv_prize_desc)
    TextView mPrizeDesc;
    @BindView(R.id.tv_rule_txt)
    TextView mRuleTxt;
    @BindView(R.id.tv_app_name)
    TextView mAppName;
    @BindView(R.id.tv_app_size)
    TextView mAppSize;
    @BindView(R.id.tv_dl)
    TextView mAppDl;
    @BindView(R.id.iv_cover)
    ImageView mAppCover;
    @BindView(R.id.et_step3_input)
    EditText mSubmitInput;
    @BindView(R.id.tv_step3_submit)
    TextView mSubmit;
    @BindView(R.id.ll_app_list)
    LinearLayout mList;
    @BindView(R.id.rv_step2_pic)
    RecyclerView mPicList;
    @BindView(R.id.sv_root)
    ScrollView mRoot;
    @BindView(R.id.ll_task_layout)
    LinearLayout mTaskLayout;
    @BindView(R.id.tv_list_layout)
    TextView mListTitle;
    @BindView(R.id.tv_vip_days)
    TextView mVipDays;

    /** 当前进行中的任务 */
    private DlTask currentTask;
    /**
     * Holds the file paths reported by onImageUploaded for the current task. The submit check
     * counts its size, and showTasks clears it whenever a new current task is shown.
     */
    private List<String> uploadedPaths = new ArrayList<>();
    /**
     * The picture-strip row whose upload button was tapped last. onImageUploaded marks this row,
     * so it must still point at the right row when the upload result arrives.
     */
    private int selectedPicIndex;
    /** 当前任务图片列表，包含上传按钮、说明 */
    private List<DlApkShowImage> picItems = new ArrayList<>();
    private RecyclerView.Adapter picAdapter;

    @Override
    protected BasePresenter createPresenter() {
        return newDlApkPresenter();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, XDlApkActivity.class);
        context.startActivity(intent);
    }

    /**
     * Creates the presenter that createPresenter installs. A subclass can return its own
     * DlApkPresenter here, and the casts of mPresenter elsewhere rely on it implementing that
     * interface.
     */
    protected DlApkContract.DlApkPresenter newDlApkPresenter() {
        return new DlTaskPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dl_apl;
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        super.initView();
        // Binding must happen before the lines below use mPicList, mSubmit and mAppDl, because
        // those fields are null until then.
        ButterKnife.bind(this);
        getSupportActionBar().setTitle("试玩APP获取VIP");
        mPicList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Adapter over picItems. showTasks rebuilds that list and onImageUploaded changes one
        // entry, and each is followed by a notify call.
        picAdapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return createTaskPicHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                bindTaskPic((TaskPicHolder) holder, position);
            }

            @Override
            public int getItemCount() {
                return picItems.size();
            }

            public TaskPicHolder createTaskPicHolder(ViewGroup group, int viewType) {
                TaskPicHolder viewHolder =
                        new TaskPicHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_task_pic, group,
                                false));
                return viewHolder;
            }

            public void bindTaskPic(TaskPicHolder holder, final int position) {
                DlApkShowImage picItem = picItems.get(position);
                // An empty URL, as on the final row added by showTasks, shows the bundled
                // placeholder drawable instead of loading an image.
                if (picItem.getUrl().isEmpty()) {
                    holder.picView.setImageDrawable(getDrawable(R.drawable.task_rechange_pic));
                } else {
                    ImageUtils.loadImage(holder.picView, picItem.getUrl());
                }
                holder.descText.setText(picItem.getDesc());
                // An uploaded row gets a disabled, greyed button with its listener removed, so a
                // recycled holder cannot start another upload for that row.
                if (picItem.isUploaded()) {
                    holder.uploadButton.setEnabled(false);
                    holder.uploadButton.setText("已上传");
                    holder.uploadButton.setTextColor(getResources().getColor(R.color.text_color_shallow));
                    holder.uploadButton.setOnClickListener(null);
                } else {
                    holder.uploadButton.setEnabled(true);
                    holder.uploadButton.setText(picItem.isNecessary() ? "上传(必须)" : "上传(非必须)");
                    holder.uploadButton.setTextColor(getResources().getColor(R.color.task_primary_color));
                    holder.uploadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stored before the permission request because the picker result comes
                            // back later in onActivityResult without any row index.
                            selectedPicIndex = position;
                            requestPermissionAndPick();
                        }
                    });
                }
            }
        };
        mPicList.setAdapter(picAdapter);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts uploads against the number of sample images, not against picItems, which
                // holds one extra row. With 2 sample images there are 3 rows, and submitting is
                // allowed after 2 uploads.
                if (uploadedPaths.size() < currentTask.getImage().size()) {
                    showToast("请上传完所需的截图");
                } else if (TextUtils.isEmpty(mSubmitInput.getText().toString())) {
                    showToast("请填写试玩感受");
                } else {
                    ((DlApkContract.DlApkPresenter) mPresenter).submitAudit(currentTask.getId(),
                            mSubmitInput.getText().toString(), uploadedPaths);
                }
            }
        });
        mAppDl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button straight away stops repeat taps from starting the same
                // download again. onDownloadFinished or the next showTasks enables it again.
                ApkDownloadService2.start(getContext(), currentTask.getDownloadUrl(), currentTask.getApk());
                mAppDl.setEnabled(false);
                mAppDl.setText("下载中...");
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    private void requestPermissionAndPick() {
        // Request code 200 tags the permission request. On success the picker opens; a denial
        // leaves the screen unchanged.
        AndPermission.with(this)
                .requestCode(200)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .rationale(
                        (requestCode, rationale) -> showPermissionRationale(requestCode, rationale)
                )
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        openImagePicker();
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                    }
                })
                .start();
    }

    private void showPermissionRationale(int requestCode, Rationale rationale) {
        AndPermission.rationaleDialog(this, rationale).show();
    }

    private void openImagePicker() {
        // The request code 100 here must match the check in onActivityResult. At most one image
        // can be chosen.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .maxSelectable(1)
                .countable(true)
                .imageEngine(new GlideImageEngine())
                .forResult(100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed picker result that carries data is handled, and only its first path is
        // uploaded.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            List<String> selectedPaths = Matisse.obtainPathResult(data);
            if (selectedPaths.size() > 0) {
                ((DlApkContract.DlApkPresenter) mPresenter).uploadImage(selectedPaths.get(0));
            }
        }
    }

    @Override
    public void showTasks(List<DlTask> tasks) {
        mRoot.setVisibility(View.VISIBLE);
        currentTask = null;
        // Takes the first task with no getMe() record and removes it from tasks so it is not
        // listed again below. The break straight after the removal ends the for-each loop before
        // its iterator can see the changed list.
        for (DlTask dlTask : tasks) {
            if (dlTask.getMe() == null) {
                currentTask = dlTask;
                tasks.remove(dlTask);
                break;
            }
        }
        if (currentTask != null) {
            mTaskLayout.setVisibility(View.VISIBLE);
            mSubmitInput.setText("");
            mListTitle.setText("更多试玩");
            // Treats the duration as seconds and converts it to whole days, rounding down but
            // never below 1. For example, 259200 gives 3, while 3600 gives 0 and is raised to 1.
            long duration = Math.max(currentTask.getDuration() / 3600L / 24L, 1L);
            mVipDays.setText(duration + "天");
            // Longer counts get smaller text: 1 to 9 days at 50, 10 to 99 at 40, and 100 or more
            // at 30.
            if (duration < 10) {
                mVipDays.setTextSize(50f);
            } else if (duration < 100) {
                mVipDays.setTextSize(40f);
            } else {
                mVipDays.setTextSize(30f);
            }
            mPrize.setText(currentTask.getTitle());
            mPrizeDesc.setText(currentTask.getLabel());
            mAppName.setText(currentTask.getApk().getTitle());
            mAppSize.setText(FileSizeUtil.formatFileSize(currentTask.getApk().getSize()));
            ImageUtils.loadImage(mAppCover, currentTask.getApk().getIcon());
            StringBuilder memo = new StringBuilder();
            List<String> memos = currentTask.getMemo();
            // Numbers each memo line from 1, so each line reads as the number, a full-width comma
            // and the memo text, followed by a newline.
            for (int i = 0; i < memos.size(); i++) {
                memo.append((i + 1) + "，");
                memo.append(memos.get(i));
                memo.append("\n");
            }
            // Takes the button state from the service, so a download still running from an earlier
            // visit keeps the button disabled.
            if (ApkDownloadService2.isDownloading(currentTask.getDownloadUrl())) {
                mAppDl.setEnabled(false);
                mAppDl.setText("下载中...");
            } else {
                mAppDl.setEnabled(true);
                mAppDl.setText("高速下载");
            }
            mRuleTxt.setText(memo.toString());
            // Both lists are reset together so uploads made for an earlier task never count toward
            // this one.
            picItems.clear();
            uploadedPaths.clear();
            List<String> task_imgs = currentTask.getImage();
            // Adds one row per sample image, labelled 示例图1, 示例图2 and so on, and then a final
            // 付费充值截图 row with an empty URL.
            for (int i = 0; i < task_imgs.size(); i++) {
                picItems.add(new DlApkShowImage(
                        task_imgs.get(i),
                        "示例图" + (i + 1),
                        false,
                        true
                ));
            }
            picItems.add(new DlApkShowImage(
                    "",
                    "付费充值截图",
                    false,
                    false
            ));
            picAdapter.notifyDataSetChanged();
        } else {
            mTaskLayout.setVisibility(View.GONE);
            mListTitle.setText("已试玩列表");
        }

        // The list is rebuilt from scratch each time and shows every task left in tasks after the
        // current one was removed.
        mList.removeAllViews();
        for (DlTask task : tasks) {
            mList.addView(createTaskView(mList, task));
        }
    }

    @Override
    public void onImageUploaded(String filePath) {
        // Paths are appended in upload order, not by row position. The row marked is whichever one
        // selectedPicIndex holds when this runs.
        uploadedPaths.add(filePath);
        picItems.get(selectedPicIndex).setUploaded(true);
        picAdapter.notifyItemChanged(selectedPicIndex);
    }

    @Override
    public void onDownloadFinished(Boolean result, String path) {
        // The button is enabled again whether or not the download succeeded; only a failure shows
        // a toast.
        if (!result) {
            showToast("下载失败，请稍后再试");
        }
        mAppDl.setText("高速下载");
        mAppDl.setEnabled(true);
    }

    private View createTaskView(LinearLayout parent, DlTask task) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.item_dl_apk, parent, false);
        ImageUtils.loadImage(((ImageView) item.findViewById(R.id.iv_cover)), task.getApk().getIcon());
        ((TextView) item.findViewById(R.id.tv_app_name)).setText(task.getApk().getTitle());
        // Uses the same seconds-to-days rule as showTasks, with a floor of one day.
        long duration = Math.max(task.getDuration() / 3600L / 24L, 1L);
        ((TextView) item.findViewById(R.id.tv_app_prize)).setText("奖励VIP时间：" + duration + "天VIP");
        String tip;
        // The state follows getMe(): no record means not yet played and an unprocessed record
        // means awaiting review; otherwise isValid decides between passed and rejected. tip holds
        // the matching toast text shown when the row is tapped.
        if (task.getMe() == null) {
            ((TextView) item.findViewById(R.id.tv_app_state_txt)).setText("等待试玩");
            ((TextView) item.findViewById(R.id.tv_app_state_txt))
                    .setTextColor(getResources().getColor(R.color.md_yellow_900));
            tip = "请先完成当前试玩任务";
        } else if (!task.getMe().isProcessed()) {
            ((TextView) item.findViewById(R.id.tv_app_state_txt)).setText("等待审核");
            ((TextView) item.findViewById(R.id.tv_app_state_txt))
                    .setTextColor(getResources().getColor(R.color.md_green_900));
            tip = "请耐心等待审核完成";
        } else if (task.getMe().isValid()) {
            ((TextView) item.findViewById(R.id.tv_app_state_txt)).setText("审核通过");
            ((TextView) item.findViewById(R.id.tv_app_state_txt))
                    .setTextColor(getResources().getColor(R.color.colorAccent));
            tip = "审核已通过，请检查您的会籍";
        } else {
            ((TextView) item.findViewById(R.id.tv_app_state_txt)).setText("审核不通过");
            ((TextView) item.findViewById(R.id.tv_app_state_txt))
                    .setTextColor(getResources().getColor(R.color.md_red_900));
            tip = "审核不通过，请按要求提交资料";
        }

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToast(tip);
            }
        });
        return item;
    }

    /**
     * Holds the picture, the caption and the upload button of one row in the picture strip.
     */
    static class TaskPicHolder extends RecyclerView.ViewHolder {
        ImageView picView;
        TextView descText;
        TextView uploadButton;

        public TaskPicHolder(View itemView) {
            super(itemView);
            picView = itemView.findViewById(R.id.pic);
            descText = itemView.findViewById(R.id.txt);
            uploadButton = itemView.findViewById(R.id.btn);
        }
    }
}
