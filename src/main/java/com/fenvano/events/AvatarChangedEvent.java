package com.fenvano.events;

/**
 * The avatar image was replaced; imagePath is the local file of the new image.
 */
public class AvatarChangedEvent {

    public final String imagePath;

    public AvatarChangedEvent(String imagePath) {
        this.imagePath = imagePath;
    }
}
