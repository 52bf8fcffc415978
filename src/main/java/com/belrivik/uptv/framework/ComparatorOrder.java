package com.belrivik.uptv.framework;

import com.belrivik.uptvlib.bdd.web.content.Program;

import java.util.Comparator;

/**
 * Orders programmes by channel number, then by start (ISO dates of one format, so the text order
 * is the time order). The guide's channel headers and the remote's banner rely on that order.
 */
public class ComparatorOrder implements Comparator<Program> {

    @Override
    public int compare(Program p1, Program p2) {
        int byChannel = Integer.compare(p1.getChannel().getNumber(), p2.getChannel().getNumber());
        if (byChannel != 0) {
            return byChannel;
        }
        return p1.getStart().compareTo(p2.getStart());
    }
}
