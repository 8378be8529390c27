/*
 * Routes RecyclerView's adapter calls to three abstract methods so subclasses deal only in
 * BaseViewHolder. The row count comes from getDataCount, holders from onCreateItemHolder and
 * binding from onBindItemHolder. The view type and position pass through unchanged.
 */
package com.prisario.mediaplayer.view.commen;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter whose rows are counted by getDataCount and made and filled by the item
 * holder methods.
 */
public abstract class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.BaseViewHolder> {

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getDataCount();

    /**
     * Must not return null, since onCreateViewHolder is marked NonNull and returns this result as
     * is.
     */
    public abstract BaseViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemHolder(BaseViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }
}
