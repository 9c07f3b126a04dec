/*
 * Base class for RecyclerView adapters whose view holders bind themselves: onBindViewHolder is
 * final and forwards to each holder's onBindView. The adapter remembers the RecyclerView it is
 * attached to, and holders use it as the parent when they inflate layouts. It keeps one item-click
 * listener plus child-click listeners keyed by view id. Holders wire their click handlers in the
 * constructor, so listeners must be set before holders are created. Each click is mapped to the
 * holder's current position and sent either to the item listener or to the child listener for that
 * view id.
 */
package com.hjq.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 *    desc   : RecyclerView 适配器技术基类
 */
public abstract class BaseAdapter<VH extends BaseAdapter<?>.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** 上下文对象 */
    private final Context mContext;

    /** RecyclerView 对象 */
    private RecyclerView mRecyclerView;

    /** 条目点击监听器 */
    private OnItemClickListener mItemClickListener;

    /** 条目子 View 点击监听器 */
    private SparseArray<OnChildClickListener> mChildClickListeners;

    public BaseAdapter(Context context) {
        mContext = context;
        // A null context is rejected at construction, so getContext and getString never see null.
        if (mContext == null) {
            throw new IllegalArgumentException("are you ok?");
        }
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        // Final, so subclasses bind only through the holder's onBindView.
        holder.onBindView(position);
    }

    public Context getContext() {
        return mContext;
    }

    public String getString(@StringRes int id) {
        return mContext.getString(id);
    }

    /**
     * 获取 RecyclerView 对象
     */
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Stored so that ViewHolder(int) can inflate against it and clicks can pass it on.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // After detach, getRecyclerView returns null and newly created holders inflate with no
        // parent.
        mRecyclerView = null;
    }

    /**
     * 设置 RecyclerView 条目点击监听（要在 RecyclerView.setAdapter 之前设置，点击事件在创建 ViewHolder 时绑定）
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Holders wired earlier read this field at click time, so a replacement listener reaches
        // them; holders created while this was null stay without an item click handler.
        mItemClickListener = listener;
    }

    /**
     * 设置 RecyclerView 条目子 View 点击监听
     */
    public void setOnChildClickListener(@IdRes int id, OnChildClickListener listener) {
        if (mChildClickListeners == null) {
            mChildClickListeners = new SparseArray<>();
        }
        // There is one listener per view id, and setting the same id again replaces it.
        mChildClickListeners.put(id, listener);
    }

    /**
     * 条目 ViewHolder，需要子类继承
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(@LayoutRes int id) {
            // With the attached RecyclerView as parent and attachToRoot false, the item layout's
            // root layout params are kept but the view is not added; RecyclerView adds it itself.
            this(LayoutInflater.from(getContext()).inflate(id, getRecyclerView(), false));
        }

        public ViewHolder(View itemView) {
            super(itemView);

            // 设置条目的点击事件
            if (mItemClickListener != null) {
                itemView.setOnClickListener(this);
            }

            // 设置条目子 View 点击事件
            if (mChildClickListeners != null) {
                // Each registered id is looked up inside this item, and ids that are not in the
                // layout are skipped.
                for (int i = 0; i < mChildClickListeners.size(); i++) {
                    View childView = findViewById(mChildClickListeners.keyAt(i));
                    if (childView != null) {
                        // Every wired view reports to this holder's onClick, which tells an item
                        // click from a child click.
                        childView.setOnClickListener(this);
                    }
                }
            }
        }

        /**
         * 数据绑定回调
         */
        public abstract void onBindView(int position);

        /**
         * 获取 ViewHolder 在本适配器中的位置（有头部 View 时不计头部）
         */
        protected final int getViewHolderPosition() {
            return getBindingAdapterPosition();
        }

        /**
         * {@link View.OnClickListener}
         */
        @Override
        public void onClick(View view) {
            int position = getViewHolderPosition();
            // A holder being removed reports NO_POSITION (-1), and a position can lie past the end
            // after a data change; both are dropped.
            if (position < 0 || position >= getItemCount()) {
                return;
            }

            // An item-view click stops here even when no item listener is set; child clicks are
            // resolved by the clicked view's id.
            if (view == getItemView()) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(mRecyclerView, view, position);
                }
                return;
            }

            if (mChildClickListeners != null) {
                OnChildClickListener childClickListener = mChildClickListeners.get(view.getId());
                if (childClickListener != null) {
                    childClickListener.onChildClick(mRecyclerView, view, position);
                }
            }
        }

        public final View getItemView() {
            return itemView;
        }

        public final <V extends View> V findViewById(@IdRes int id) {
            return getItemView().findViewById(id);
        }
    }

    /**
     * RecyclerView 条目点击监听类
     */
    public interface OnItemClickListener {

        /**
         * 当 RecyclerView 某个条目被点击时回调
         *
         * @param recyclerView      RecyclerView 对象
         * @param itemView          被点击的条目对象
         * @param position          被点击的条目位置
         */
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    /**
     * RecyclerView 条目子 View 点击监听类
     */
    public interface OnChildClickListener {

        /**
         * 当 RecyclerView 某个条目 子 View 被点击时回调
         *
         * @param recyclerView      RecyclerView 对象
         * @param childView         被点击的条目子 View
         * @param position          被点击的条目位置
         */
        void onChildClick(RecyclerView recyclerView, View childView, int position);
    }
}
