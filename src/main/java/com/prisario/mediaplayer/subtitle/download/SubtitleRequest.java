package com.prisario.mediaplayer.subtitle.download;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lb.country.Language;
import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A subtitle search for one media item: the keyword, the wanted languages and the user agent sent
 * to the subtitle server.
 */
public class SubtitleRequest implements Parcelable {

    public static final Creator<SubtitleRequest> CREATOR = new Creator<SubtitleRequest>() {
        @Override
        public SubtitleRequest createFromParcel(Parcel in) {
            return new SubtitleRequest(in);
        }

        @Override
        public SubtitleRequest[] newArray(int size) {
            return new SubtitleRequest[size];
        }
    };

    private MediaItem mediaItem;
    private List<Language> languages = new ArrayList<>();
    private String keyword;
    private String userAgent;

    public SubtitleRequest() {
    }

    protected SubtitleRequest(Parcel in) {
        mediaItem = in.readParcelable(MediaItem.class.getClassLoader());
        List<String> codes = in.createStringArrayList();
        List<String> names = in.createStringArrayList();
        for (int i = 0; codes != null && i < codes.size(); i++) {
            languages.add(new Language(codes.get(i), names.get(i)));
        }
        keyword = in.readString();
        userAgent = in.readString();
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public void setLanguages(List<Language> languages) {
        this.languages = languages != null ? new ArrayList<>(languages) : new ArrayList<Language>();
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SubtitleRequest)) {
            return false;
        }
        SubtitleRequest other = (SubtitleRequest) o;
        return TextUtils.equals(keyword, other.keyword) && languages.equals(other.languages)
                && (mediaItem == null ? other.mediaItem == null : mediaItem.equals(other.mediaItem));
    }

    @Override
    public int hashCode() {
        return keyword != null ? keyword.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mediaItem, flags);
        ArrayList<String> codes = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (Language language : languages) {
            codes.add(language.getCode());
            names.add(language.getName());
        }
        dest.writeStringList(codes);
        dest.writeStringList(names);
        dest.writeString(keyword);
        dest.writeString(userAgent);
    }
}
