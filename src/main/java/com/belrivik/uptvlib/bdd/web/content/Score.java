/*
 * Holds one quiz player's result: id, full name and avatar path as strings defaulting to "", and
 * the score as a double defaulting to 0.0. A Score whose score is never set therefore reads as
 * zero, not as missing.
 */
package com.belrivik.uptvlib.bdd.web.content;

/**
 * A player's quiz score.
 */
public class Score {
    private String userid = "";
    private double score;
    private String userfullname = "";
    private String avatarPath = "";

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getUserfullname() {
        return userfullname;
    }

    public void setUserfullname(String userfullname) {
        this.userfullname = userfullname;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }
}
