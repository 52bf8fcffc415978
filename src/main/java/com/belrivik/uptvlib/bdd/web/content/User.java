package com.belrivik.uptvlib.bdd.web.content;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user: the one stored locally (uid is the server id, id the local row) or one read from the
 * server. "default.png" as picture path means no avatar of his own. Serializable, as lists of
 * users travel in intents; the channels are not carried along.
 */
public class User implements Serializable {
    private long id;
    private String uid = "";
    private String name = "";
    private String firstname = "";
    private String email = "";
    private String password = "";
    private String birthday = "";
    private String picture_path = "default.png";
    private transient ArrayList<Channel> channels = new ArrayList<>();
    private ArrayList<Friend> friends = new ArrayList<>();
    private ArrayList<Thread> threads = new ArrayList<>();
    private boolean selected;

    public User() {
    }

    public User(String id, String picturePath, String firstname, String lastname) {
        this.uid = id;
        this.picture_path = picturePath;
        this.firstname = firstname;
        this.name = lastname;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPicture_path() {
        return picture_path;
    }

    public void setPicture_path(String picture_path) {
        this.picture_path = picture_path;
    }

    public void setChannels(ArrayList<Channel> channels) {
        this.channels = channels;
    }

    public ArrayList<Friend> getFriends() {
        return friends;
    }

    public void setFriends(ArrayList<Friend> friends) {
        this.friends = friends;
    }

    public ArrayList<Thread> getThreads() {
        return threads;
    }

    public void setThreads(ArrayList<Thread> threads) {
        this.threads = threads;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
