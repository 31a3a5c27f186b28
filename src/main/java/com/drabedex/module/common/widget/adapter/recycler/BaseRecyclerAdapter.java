/*
 * Generic RecyclerView adapter. Rows are inflated from the layout stored at the index of their
 * view type and filled by convert, which subclasses override. Each bind also attaches a click
 * handler that passes the row's current position, view type and item to the optional listener.
 */
package com.drabedex.module.common.widget.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/***
 * BaseRecyclerAdapter: one row layout per view type, rows filled by convert
 ***/
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    protected Context context;
    protected List<T> dataSet;
    private final int[] layoutIds;
    private OnItemClickListener<T> onItemClickListener;

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, int viewType, T data);
    }

    /**
     * Layout ids are indexed by view type. getItemViewType is not overridden here, so every row is
     * type 0 and only the first id is used, unless a subclass returns other types within the range
     * of the ids given.
     */
    public BaseRecyclerAdapter(Context context, List<T> dataSet, int... layoutId) {
        this.context = context;
        this.dataSet = dataSet;
        this.layoutIds = layoutId;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutIds[viewType], parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        final T item = dataSet.get(position);
        // The handler is set again on every bind, so a recycled row view never keeps a handler
        // from its earlier item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read when the click happens, not when the row was bound. A
                    // row that has moved since binding therefore reports its current position and
                    // item.
                    int pos = holder.getAdapterPosition();
                    onItemClickListener.onItemClick(v, pos, holder.getItemViewType(), dataSet.get(pos));
                }
            }
        });
        convert(holder, position, item);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return dataSet == null ? 0 : dataSet.size();
    }

    /**
     * Fills one row; subclasses set the row's views here.
     */
    protected void convert(RecyclerViewHolder viewHolder, int position, T item) {
    }
}
