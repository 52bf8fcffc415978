package com.belrivik.uptvlib.bdd.web;

import com.android.internal.util.Predicate;
import com.belrivik.uptvlib.bdd.web.content.Program;

import java.util.Date;

/**
 * Accepts the {@link Program}s that are playing at the given date.
 */
public final class ProgramFilter implements Predicate<Program> {
	
	private final Date now;

	public ProgramFilter(final Date now) {
		this.now = now;
	}

	@Override
	public boolean apply(final Program program) {
		return program.isPlaying(now);
	}
}
