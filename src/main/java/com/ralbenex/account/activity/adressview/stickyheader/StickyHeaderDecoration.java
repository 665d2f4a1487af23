/*
 * Draws a floating group header above each run of RecyclerView items that share a header id, and
 * reserves space for it. getItemOffsets pushes the first item of each group down by its header's
 * height. onDrawOver draws one header per group among the visible children, and the first visible
 * group's header is pinned to the top. Header views come from getHeaderHolder, which creates,
 * binds, measures and lays out one ViewHolder per header id and keeps it in holderCache, so the
 * offset and draw passes read the same measured views. getHeaderTranslationY decides where each
 * header sits, including the push-up when the next group's header arrives.
 */
package com.ralbenex.account.activity.adressview.stickyheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.ItemAdapter;

/**
 * 说明：RecyclerView悬浮头部视图的分割线
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    public ItemAdapter adapter;
    /**
     * Keyed by header id. An entry is bound with the position that first asked for it and is
     * reused for every later position with that id.
     */
    public LongSparseArray<RecyclerView.ViewHolder> holderCache;

    public StickyHeaderDecoration(ItemAdapter adapter) {
        this.adapter = adapter;

        this.holderCache = new LongSparseArray<>();
    }

    /**
     * 创建 HeaderView ViewHolder
     */
    public final RecyclerView.ViewHolder getHeaderHolder(RecyclerView recyclerView, int position) {
        // Consecutive items with the same header id form one group under one header.
        long headerId = adapter.getHeaderId(position); //RecyclerView Item 的悬浮头部id
        RecyclerView.ViewHolder holder = holderCache.get(headerId);
        // 将悬浮头部添加到缓存
        if (holder == null) {
            //创建 HeaderView ViewHolder
            holder = adapter.createViewHolder(recyclerView);
            View header = holder.itemView;

            adapter.onBindHeaderViewHolder(holder, position);

            //设置 HeaderView 相关属性
            int widthSpec = View.MeasureSpec.makeMeasureSpec(
                    recyclerView.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(
                    recyclerView.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    recyclerView.getPaddingLeft() + recyclerView.getPaddingRight(),
                    header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    recyclerView.getPaddingTop() + recyclerView.getPaddingBottom(),
                    header.getLayoutParams().height);

            header.measure(childWidth, childHeight);
            // Laying the view out at the origin gives it a real getHeight, which getItemOffsets
            // and getHeaderTranslationY read.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            holderCache.put(headerId, holder);
        }
        return holder;
    }

    /**
     * 计算悬浮头部的纵向偏移
     */
    public final int getHeaderTranslationY(RecyclerView recyclerView, View current, View header,
                                           int position, int childIndex) {
        //默认偏移：当前 ItemView 顶部减去 HeaderView 高度
        int headerTranslationY = (int) current.getY() - header.getHeight();

        // Only the first visible child's header sticks. For any other group start, the header sits
        // just above its item.
        if (childIndex == 0) {
            int childCount = recyclerView.getChildCount();
            long currentId = adapter.getHeaderId(position);

            //遍历其余可见的ItemView，找出下一个和当前悬浮头部不同的 RecyclerView Item View
            for (int i = 1; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                int adapterPosition = recyclerView.getChildAdapterPosition(child);

                if (adapterPosition != RecyclerView.NO_POSITION && currentId != adapter.getHeaderId(adapterPosition)) {
                    // 遍历当找到和当前悬浮头部不同 RecyclerView Item View 时，进行对 headerTranslationY 的重新赋值
                    int delta = (int) child.getY() -
                            (header.getHeight() + getHeaderHolder(recyclerView, adapterPosition).itemView.getHeight());
                    if (delta < 0) {
                        return delta;
                    }
                    break;
                }
            }
            // With no push-up, a first item scrolled to y -30 under a 40 px header gives -70,
            // which is clamped to 0 so the header stays at the top.
            headerTranslationY = Math.max(0, headerTranslationY);
        }
        return headerTranslationY;
    }

    public boolean hasHeader(int position) {
        return adapter.getHeaderId(position) != RecyclerView.NO_ID;
    }

    public boolean isHeaderPosition(int position) {
        if (position == 0) {
            return true;
        }
        // A position starts a group when its header id differs from the previous position's.
        return adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        // This starts equal to RecyclerView.NO_ID, which hasHeader already filters out, so the
        // first child that has a header always draws.
        long previousHeaderId = -1;
        //遍历所有当前可见的ItemView
        for (int index = 0; index < childCount; index++) {
            View itemView = parent.getChildAt(index);
            // 获取View 位置 position
            int position = parent.getChildAdapterPosition(itemView);
            //位置有效 && 有头部
            if (position != RecyclerView.NO_POSITION && hasHeader(position)) {
                //获取当前头部 id，
                //当不同的两个 Item 有相同的悬浮头部时，说明他们属于同一组，故无需再进行绘制
                long headerId = adapter.getHeaderId(position);
                if (headerId != previousHeaderId) {
                    previousHeaderId = headerId;
                    //绘制悬浮头部
                    View header = getHeaderHolder(parent, position).itemView;
                    // Saving and restoring keeps this header's translation from affecting later
                    // draws on the same canvas.
                    c.save();
                    int left = itemView.getLeft();
                    int top = getHeaderTranslationY(parent, itemView, header, position, index);

                    c.translate(left, top);

                    // 将当前的 悬浮头部 绘制到 RecyclerView 的ItemView的顶部(采用 canvas 变换)
                    header.setTranslationX(left);
                    header.setTranslationY(top);
                    header.draw(c);
                    c.restore();
                }
            }

        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        int headerHeight = 0;
        if (position != RecyclerView.NO_POSITION && hasHeader(position) && isHeaderPosition(position)) {
            View headerView = getHeaderHolder(parent, position).itemView;
            headerHeight = headerView.getHeight();
        }
        // Only the first item of a group gets top space, equal to its header's laid-out height;
        // every other item gets none.
        outRect.set(0, headerHeight, 0, 0);
    }

}
