/*
 * Album entry for the image picker that pairs a media bucket id with a display name.
 * PickerItemClickListener loads the album by bucketId, and toString returns the name.
 */
package net.ixvelix.webdisk.Activities;

class ImageItem {

    final MultiImagePickerActivity activity;
    public int bucketId;
    public String displayName;

    public ImageItem(MultiImagePickerActivity picker, int bucketId, String displayName) {
        super();
        this.activity = picker;
        this.bucketId = bucketId;
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
