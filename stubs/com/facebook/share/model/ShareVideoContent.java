package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's ShareVideoContent (a sign-in service): the video to share.
 */
public class ShareVideoContent extends ShareContent {

    public final ShareVideo video;

    private ShareVideoContent(Builder builder) {
        video = builder.video;
    }

    public static class Builder {

        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
