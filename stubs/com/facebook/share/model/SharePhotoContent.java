package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's SharePhotoContent (a sign-in service): the photos to share and
 * the ref text set with them.
 */
public class SharePhotoContent extends ShareContent {

    public final String ref;
    public final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        ref = builder.ref;
        photos = builder.photos;
    }

    public static class Builder {

        private String ref;
        private List<SharePhoto> photos = new ArrayList<SharePhoto>();

        public Builder setRef(String ref) {
            this.ref = ref;
            return this;
        }

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
