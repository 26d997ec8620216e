/*
 * Read-only record of one audio file as loadDeviceMusic reads it from the media store: title,
 * display name, file path and duration in milliseconds.
 */
package com.zenvovan.editor.model;

public class MusicModel {
    private String title;
    private String name;
    private String path;
    private long duration;

    public MusicModel(String title, String name, String path, long duration) {
        this.title = title;
        this.name = name;
        this.path = path;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
