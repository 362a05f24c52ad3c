package com.telrazo.bookshelf.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.widget.page.PageItem;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * The pages of the loaded cartoon chapters, one image a row. A page already saved in the current
 * chapter's cache folder is shown from the file, any other from its URL.
 */
public class CartoonAdapter extends RecyclerView.Adapter<CartoonAdapter.PageHolder> {

    /**
     * Told when a page image could not be loaded.
     */
    public interface AdapterCallback {
        void showError(int errorLevel);
    }

    private final List<PageItem> dataList;
    private final AdapterCallback callback;
    /**
     * Folder of the chapter shown last, ending with a separator; null until a chapter is shown.
     */
    public String cacheFolderPath;

    public CartoonAdapter(List<PageItem> dataList, AdapterCallback callback) {
        this.dataList = dataList;
        this.callback = callback;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cartoon_page, parent, false);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        PageItem item = dataList.get(position);
        File cached = cachedFile(item);
        Object source = cached != null ? cached : item.getContent();
        Glide.with(holder.imageView)
                .load(source)
                .listener(new RequestListener<android.graphics.drawable.Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<android.graphics.drawable.Drawable> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.showError(1);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(android.graphics.drawable.Drawable resource, Object model, Target<android.graphics.drawable.Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(holder.imageView);
    }

    /**
     * The page's file in the cache folder, when that folder is the page's chapter's and the file
     * exists.
     */
    private File cachedFile(PageItem item) {
        if (cacheFolderPath == null) {
            return null;
        }
        File folder = new File(cacheFolderPath);
        if (!folder.getName().startsWith(String.format(Locale.ROOT, "%05d-", item.getChapterIndex()))) {
            return null;
        }
        File file = new File(folder, item.getPageIndex() + ".nb");
        return file.exists() ? file : null;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        PageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_page);
        }
    }
}
