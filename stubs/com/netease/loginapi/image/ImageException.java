// Stand-in for the URS sign-in SDK: the error of an image task, with its severity.
package com.netease.loginapi.image;

public class ImageException extends Exception {
    public enum SeriousLevel { NORMAL, SERIOUS }

    public final SeriousLevel level;

    public ImageException(SeriousLevel level, String message) {
        super(message);
        this.level = level;
    }

    /** The exception itself when it is one, else a NORMAL one with its text. */
    public static ImageException from(Exception e) {
        if (e instanceof ImageException) {
            return (ImageException) e;
        }
        ImageException ie = new ImageException(SeriousLevel.NORMAL, e.toString());
        ie.initCause(e);
        return ie;
    }
}
