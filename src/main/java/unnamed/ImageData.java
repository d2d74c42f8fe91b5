package unnamed;

/**
 * An image entry as loaded from a pack: its bytes and info, and the size or index it was loaded
 * with. Nothing is decoded here.
 */
public final class ImageData {

    public byte[] data;

    public int[] info;

    public int width;

    public int height;

    public int index;

    public ImageData(byte[] data, int[] info) {
        this.data = data;
        this.info = info;
    }

    public ImageData(byte[] data, int[] info, int width, int height) {
        this(data, info);
        this.width = width;
        this.height = height;
    }

    public ImageData(byte[] data, int[] info, int index) {
        this(data, info);
        this.index = index;
    }
}
