/*
 * RecyclerView that shows header views before its content: every adapter passed to setAdapter is
 * wrapped in a ConcatAdapter behind one shared header adapter, which holds the header views
 * themselves. Headers can be added before or after an adapter is set.
 */
package com.hjq.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 支持添加头部 View 的 RecyclerView
 *
 *    设置的适配器会和头部适配器拼接在一起，原适配器里的条目位置不受头部 View 影响
 */
public final class WrapRecyclerView extends RecyclerView {

    /** 头部 View 适配器 */
    private final HeaderAdapter mHeaderAdapter = new HeaderAdapter();

    public WrapRecyclerView(@NonNull Context context) {
        super(context);
    }

    public WrapRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        // getAdapter afterwards returns this wrapper, not the adapter passed in; passing null
        // removes both content and headers.
        super.setAdapter(adapter == null ? null : new ConcatAdapter(mHeaderAdapter, adapter));
        // The header adapter is shared across wrappers, so removing it from the replaced one stops
        // that discarded wrapper listening to it.
        if (oldAdapter instanceof ConcatAdapter) {
            ((ConcatAdapter) oldAdapter).removeAdapter(mHeaderAdapter);
        }
    }

    /**
     * 添加头部 View
     */
    public View addHeaderView(@LayoutRes int id) {
        // Inflated with this as parent but not attached, so the root gets RecyclerView layout
        // params.
        View headerView = LayoutInflater.from(getContext()).inflate(id, this, false);
        addHeaderView(headerView);
        return headerView;
    }

    public void addHeaderView(View view) {
        mHeaderAdapter.addView(view);
    }

    private static final class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<View> mHeaderViews = new ArrayList<>();

        private void addView(View view) {
            // 防止重复添加
            if (mHeaderViews.contains(view)) {
                return;
            }
            mHeaderViews.add(view);
            notifyItemInserted(mHeaderViews.size() - 1);
        }

        @Override
        public int getItemCount() {
            return mHeaderViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            // 每个头部 View 一个类型，类型值就是它的位置
            return position;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType equals the position, so it indexes the list directly: two headers give
            // types 0 and 1, each holder wrapping its own view.
            return new RecyclerView.ViewHolder(mHeaderViews.get(viewType)) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {}
    }
}
