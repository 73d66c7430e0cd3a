package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * News or training feed (replies "GETNEWS!" and "GETTRAINING!"), items in record0. Only the item
 * type is used so far, by NewsAdapter.
 */
public class Feed extends BaseModel {

    @SerializedName("record0")
    @Expose
    private ArrayList<FeedItem> feedList = null;

    public class FeedItem {

        @SerializedName("title")
        @Expose
        private String title;

        @SerializedName("released_by")
        @Expose
        private String releasedBy;

        @SerializedName("release_date")
        @Expose
        private String releaseDate;

        @SerializedName("description")
        @Expose
        private String description;

        /**
         * Link to the content: a video (".mp4"), a document (".pdf") or an image.
         */
        @SerializedName("url")
        @Expose
        private String url;

        public String getTitle() {
            return title;
        }

        public String getReleasedBy() {
            return releasedBy;
        }

        public String getReleaseDate() {
            return releaseDate;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }
    }
}
