/*
 * Per-file progress callback for Update, with finish signalled after the last file.
 */
package lyn.com.sdklib.hotUpdate;

public interface CallBack {
    void doing(FileAttribute attribute);

    void finish();
}
