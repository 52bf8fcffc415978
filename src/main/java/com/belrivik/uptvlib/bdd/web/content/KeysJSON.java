/*
 * Names the JSON keys the content parsers read. In ContentFactory only the programs, events and
 * program keys come from here, while the other keys are written inline.
 */
package com.belrivik.uptvlib.bdd.web.content;

public class KeysJSON {

	public final static String KEY_PROGRAMMES = "programs";

	public final static String KEY_CHANNELS = "channels";

	public final static String KEY_EVENTS = "events";

	public final static String KEY_MSG = "msg";

	public final static String KEY_PROGRAMME = "program";
	
	public final static String KEY_CONVERSATION = "threads";
	public final static String KEY_MESSAGES = "messages";

	public final static String KEY_COMMENTS = "comments";
	public final static String KEY_COMMENT = "comment";
}
