/*
 * Shows a news feed in which each item's URL decides how its content area renders.
 * onBindViewHolder fills title, author, date and description, then picks one of three paths. A URL
 * containing ".mp4" plays in the inline VideoView, one containing ".pdf" shows a PDF icon that
 * opens WebPageActivity, and anything else is loaded as an image by Picasso. The Activity from the
 * constructor supplies the drawable and starts the web page screen.
 */
package com.draleren.socket.client.adapters;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.R;
import com.draleren.socket.client.activity.WebPageActivity;
import com.draleren.socket.client.datamodels.Feed;
import com.draleren.socket.client.utils.UtilityMethods;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter {
    private ArrayList<Feed.FeedItem> mNewsList;
    /**
     * The activity is the context for ContextCompat and starts WebPageActivity from a PDF row.
     */
    private Activity mActivity;

    public NewsAdapter(Activity activity, ArrayList<Feed.FeedItem> responseList) {
        this.mNewsList = responseList;
        this.mActivity = activity;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item_layout, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
        // This uses the bind position directly, unlike the other adapters, which read
        // getAdapterPosition.
        final Feed.FeedItem responseItem = mNewsList.get(position);
        newsViewHolder.titleTv.setText(responseItem.getTitle());
        newsViewHolder.authorTv.setText(responseItem.getReleasedBy());
        // The date is set only when checkNotNull accepts it. Otherwise dateTv is cleared, so a
        // recycled row does not keep the previous item's date.
        if (UtilityMethods.checkNotNull(responseItem.getReleaseDate()))
            newsViewHolder.dateTv.setText(UtilityMethods.getFormattedDate(responseItem.getReleaseDate()));
        else
            newsViewHolder.dateTv.setText("");
        newsViewHolder.descriptionTv.setText(responseItem.getDescription());
        // Only the ".pdf" branch opens a link from the image, so a recycled row drops the old one.
        newsViewHolder.contentIv.setOnClickListener(null);
        // The ".mp4" test comes first, so a URL containing both ".mp4" and ".pdf" takes the video
        // path; a null URL skips both tests and reaches Picasso.
        if (responseItem.getUrl() != null && responseItem.getUrl().contains(".mp4")) {
            newsViewHolder.videoView.setVideoURI(Uri.parse(responseItem.getUrl()));
            newsViewHolder.videoRl.setVisibility(View.VISIBLE);
            // The loading text shows while the URI prepares, and onPrepared then swaps it for the
            // play icon.
            newsViewHolder.loadingTv.setVisibility(View.VISIBLE);
            newsViewHolder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    newsViewHolder.loadingTv.setVisibility(View.GONE);
                    newsViewHolder.playIv.setVisibility(View.VISIBLE);
                }
            });
            newsViewHolder.playIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starting hides the play icon; on API level 21 and up a MediaController is
                    // attached at this point, so playback controls appear only after the first
                    // start.
                    newsViewHolder.videoView.start();
                    newsViewHolder.playIv.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= 21)
                        newsViewHolder.videoView.setMediaController(new MediaController(newsViewHolder.videoView.getContext()));
                }
            });
            newsViewHolder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // stopPlayback releases the media player once the clip ends.
                    newsViewHolder.videoView.stopPlayback();
                }
            });
        } else if (responseItem.getUrl() != null && responseItem.getUrl().contains(".pdf")) {
            // The video frame is hidden on the PDF and image paths, so a recycled row that showed
            // a video does not keep it.
            newsViewHolder.videoRl.setVisibility(View.GONE);
            newsViewHolder.contentIv.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_baseline_pdf_24px));
            newsViewHolder.contentIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, WebPageActivity.class);
                    // The URL is passed under a fixed extra key that the receiving activity must
                    // read by the same name.
                    intent.putExtra("PINE_LABS_URL", responseItem.getUrl());
                    mActivity.startActivity(intent);
                }
            });
        } else {
            // any other content is treated as an image
            newsViewHolder.videoRl.setVisibility(View.GONE);
            // The placeholder drawable shows until Picasso delivers the image.
            Picasso.get().load(responseItem.getUrl()).placeholder(R.drawable.ic_image_white_24dp).into(newsViewHolder.contentIv);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return mNewsList != null ? mNewsList.size() : 0;
    }

    private class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv, authorTv, dateTv, loadingTv, descriptionTv;
        ImageView contentIv, playIv;
        VideoView videoView;
        RelativeLayout videoRl;

        /**
         * Every view is looked up once per inflated row, and the video views exist in each row
         * even when hidden.
         */
        NewsViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.layout_news_item_title_tv);
            authorTv = itemView.findViewById(R.id.layout_news_item_author_tv);
            dateTv = itemView.findViewById(R.id.layout_news_item_date_tv);
            descriptionTv = itemView.findViewById(R.id.layout_news_item_desc_tv);
            contentIv = itemView.findViewById(R.id.layout_news_item_iv);
            playIv = itemView.findViewById(R.id.layout_news_play_iv);
            videoView = itemView.findViewById(R.id.layout_news_video_view);
            videoRl = itemView.findViewById(R.id.layout_news_video_rl);
            loadingTv = itemView.findViewById(R.id.layout_news_loading_tv);
        }
    }
}
