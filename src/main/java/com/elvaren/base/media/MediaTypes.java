package com.elvaren.base.media;

/**
 * Kinds of media the camera produces.
 */
public class MediaTypes {

    /**
     * A switch over this type needs a case for each kind.
     */
    public enum MediaType {
        CAMERA, VIDEO
    }
}
