/*
 * Empty marker type that the on-prefixed callback interfaces extend, so any of them can be held
 * under one common type.
 */
package com.belrivik.uptvlib.bdd.web.query;

public interface onUptvResponse {}
