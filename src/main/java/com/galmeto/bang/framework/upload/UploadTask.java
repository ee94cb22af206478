/*
 * Holds a file path and its type code. Both are set once in the constructor and only read
 * afterwards.
 */
package com.galmeto.bang.framework.upload;

/**
 * A local file to upload. type: 0 avatar, 5 and 10 ID photos, 15 room poster, 100 video,
 * 200 audio, -1 upload only (not registered on the server).
 */
public class UploadTask {
    private String path;
    private int type;

    public UploadTask(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
