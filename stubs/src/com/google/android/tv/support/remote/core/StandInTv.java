// Stand-in for the Android TVs that the remote drives: in-process TVs that pair with a PIN, record and log what they are sent, and can act as a TV.
package com.google.android.tv.support.remote.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.google.android.tv.support.remote.discovery.DeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The TVs are named by the system property {@code standin.tv.names} (comma-separated, default
 * "Salon TV,Chambre TV") and ask, on their first connection, for the PIN of the system property
 * {@code standin.tv.pin} (default "1234"). A TV keeps one focused text field, which the IME calls
 * edit and query. {@link #reset()} forgets the TVs: the next use reads the settings again and
 * gives unpaired TVs that have received nothing.
 */
public final class StandInTv {

    public static final String TAG = "StandInTv";

    private static List<StandInTv> sTvs;

    private final DeviceInfo mInfo;
    private boolean mPaired;
    private Device mDevice;
    private int mConnections;
    private boolean mVoiceRecording;

    private final List<KeyEvent> mKeyEvents = new ArrayList<>();
    private final List<Intent> mIntents = new ArrayList<>();
    private int mVoiceStarts;
    private final List<String> mBugReportCalls = new ArrayList<>();
    private final List<String> mTextEdits = new ArrayList<>();

    // The focused text field: its text, selection (start <= end), composing region (-1 if none).
    private final StringBuilder mText = new StringBuilder();
    private int mSelStart;
    private int mSelEnd;
    private int mComposingStart = -1;
    private int mComposingEnd = -1;
    private int mBatchDepth;

    private StandInTv(DeviceInfo info) {
        mInfo = info;
    }

    /** The TVs named by the setting, in its order. */
    public static synchronized List<StandInTv> all() {
        if (sTvs == null) {
            sTvs = new ArrayList<>();
            for (String name : System.getProperty("standin.tv.names", "Salon TV,Chambre TV").split(",")) {
                name = name.trim();
                if (!name.isEmpty()) {
                    String id = "standin-tv:" + name.toLowerCase().replaceAll("[^a-z0-9]+", "-");
                    sTvs.add(new StandInTv(new DeviceInfo(name, id)));
                }
            }
        }
        return new ArrayList<>(sTvs);
    }

    /** The TV of that name, or null. */
    public static StandInTv get(String name) {
        for (StandInTv tv : all()) {
            if (tv.getName().equals(name)) {
                return tv;
            }
        }
        return null;
    }

    static StandInTv find(DeviceInfo info) {
        for (StandInTv tv : all()) {
            if (tv.mInfo.equals(info)) {
                return tv;
            }
        }
        return null;
    }

    public static synchronized void reset() {
        sTvs = null;
    }

    public DeviceInfo getInfo() {
        return mInfo;
    }

    public String getName() {
        return mInfo.getName();
    }

    public synchronized boolean isPaired() {
        return mPaired;
    }

    /** Pairs or unpairs the TV without a PIN, as if it had been paired before. */
    public synchronized void setPaired(boolean paired) {
        mPaired = paired;
    }

    /** A remote is connected to this TV. */
    public synchronized boolean isConnected() {
        return mDevice != null;
    }

    // What the TV has received.

    /** Key events as the TV gets them: action 0 (down) or 1 (up) and key code. */
    public synchronized List<KeyEvent> keyEvents() {
        return new ArrayList<>(mKeyEvents);
    }

    public synchronized List<Intent> intents() {
        return new ArrayList<>(mIntents);
    }

    public synchronized int voiceStarts() {
        return mVoiceStarts;
    }

    /** "take" and "cancel", in order. */
    public synchronized List<String> bugReportCalls() {
        return new ArrayList<>(mBugReportCalls);
    }

    /** Each IME call that acts on the text field, as "name arguments", e.g. "commitText 12 1". */
    public synchronized List<String> textEdits() {
        return new ArrayList<>(mTextEdits);
    }

    public synchronized String text() {
        return mText.toString();
    }

    // Acting as the TV: each posts the callback on the connected remote's Handler.

    /** Focuses a text field holding {@code text}, cursor at its end, and asks for the keyboard. */
    public void showIme(String hint, CharSequence text) {
        EditorInfo info = new EditorInfo();
        ExtractedText current;
        synchronized (this) {
            mText.setLength(0);
            mText.append(text);
            mSelStart = mSelEnd = mText.length();
            mComposingStart = mComposingEnd = -1;
            mBatchDepth = 0;
            info.inputType = InputType.TYPE_CLASS_TEXT;
            info.imeOptions = EditorInfo.IME_ACTION_DONE;
            info.hintText = hint;
            info.initialSelStart = info.initialSelEnd = mSelStart;
            current = extract();
        }
        log("show IME, hint " + hint + ", text " + text);
        post((l, d) -> l.onShowIme(d, info, false, current));
    }

    public void voiceLevel(int level) {
        log("voice level " + level);
        post((l, d) -> l.onVoiceSoundLevel(d, level));
    }

    public void stopVoice() {
        synchronized (this) {
            mVoiceRecording = false;
        }
        log("voice stopped");
        post((l, d) -> l.onStopVoice(d));
    }

    public void developerStatus(boolean allowBugReport) {
        log("developer status " + allowBugReport);
        post((l, d) -> l.onDeveloperStatus(d, allowBugReport));
    }

    public void bugReportStatus(int status) {
        log("bug report status " + status);
        post((l, d) -> l.onBugReportStatus(d, status));
    }

    /** Sends a file, e.g. tag "bugreport/data" or "bugreport/screenshot". */
    public void asset(String tag, byte[] content) {
        log("asset " + tag + ", " + content.length + " bytes");
        post((l, d) -> l.onAsset(d, tag, Collections.<String, String>emptyMap(), content));
    }

    /** The TV drops the connection, e.g. when it is switched off: the remote gets onDisconnected. */
    public void dropConnection() {
        Device device = connected();
        log("drops the connection");
        device.disconnect();
    }

    private void post(Device.Event event) {
        connected().post(event);
    }

    private synchronized Device connected() {
        if (mDevice == null) {
            throw new IllegalStateException(getName() + " has no remote connected");
        }
        return mDevice;
    }

    // Called by Device.

    void log(String message) {
        Log.i(TAG, getName() + ": " + message);
    }

    synchronized boolean pair(String secret) {
        String pin = System.getProperty("standin.tv.pin", "1234");
        mPaired = secret != null && pin.equalsIgnoreCase(secret.trim());
        log(mPaired ? "paired" : "wrong PIN " + secret);
        return mPaired;
    }

    /** Returns the controller number of this connection. */
    synchronized int attach(Device device) {
        mDevice = device;
        log("connected");
        return ++mConnections;
    }

    synchronized void detach(Device device) {
        if (mDevice == device) {
            mDevice = null;
            mVoiceRecording = false;
            log("disconnected");
        }
    }

    synchronized void key(int keyCode, int direction) {
        mKeyEvents.add(new KeyEvent(direction, keyCode));
        log("key " + keyCode + (direction == KeyEvent.ACTION_DOWN ? " down" : " up"));
    }

    synchronized void intent(Intent intent) {
        mIntents.add(new Intent(intent));
        log("intent " + intent.toUri(Intent.URI_INTENT_SCHEME));
    }

    synchronized void interactive(boolean interactive) {
        log("interactive " + interactive);
    }

    void startVoice(Device device) {
        synchronized (this) {
            mVoiceStarts++;
            mVoiceRecording = true;
        }
        log("voice started");
        device.post((l, d) -> l.onStartVoice(d));
    }

    synchronized boolean isVoiceRecording() {
        return mVoiceRecording;
    }

    synchronized void bugReport(String call) {
        mBugReportCalls.add(call);
        log("bug report " + call);
    }

    synchronized void tryKey(byte[] packet) {
        log("try key " + Arrays.toString(packet));
    }

    synchronized void bundle(int type, Bundle bundle) {
        log("bundle " + type + " " + bundle);
    }

    // The text field.

    synchronized boolean performEditorAction(int editorAction) {
        edit("performEditorAction " + editorAction);
        return true;
    }

    synchronized boolean commitText(CharSequence text, int newCursorPosition) {
        replace(text, newCursorPosition, false);
        edit("commitText " + text + " " + newCursorPosition);
        return true;
    }

    synchronized boolean commitCompletion(CompletionInfo completion) {
        replace(completion.getText(), 1, false);
        edit("commitCompletion " + completion.getText());
        return true;
    }

    synchronized boolean setComposingText(CharSequence text, int newCursorPosition) {
        replace(text, newCursorPosition, true);
        edit("setComposingText " + text + " " + newCursorPosition);
        return true;
    }

    synchronized boolean deleteSurroundingText(int beforeLength, int afterLength) {
        delete(mSelEnd, Math.min(mText.length(), mSelEnd + Math.max(0, afterLength)));
        delete(Math.max(0, mSelStart - Math.max(0, beforeLength)), mSelStart);
        edit("deleteSurroundingText " + beforeLength + " " + afterLength);
        return true;
    }

    synchronized boolean setSelection(int start, int end) {
        // A selection outside the text is ignored, as an editor does.
        boolean inside = start >= 0 && end >= 0 && start <= mText.length() && end <= mText.length();
        if (inside) {
            mSelStart = Math.min(start, end);
            mSelEnd = Math.max(start, end);
        }
        edit("setSelection " + start + " " + end);
        return inside;
    }

    synchronized boolean setComposingRegion(int start, int end) {
        int a = clamp(Math.min(start, end));
        int b = clamp(Math.max(start, end));
        mComposingStart = a < b ? a : -1;
        mComposingEnd = a < b ? b : -1;
        edit("setComposingRegion " + start + " " + end);
        return true;
    }

    synchronized boolean finishComposingText() {
        mComposingStart = mComposingEnd = -1;
        edit("finishComposingText");
        return true;
    }

    synchronized boolean beginBatchEdit() {
        mBatchDepth++;
        edit("beginBatchEdit");
        return true;
    }

    /** Returns whether a batch edit is still open. */
    synchronized boolean endBatchEdit() {
        if (mBatchDepth > 0) {
            mBatchDepth--;
        }
        edit("endBatchEdit");
        return mBatchDepth > 0;
    }

    synchronized boolean requestCursorUpdates(int cursorUpdateMode) {
        edit("requestCursorUpdates " + cursorUpdateMode);
        return true;
    }

    synchronized CharSequence getTextBeforeCursor(int n) {
        return mText.substring(Math.max(0, mSelStart - Math.max(0, n)), mSelStart);
    }

    synchronized CharSequence getTextAfterCursor(int n) {
        return mText.substring(mSelEnd, Math.min(mText.length(), mSelEnd + Math.max(0, n)));
    }

    synchronized CharSequence getSelectedText() {
        return mSelStart == mSelEnd ? null : mText.substring(mSelStart, mSelEnd);
    }

    synchronized int getCursorCapsMode(int reqModes) {
        return TextUtils.getCapsMode(mText, mSelStart, reqModes);
    }

    synchronized ExtractedText getExtractedText() {
        return extract();
    }

    private ExtractedText extract() {
        ExtractedText extracted = new ExtractedText();
        extracted.text = mText.toString();
        extracted.startOffset = 0;
        extracted.partialStartOffset = -1;
        extracted.partialEndOffset = -1;
        extracted.selectionStart = mSelStart;
        extracted.selectionEnd = mSelEnd;
        return extracted;
    }

    private void edit(String call) {
        mTextEdits.add(call);
        log(call + ", text \"" + mText + "\" selection " + mSelStart + "-" + mSelEnd);
    }

    /** Puts text in place of the composing region, or of the selection, and moves the cursor. */
    private void replace(CharSequence text, int newCursorPosition, boolean composing) {
        String s = text == null ? "" : text.toString();
        int start = mComposingStart >= 0 ? mComposingStart : mSelStart;
        int end = mComposingStart >= 0 ? mComposingEnd : mSelEnd;
        mText.replace(start, end, s);
        int cursor = newCursorPosition > 0
                ? start + s.length() + newCursorPosition - 1 : start + newCursorPosition;
        mSelStart = mSelEnd = clamp(cursor);
        mComposingStart = composing && !s.isEmpty() ? start : -1;
        mComposingEnd = composing && !s.isEmpty() ? start + s.length() : -1;
    }

    private void delete(int start, int end) {
        if (start >= end) {
            return;
        }
        mText.delete(start, end);
        mSelStart = shift(mSelStart, start, end);
        mSelEnd = shift(mSelEnd, start, end);
        if (mComposingStart >= 0) {
            mComposingStart = shift(mComposingStart, start, end);
            mComposingEnd = shift(mComposingEnd, start, end);
            if (mComposingStart == mComposingEnd) {
                mComposingStart = mComposingEnd = -1;
            }
        }
    }

    /** Where a position goes when [start, end) is deleted. */
    private static int shift(int position, int start, int end) {
        return position <= start ? position : position >= end ? position - (end - start) : start;
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(mText.length(), position));
    }
}
