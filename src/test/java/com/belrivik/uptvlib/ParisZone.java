package com.belrivik.uptvlib;

import org.junit.rules.ExternalResource;

import java.util.TimeZone;

/** The phone's time zone set to Paris for a test (dates shown, daylight time), then given back. */
public class ParisZone extends ExternalResource {

    private TimeZone zone;

    @Override
    protected void before() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
    }

    @Override
    protected void after() {
        TimeZone.setDefault(zone);
    }
}
