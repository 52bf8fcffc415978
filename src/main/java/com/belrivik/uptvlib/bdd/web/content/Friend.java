/*
 * Holds one user as another sees them: identity, names, picture, connection state, a list of
 * friend ids and two flags, waiting and selected. The default constructor keeps the initial
 * values, such as the picture "default.png". The Parcel constructor reads every field back in the
 * order writeToParcel writes it, so both sides must change together. getIconState() turns the
 * free-form connection state into one of two drawables. Being Serializable as well, the same
 * object can also go whole into a bundle.
 */
package com.belrivik.uptvlib.bdd.web.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrivik.uptvlib.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A friend, a friend request (waiting) or a message sender. Parcelable (messages carry their
 * sender in a Parcel) and Serializable (lists of friends travel in intents).
 */
public class Friend implements Parcelable, Serializable {
    private String id = "";
    private String email = "";
    private String changeToken = "";
    /**
     * Kept until setPicturePath replaces it, so a friend built without a picture still has this
     * file name.
     */
    private String picturePath = "default.png";
    private String stateConnection = "";
    private String lastDateConnection = "";
    private String registered = "";
    private String firstname = "";
    private String lastname = "";
    private String fullname = "";
    private ArrayList<String> friends = new ArrayList<>();
    /**
     * Both flags start false and cross a Parcel as ints.
     */
    private boolean waiting;
    private boolean selected;

    public Friend() {
    }

    /**
     * Ten strings, then the friend-id list, then the two flags, in exactly writeToParcel's order;
     * a field added on one side only would shift every later read.
     */
    private Friend(Parcel in) {
        id = in.readString();
        email = in.readString();
        changeToken = in.readString();
        picturePath = in.readString();
        stateConnection = in.readString();
        lastDateConnection = in.readString();
        registered = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        fullname = in.readString();
        // Fills the list created by the field initialiser in place, so friends is never null after
        // unparcelling.
        in.readStringList(friends);
        // Any non-zero int reads as true; writeToParcel only ever writes 1 or 0.
        waiting = in.readInt() != 0;
        selected = in.readInt() != 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setChangeToken(String changeToken) {
        this.changeToken = changeToken;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public void setStateConnection(String stateConnection) {
        this.stateConnection = stateConnection;
    }

    public void setLastDateConnection(String lastDateConnection) {
        this.lastDateConnection = lastDateConnection;
    }

    public void setRegistered(String registered) {
        this.registered = registered;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setFriends(ArrayList<String> friends) {
        this.friends = friends;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The drawable of the connection state: "online" (or "true", "1") shows the online dot.
     */
    public int getIconState() {
        // A null state is switched as "", since a switch on a null String throws
        // NullPointerException, and so it falls to offline. Matching is exact and case-sensitive:
        // "Online" or "TRUE" also give the offline icon.
        switch (stateConnection == null ? "" : stateConnection) {
            case "online":
            case "true":
            case "1":
                return R.drawable.icone_state_online;
            default:
                return R.drawable.icone_state_offline;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(email);
        dest.writeString(changeToken);
        dest.writeString(picturePath);
        dest.writeString(stateConnection);
        dest.writeString(lastDateConnection);
        dest.writeString(registered);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(fullname);
        // Written after the ten strings, where the Parcel constructor reads it back into its own
        // empty list.
        dest.writeStringList(friends);
        // Booleans are written as 1 or 0 and read back as != 0.
        dest.writeInt(waiting ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
    }

    public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel source) {
            return new Friend(source);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
