/*
 * Gson model of a language-list reply. Gson fills languageList from record0, and each entry's id,
 * language name and locale from the matching keys.
 */
package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply "GETLANG!": the languages the user can pick, in record0.
 */
public class Languages extends BaseModel {

    /**
     * Stays null when the reply has no record0 key, so callers must check it before iterating.
     */
    @SerializedName("record0")
    @Expose
    private ArrayList<LanguageList> languageList = null;

    public ArrayList<LanguageList> getLanguageList() {
        return languageList;
    }

    public class LanguageList {

        @SerializedName("id")
        @Expose
        private String id;

        @SerializedName("language")
        @Expose
        private String language;

        /**
         * Locale text such as "hi_IN"; callers strip "_IN".
         */
        @SerializedName("locale")
        @Expose
        private String locale;

        public String getId() {
            return id;
        }

        public String getLanguage() {
            return language;
        }

        public String getLocale() {
            return locale;
        }
    }
}
