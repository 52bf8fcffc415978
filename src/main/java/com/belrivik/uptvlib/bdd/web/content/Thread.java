/*
 * Holds one mailbox conversation: its id, the participants as strings, the date of the last
 * message and an optional name. Being Serializable, it can go whole into a bundle, and every field
 * starts empty rather than null. Its simple name is the same as java.lang.Thread's, so a file that
 * needs both must fully qualify one of them.
 */
package com.belrivik.uptvlib.bdd.web.content;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A conversation of the mailbox. threadName is "" for a one-to-one conversation.
 */
public class Thread implements Serializable {
    private String id = "";
    private ArrayList<String> participants = new ArrayList<>();
    private String lastMessageDate = "";
    private String threadName = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<String> getParticipants() {
        return participants;
    }

    public void setParticipants(ArrayList<String> participants) {
        this.participants = participants;
    }

    public String getLastMessageDate() {
        return lastMessageDate;
    }

    public void setLastMessageDate(String lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }
}
