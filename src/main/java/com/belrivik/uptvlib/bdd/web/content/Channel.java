/*
 * Holds a channel's id, number and name and carries them across a Parcel. The number is the first
 * key of ComparatorOrder, so it decides where a programme's channel falls in sorted lists.
 */
package com.belrivik.uptvlib.bdd.web.content;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A TV channel. Parcelable only, so that putExtra(key, channel) is not ambiguous.
 */
public class Channel implements Parcelable {
    private String id;
    private int number;
    private String name;

    public Channel() {
        // Blank id and name with number -1, so under ComparatorOrder an empty channel sorts before
        // every channel numbered 0 or higher.
        this("", -1, "");
    }

    public Channel(String id, int number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    private Channel(Parcel in) {
        // Java evaluates arguments left to right, so this reads id, number, then name, the order
        // writeToParcel writes them.
        this(in.readString(), in.readInt(), in.readString());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must stay that of the Parcel constructor's reads; swapping two lines
        // would shift every later field.
        dest.writeString(id);
        dest.writeInt(number);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
