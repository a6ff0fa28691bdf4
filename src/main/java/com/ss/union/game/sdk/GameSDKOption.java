package com.ss.union.game.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The SDK option config the server answers at start-up (GameSdk stores it in GameSdkPrefs), and
 * the config of a high-quality video share.
 */
public class GameSDKOption {
    public String primaryAgeGroup;
    public String secondaryAgeGroup;

    /** The real-name video config: whether the real-name video is shown, and its address. */
    public static class RealNameVideoConfig {
        public boolean enable;
        public String videoUrl;

        public RealNameVideoConfig() {
        }

        public void parse(JSONObject json) {
            enable = json.optBoolean("enable");
            videoUrl = json.optString("video_url");
        }
    }

    /** A video offered for sharing, with its cover and how often it has been shown. */
    public static class VideoShareConfig implements Parcelable {
        public String videoPath;
        public int videoId;
        public String coverUrl;
        public int displayCount;

        public VideoShareConfig() {
        }

        protected VideoShareConfig(Parcel in) {
            videoPath = in.readString();
            videoId = in.readInt();
            coverUrl = in.readString();
            displayCount = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(videoPath);
            dest.writeInt(videoId);
            dest.writeString(coverUrl);
            dest.writeInt(displayCount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<VideoShareConfig> CREATOR = new Creator<VideoShareConfig>() {
            @Override
            public VideoShareConfig createFromParcel(Parcel in) {
                return new VideoShareConfig(in);
            }

            @Override
            public VideoShareConfig[] newArray(int size) {
                return new VideoShareConfig[size];
            }
        };
    }
}
