/*
 * Parcelable record of one video row, passed to fragments in their arguments under video_model.
 * Apart from the selection flag that adapters toggle, only the name and the path can change after
 * creation.
 */
package com.zenvovan.editor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of the media store; the duration is kept as a string of milliseconds.
 */
public class VideoModel implements Parcelable {
    private String title;
    private String name;
    private String path;
    private long size;
    /**
     * Milliseconds as text, such as "12000" for twelve seconds; readers parse it with
     * Long.parseLong.
     */
    private String duration;
    private String artist;
    private long dateAdded;
    /**
     * Not from the media store; adapters set it, and it is carried through parcels.
     */
    private boolean selected;

    public VideoModel(String title, String name, String path, long size, String duration, String artist, long dateAdded) {
        this.title = title;
        this.name = name;
        this.path = path;
        this.size = size;
        this.duration = duration;
        this.artist = artist;
        this.dateAdded = dateAdded;
    }

    protected VideoModel(Parcel in) {
        // Reads in exactly the order writeToParcel writes, so changing one side without the other
        // shifts every later field.
        this(in.readString(), in.readString(), in.readString(), in.readLong(), in.readString(), in.readString(), in.readLong());
        selected = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild the model from a Parcel, for example from fragment arguments.
     */
    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeString(duration);
        dest.writeString(artist);
        dest.writeLong(dateAdded);
        // The boolean travels as one byte, 1 for selected.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }

    public String getArtist() {
        return artist;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
