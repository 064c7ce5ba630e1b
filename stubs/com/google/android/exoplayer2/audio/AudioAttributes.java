// Stand-in for ExoPlayer 2.7 (not served): audio attributes of the player.
package com.google.android.exoplayer2.audio;

/**
 * Only the content type is kept in this stub; ExoPlayer's attributes also hold flags and usage.
 */
public final class AudioAttributes {
    public final int contentType;

    private AudioAttributes(int contentType) {
        this.contentType = contentType;
    }

    public static final class Builder {
        private int contentType;

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public AudioAttributes build() {
            return new AudioAttributes(contentType);
        }
    }
}
