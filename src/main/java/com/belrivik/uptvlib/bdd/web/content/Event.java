/*
 * Plain holder of an event, with isWaiting() as its only derived value. Every field starts empty
 * rather than null, so an event whose setters are never called has "" strings, a blank Program and
 * User, empty lists and state 0.
 */
package com.belrivik.uptvlib.bdd.web.content;

import java.util.ArrayList;

/**
 * An event around a programme (or a permanent one, whose programme stays the empty Program).
 * state is 1 when the current user is among the invited.
 */
public class Event {
    /**
     * Package-private, so only code in this package can compare against it.
     */
    static final int STATE_INVITED = 1;

    private String id = "";
    private String title = "";
    private String alarmDate = "";
    private String alarm = "";
    private Program program = new Program();
    private User owner = new User();
    private ArrayList<String> invited = new ArrayList<>();
    private ArrayList<User> going = new ArrayList<>();
    /**
     * Defaults to 0, so an event whose state is never set is not waiting.
     */
    private int state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlarmDate(String alarmDate) {
        this.alarmDate = alarmDate;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public void setInvited(ArrayList<String> invited) {
        this.invited = invited;
    }

    public ArrayList<User> getGoing() {
        return going;
    }

    public void setGoing(ArrayList<User> going) {
        this.going = going;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Exact match only: state 1 gives true, while 0, 2 or any other value gives false.
     */
    public boolean isWaiting() {
        return state == STATE_INVITED;
    }
}
