/*
 * Wraps a platform InputContentInfo behind a private interface and forwards the getters and
 * requestPermission to it. wrap returns null for null input, and any object that is not an
 * InputContentInfo fails with ClassCastException when the wrapper is built. getRawInfo hands back
 * the original object for callers that need the platform type.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoHelper {

    /**
     * Set once in the constructor; every public method forwards to it.
     */
    private final InputContentInfoApi delegate;

    private InputContentInfoHelper(InputContentInfoApi inputContentInfoApi) {
        this.delegate = inputContentInfoApi;
    }

    public static InputContentInfoHelper wrap(Object inputContentInfo) {
        if (inputContentInfo == null) {
            return null;
        }
        return new InputContentInfoHelper(new InputContentInfoImpl(inputContentInfo));
    }

    public Uri getContentUri() {
        return delegate.getContentUri();
    }

    public ClipDescription getDescription() {
        return delegate.getDescription();
    }

    public Uri getLinkUri() {
        return delegate.getLinkUri();
    }

    /**
     * Forwards to the platform call, which asks for temporary read access to the content URI.
     */
    public void requestPermission() {
        delegate.requestPermission();
    }

    public Object getRawInfo() {
        return delegate.getRawInfo();
    }

    private static final class InputContentInfoImpl implements InputContentInfoApi {
        final InputContentInfo contentInfo;

        @Override
        public ClipDescription getDescription() {
            return contentInfo.getDescription();
        }

        @Override
        public Object getRawInfo() {
            return contentInfo;
        }

        @Override
        public Uri getContentUri() {
            return contentInfo.getContentUri();
        }

        @Override
        public void requestPermission() {
            contentInfo.requestPermission();
        }

        @Override
        public Uri getLinkUri() {
            return contentInfo.getLinkUri();
        }

        /**
         * The cast happens here, so wrong input fails at wrap time rather than on a later getter.
         */
        InputContentInfoImpl(Object inputContentInfo) {
            contentInfo = (InputContentInfo) inputContentInfo;
        }
    }

    private interface InputContentInfoApi {
        ClipDescription getDescription();

        Object getRawInfo();

        Uri getContentUri();

        void requestPermission();

        Uri getLinkUri();
    }
}
