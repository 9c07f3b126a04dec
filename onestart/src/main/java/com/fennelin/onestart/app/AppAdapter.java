/*
 * Keeps the item list and a last-page flag for a RecyclerView adapter used in paged loading.
 * setData replaces the list and clearData empties it, and both redraw everything. addData appends
 * a page and reports only the inserted range.
 */
package com.fennelin.onestart.app;

import android.content.Context;

import androidx.annotation.LayoutRes;

import com.hjq.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器业务基类：数据列表和分页标记
 */
public abstract class AppAdapter<T> extends BaseAdapter<AppAdapter<T>.AppViewHolder> {

    private List<T> data = new ArrayList<>();
    /** 是否最后一页 */
    private boolean lastPage;

    public AppAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        // A null list becomes a new empty one, so getItemCount and addData never meet null. A
        // non-null list is stored by reference, so later edits the caller makes to it change the
        // rows without any notification.
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void addData(List<T> more) {
        if (more == null || more.isEmpty()) {
            return;
        }
        // The old size is the first inserted position. With 10 rows and 5 new items, positions 10
        // to 14 are reported as inserted.
        int start = data.size();
        data.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public abstract class AppViewHolder extends BaseAdapter<?>.ViewHolder {

        public AppViewHolder(@LayoutRes int id) {
            AppAdapter.this.super(id);
        }
    }
}
