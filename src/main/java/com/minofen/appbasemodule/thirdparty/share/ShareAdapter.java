/*
 * Lists the available sharers in a RecyclerView, one row per BaseSharer showing its icon and name
 * resources. Tapping a row calls that sharer's share, so the whole flow from the install check to
 * the result callback starts from the click.
 */
package com.minofen.appbasemodule.thirdparty.share;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minofen.appbasemodule.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享选项Adapter
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {
    private Dialog mShareDialog;
    private List<BaseSharer> mSharerList;

    public ShareAdapter(List<BaseSharer> sharerList, Dialog dialog) {
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        mSharerList = sharerList != null ? sharerList : new ArrayList<BaseSharer>();
        mShareDialog = dialog;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BaseSharer baseSharer = mSharerList.get(position);
        holder.img.setImageResource(baseSharer.getIconResId());
        holder.txt.setText(baseSharer.getNameResId());
        // The click listener captures the sharer bound at this position. A recycled holder gets a
        // fresh listener on each bind, so taps never reach a stale sharer.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseSharer.share();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSharerList.size();
    }

    /**
     * Holds the icon and label views so that binding avoids repeated findViewById lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView txt;

        public ViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.img);
            txt = view.findViewById(R.id.txt);
        }
    }
}
