package lyn.com.sdklib.hotUpdate;

/**
 * A file that the hot update has packed or unpacked, as passed to CallBack.doing.
 */
public class FileAttribute {

    public final String name;
    public final long size;

    public FileAttribute(String name, long size) {
        this.name = name;
        this.size = size;
    }
}
