/*
 * Lists mishap records, binding one Mishaps.MishapItem per row together with a shared titles item
 * that labels the queue id, mishap, amount and creation date. Only the amount is formatted: it is
 * prefixed with the session's currency short form through the amount_string resource.
 */
package com.draleren.socket.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.R;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.Mishaps;

import java.util.ArrayList;

public class MishapsAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<Mishaps.MishapItem> mMishapList;
    /**
     * This supplies the label text on every row, so it must be non-null when any row is bound.
     */
    private Mishaps.MishapItem mMishapTitles;

    public MishapsAdapter(Context context, ArrayList<Mishaps.MishapItem> mishapItems, Mishaps.MishapItem mishapTitles) {
        this.mContext = context;
        this.mMishapList = mishapItems;
        this.mMishapTitles = mishapTitles;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mishaps_item_layout, parent, false);
        return new MishapsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MishapsViewHolder mishapHolder = (MishapsViewHolder) holder;
        Mishaps.MishapItem mishapItem = mMishapList.get(holder.getAdapterPosition());
        // amount_string takes the currency short form from SessionManager.INSTANCE and the item's
        // amount as its two arguments, so the currency follows the session as it is at bind time.
        mishapHolder.amountTv.setText(mContext.getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencyShortForm(), mishapItem.getAmount()));
        mishapHolder.queueIdTv.setText(mishapItem.getQueueId());
        mishapHolder.creationDateTv.setText(mishapItem.getCreationDate());
        mishapHolder.mishapTv.setText(mishapItem.getMishapOn());
        // The amount title is plain text, without the currency prefix used for the value.
        mishapHolder.amountTitleTv.setText(mMishapTitles.getAmount());
        mishapHolder.mishapTitleTv.setText(mMishapTitles.getMishapOn());
        mishapHolder.queueIdTitleTv.setText(mMishapTitles.getQueueId());
        mishapHolder.creationDateTitleTv.setText(mMishapTitles.getCreationDate());
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty, so bind never runs and the titles item is never read.
        return mMishapList != null ? mMishapList.size() : 0;
    }

    private class MishapsViewHolder extends RecyclerView.ViewHolder {
        TextView queueIdTv, mishapTv, amountTv, creationDateTv, queueIdTitleTv, amountTitleTv, creationDateTitleTv, mishapTitleTv;

        MishapsViewHolder(View itemView) {
            super(itemView);
            queueIdTv = itemView.findViewById(R.id.queue_id_tv);
            mishapTv = itemView.findViewById(R.id.mishap_tv);
            amountTv = itemView.findViewById(R.id.amount_tv);
            creationDateTv = itemView.findViewById(R.id.creation_date_tv);
            queueIdTitleTv = itemView.findViewById(R.id.queue_id_title_tv);
            amountTitleTv = itemView.findViewById(R.id.amount_title_tv);
            creationDateTitleTv = itemView.findViewById(R.id.creation_date_title_tv);
            mishapTitleTv = itemView.findViewById(R.id.mishap_title_tv);
        }
    }
}
