/*
 * Wraps an InputConnection so that rich content committed by an input method is offered to a
 * listener first. The wrapped connection sees the commit only when the listener returns false. All
 * three arguments are required, and a null one throws IllegalArgumentException; editorInfo is
 * checked but not used by the wrapper.
 */
package app.input;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class InputConnectionHelper {

    public static InputConnection createInputConnection(InputConnection inputConnection, EditorInfo editorInfo,
                                                       final OnCommitContentListener onCommitContentListener) {
        if (inputConnection == null) {
            throw new IllegalArgumentException("inputConnection must be non-null");
        }
        if (editorInfo == null) {
            throw new IllegalArgumentException("editorInfo must be non-null");
        }
        if (onCommitContentListener == null) {
            throw new IllegalArgumentException("onCommitContentListener must be non-null");
        }

        // Created with mutable set to false, so setTarget cannot swap the underlying connection
        // later.
        return new InputConnectionWrapper(inputConnection, false) {
            @Override
            public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
                if (onCommitContentListener.onCommitContent(InputContentInfoHelper.wrap(inputContentInfo), flags, bundle)) {
                    return true;
                } else {
                    return super.commitContent(inputContentInfo, flags, bundle);
                }
            }
        };
    }

    /**
     * Returning true marks the content as handled, and then the wrapped connection never receives
     * it. The platform info arrives already wrapped in InputContentInfoHelper.
     */
    public interface OnCommitContentListener {
        boolean onCommitContent(InputContentInfoHelper inputContentInfo, int flags, Bundle bundle);
    }
}
