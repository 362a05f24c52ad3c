/*
 * Screen that lists the user's own sensitive words and lets them delete or add words. The list is
 * the presenter's item list. Each change updates the shared SensitiveWordManager, mutates that
 * list, notifies the adapter and then saves the whole list to AppPrefs. An empty list shows the
 * loading state and the first added word switches back to content.
 */
package com.quaranix.valvivel.common.editSensitiveWord;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.base.BasePresenter;
import com.quaranix.valvivel.contract.SensitiveWordContract;
import com.quaranix.valvivel.base.list.AdListFragment;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.utils.SensitiveWordManager;
import com.quaranix.valvivel.widget.dialog.InputDialog;

public class XEditSensitiveWordActivity extends AdListFragment implements SensitiveWordContract.SensitiveWordView {
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Starts this screen with a plain explicit Intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, XEditSensitiveWordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public RecyclerView.Adapter setupToolbar() {
        // The adapter is created once and reused on later calls.
        if (adapter2 == null) {
            adapter2 = new RecyclerView.Adapter() {

                @Override
                public int getItemCount() {
                    // The count is read live from the presenter's list, so direct edits to that
                    // list followed by a notify call keep the adapter in sync.
                    int count = ((SensitiveWordContract.SensitiveWordPresenter) presenter).getItems().size();
                    return count;
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    bindHolder((WordViewHolder)holder, position);
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createHolder(parent, viewType);
                }

                public WordViewHolder createHolder(ViewGroup parent, int viewType) {
                    return new WordViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_sensitive_word, parent, false));
                }

                public void bindHolder(WordViewHolder holderWord, int position) {
                    String item = (String) ((SensitiveWordContract.SensitiveWordPresenter) presenter).getItems().get(position);

                    holderWord.wordText.setText(item);
                    // The word goes into the view's tag so the click handler removes by value, not
                    // by a bound position that may be stale after earlier removals.
                    holderWord.deleteView.setTag(item);
                    holderWord.deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The index is taken before removal, since indexOf after remove would
                            // give -1. remove(Object) drops the first match, which is the same
                            // index, so the notification matches the removed row.
                            String word = (String)view.getTag();
                            // 把用户删除的词加入到总库中
                            SensitiveWordManager.getInstance().removeWord(word);

                            int position = ((SensitiveWordContract.SensitiveWordPresenter) presenter).getItems().indexOf(word);
                            ((SensitiveWordContract.SensitiveWordPresenter) presenter).getItems().remove(word);
                            adapter2.notifyItemRemoved(position);

                            // When the last word is deleted the screen switches to the loading
                            // state rather than showing an empty list.
                            if (((SensitiveWordContract.SensitiveWordPresenter) presenter).getItems().size() == 0) {
                                showLoading();
                            }

                            // 保存用户的敏感词
                            AppPrefs.saveUserSensitiveWords(((SensitiveWordContract.SensitiveWordPresenter) presenter).getItems());
                        }
                    });
                }
            };
        }

        return adapter2;
    }

    /**
     * Holds the word label and the delete control of one row.
     */
    class WordViewHolder extends RecyclerView.ViewHolder {
        public TextView wordText;
        public TextView deleteView;

        public WordViewHolder(View view) {
            super(view);
            this.wordText = view.findViewById(R.id.word);
            this.deleteView = view.findViewById(R.id.delete);
        }
    }

    /**
     * Factory used by createPresenter, so the list's items come from SensitiveWordListPresenter.
     */
    protected SensitiveWordContract.SensitiveWordPresenter<String> newPresenter() {
        return new SensitiveWordListPresenter();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
    }

    /**
     * After the base setup, adds row dividers, sets the title and wires the toolbar's add button
     * to an input dialog.
     */
    @Override
    protected void onSecondaryClick() {
        super.onSecondaryClick();

        recyclerView2.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        getSupportActionBar().setTitle("敏感词库");

        // 添加
        View rightView = toolbar.findViewById(R.id.add);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InputDialog.Builder()
                    .context(getContext())
                    .title("添加敏感词(至少两个字)")
                    .build()
                    .setOnConfirmListener(new InputDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(String str) {
                        // The word is listed only when the filter takes it (addWord is false for a
                        // word it already has); otherwise nothing is added or saved.
                        if (SensitiveWordManager.getInstance().addWord(str)) {
                            // The size is checked before adding: an empty list means the content
                            // view was replaced, so it is shown again. Example: with no words,
                            // adding one calls showContent, appends and notifies insertion at 0.
                            if (((SensitiveWordContract.SensitiveWordPresenter) presenter).getItems().size() == 0) {
                                showContent();
                            }

                            ((SensitiveWordContract.SensitiveWordPresenter) presenter).getItems().add(str);
                            // size()-1 is the index of the word just appended.
                            adapter2.notifyItemInserted(((SensitiveWordContract.SensitiveWordPresenter) presenter).getItems().size()-1);

                            // 保存用户的敏感词
                            AppPrefs.saveUserSensitiveWords(((SensitiveWordContract.SensitiveWordPresenter) presenter).getItems());
                            showToast("添加成功");
                        }
                        else {
                            // addWord returned false, so the list and the saved words stay as they
                            // were.
                            showToast("添加失败，可能已有该敏感词");
                        }
                    }
                })
            .show();
            }
        });
    }

    /**
     * Paging is off; the whole list comes from the one emission in createSource.
     */
    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_sensitive_word;
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

}
