/*
 * An EditText whose input connection is wrapped whenever an interceptor is set, so every keyboard
 * call reaches the interceptor first. setInterceptor and setEditorInfo must run before the
 * keyboard connects, because onCreateInputConnection reads both; setEditorInfo also restarts input
 * so that a fresh connection picks up the new settings. showKeyboard, hideKeyboard and
 * updateCompletionInfo go through the system InputMethodManager.
 */
package com.google.android.tv.remote;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A text field that the phone's keyboard types into on behalf of the TV's focused editor. The
 * keyboard's InputConnection calls are handed to the {@link Interceptor}, which relays them to the
 * TV; the text edits are also made here, so the field shows what is typed.
 */
public class ImeInterceptView extends EditText {

    /**
     * Receives the keyboard's InputConnection calls.
     */
    public interface Interceptor extends InputConnection {
    }

    /**
     * Whether to wrap is decided when a connection is created. An existing wrapper calls whichever
     * interceptor is set at the moment of each call.
     */
    private Interceptor mInterceptor;
    /**
     * Copied field by field into the keyboard's EditorInfo each time a new connection is made.
     */
    private EditorInfo mEditorInfo;

    public ImeInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptor(Interceptor interceptor) {
        mInterceptor = interceptor;
    }

    /**
     * The TV editor's settings (input type, action, hint) that the keyboard gets; null for none.
     */
    public void setEditorInfo(EditorInfo editorInfo) {
        mEditorInfo = editorInfo;
        // restartInput makes the keyboard ask for a new connection, so the new settings reach it
        // right away instead of at the next focus.
        getInputMethodManager().restartInput(this);
    }

    public void showKeyboard() {
        requestFocus();
        // Posted so that the field is laid out and focused when the keyboard is asked for.
        post(new Runnable() {
            @Override
            public void run() {
                getInputMethodManager().showSoftInput(ImeInterceptView.this, 0);
            }
        });
    }

    public void hideKeyboard() {
        getInputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void updateCompletionInfo(CompletionInfo[] completions) {
        getInputMethodManager().displayCompletions(this, completions);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The superclass connection is created first, so outAttrs holds EditText's own settings,
        // which mEditorInfo then overrides field by field.
        InputConnection local = super.onCreateInputConnection(outAttrs);
        if (mEditorInfo != null) {
            outAttrs.inputType = mEditorInfo.inputType;
            outAttrs.imeOptions = mEditorInfo.imeOptions;
            outAttrs.actionId = mEditorInfo.actionId;
            outAttrs.actionLabel = mEditorInfo.actionLabel;
            outAttrs.hintText = mEditorInfo.hintText;
        }
        // With no interceptor the keyboard talks to the plain EditText.
        return mInterceptor == null ? local : new InterceptedConnection(local);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Text edits go to the interceptor and to this field; actions, keys and the edits this field
     * cannot mirror go to the interceptor only; questions about the text are answered by the
     * interceptor, or by this field when the interceptor has no answer.
     */
    private class InterceptedConnection extends InputConnectionWrapper {

        InterceptedConnection(InputConnection local) {
            // With mutable set to true, setTarget may later swap out the local connection.
            super(local, true);
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            // The interceptor is called first and then the field. The keyboard sees the field's
            // return value, and the interceptor's is dropped.
            mInterceptor.setComposingText(text, newCursorPosition);
            return super.setComposingText(text, newCursorPosition);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            mInterceptor.commitText(text, newCursorPosition);
            return super.commitText(text, newCursorPosition);
        }

        @Override
        public boolean commitCompletion(CompletionInfo text) {
            mInterceptor.commitCompletion(text);
            return super.commitCompletion(text);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Both sides get the same char counts: (1, 0) removes the character before the cursor
            // here, and the interceptor is handed (1, 0) as well.
            mInterceptor.deleteSurroundingText(beforeLength, afterLength);
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            mInterceptor.setComposingRegion(start, end);
            return super.setComposingRegion(start, end);
        }

        @Override
        public boolean finishComposingText() {
            mInterceptor.finishComposingText();
            return super.finishComposingText();
        }

        @Override
        public boolean setSelection(int start, int end) {
            mInterceptor.setSelection(start, end);
            return super.setSelection(start, end);
        }

        @Override
        public boolean beginBatchEdit() {
            // Batch brackets go to both sides, so each one groups the edits made between begin and
            // end.
            mInterceptor.beginBatchEdit();
            return super.beginBatchEdit();
        }

        @Override
        public boolean endBatchEdit() {
            mInterceptor.endBatchEdit();
            return super.endBatchEdit();
        }

        @Override
        public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            // Goes to the interceptor only, and its answer is returned as is; the field's text
            // stays unchanged.
            return mInterceptor.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
        }

        @Override
        public boolean performContextMenuAction(int id) {
            return mInterceptor.performContextMenuAction(id);
        }

        @Override
        public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
            return mInterceptor.commitContent(inputContentInfo, flags, opts);
        }

        @Override
        public boolean performEditorAction(int editorAction) {
            // An editor action such as Done or Search goes only to the interceptor; this field
            // runs no action of its own.
            return mInterceptor.performEditorAction(editorAction);
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
            return mInterceptor.performPrivateCommand(action, data);
        }

        @Override
        public boolean requestCursorUpdates(int cursorUpdateMode) {
            // The interceptor's answer alone decides whether cursor updates are granted.
            return mInterceptor.requestCursorUpdates(cursorUpdateMode);
        }

        /**
         * A key the interceptor refuses (Back) is handled here, on the phone.
         */
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // The || short-circuits, so a key the interceptor accepts never reaches the field and
            // is not handled twice.
            return mInterceptor.sendKeyEvent(event) || super.sendKeyEvent(event);
        }

        @Override
        public CharSequence getTextBeforeCursor(int n, int flags) {
            // A null from the interceptor falls back to this field's text, which has mirrored the
            // edits above.
            CharSequence text = mInterceptor.getTextBeforeCursor(n, flags);
            return text != null ? text : super.getTextBeforeCursor(n, flags);
        }

        @Override
        public CharSequence getTextAfterCursor(int n, int flags) {
            CharSequence text = mInterceptor.getTextAfterCursor(n, flags);
            return text != null ? text : super.getTextAfterCursor(n, flags);
        }

        @Override
        public CharSequence getSelectedText(int flags) {
            CharSequence text = mInterceptor.getSelectedText(flags);
            return text != null ? text : super.getSelectedText(flags);
        }

        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
            ExtractedText text = mInterceptor.getExtractedText(request, flags);
            // The same fallback applies here: a null ExtractedText is answered from the field.
            return text != null ? text : super.getExtractedText(request, flags);
        }

        @Override
        public int getCursorCapsMode(int reqModes) {
            // There is no fallback for caps mode: the interceptor's flags are used even when they
            // are 0.
            return mInterceptor.getCursorCapsMode(reqModes);
        }
    }
}
