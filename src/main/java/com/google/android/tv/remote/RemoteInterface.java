package com.google.android.tv.remote;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

/**
 * What the remote screen sends to the TV: keys, intents, voice, bug reports, bundles, and the
 * keyboard's InputConnection calls for the TV's text field. ClientListenerService relays them to
 * the Device.
 */
public interface RemoteInterface {

    /**
     * @param direction 0 for key down, 1 for key up.
     */
    void sendKeyEvent(int keyCode, int direction);

    void sendIntent(Intent intent);

    void sendTryKey();

    void startVoice();

    boolean isRecording();

    void takeBugReport();

    void sendBundle(int type, Bundle bundle);

    boolean performEditorAction(int editorAction);

    boolean setComposingText(CharSequence text, int newCursorPosition);

    boolean commitText(CharSequence text, int newCursorPosition);

    boolean deleteSurroundingText(int beforeLength, int afterLength);

    CharSequence getTextBeforeCursor(int n, int flags);

    CharSequence getTextAfterCursor(int n, int flags);

    int getCursorCapsMode(int reqModes);

    CharSequence getSelectedText(int flags);

    ExtractedText getExtractedText(ExtractedTextRequest request, int flags);

    boolean beginBatchEdit();

    boolean setComposingRegion(int start, int end);

    boolean finishComposingText();

    boolean commitCompletion(CompletionInfo text);

    boolean setSelection(int start, int end);

    boolean endBatchEdit();

    boolean requestCursorUpdates(int cursorUpdateMode);
}
