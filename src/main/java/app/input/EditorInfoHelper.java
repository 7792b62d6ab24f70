/*
 * Supplies the text around the cursor to an input method through an EditorInfo. On API 30 and
 * later the platform setter does the work. On older releases the helper checks the selection
 * against the given text and blanks the data for password fields. Otherwise it stores the text and
 * selection offsets in the extras Bundle, first trimming text longer than 2048 chars around the
 * selection. The selection is read from initialSelStart and initialSelEnd, so those must be set
 * before either setter is called.
 */
package app.input;

import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import androidx.core.util.Preconditions;

public final class EditorInfoHelper {

    private static final String[] emptyArray = new String[0];

    /**
     * Mode 0 tests for a low surrogate and mode 1 for a high surrogate; any other mode gives
     * false. The index must lie inside the sequence, because charAt is called without a bounds
     * check.
     */
    private static boolean isSurrogateAt(CharSequence charSequence,
                                         int index,
                                         int mode) {
        switch (mode) {
            case 0:
                return Character.isLowSurrogate(charSequence.charAt(index));
            case 1:
                return Character.isHighSurrogate(charSequence.charAt(index));
            default:
                return false;
        }
    }

    public static void setContentMimeTypes(EditorInfo editorInfo,
                                           String[] mimeTypes) {
        editorInfo.contentMimeTypes = mimeTypes;
    }

    /**
     * subTextStart is the offset of charSequence within the full editor text, and the initial
     * selection, which is in full-text coordinates, is shifted by it. A null charSequence throws
     * NullPointerException through checkNotNull on every API level.
     */
    public static void setSurroundingSubText(EditorInfo editorInfo,
                                             CharSequence charSequence,
                                             int subTextStart) {
        Preconditions.checkNotNull(charSequence);
        if (Build.VERSION.SDK_INT >= 30) {
            EditorInfoHelper.Api30Impl.setInitialSurroundingSubText(editorInfo, charSequence, subTextStart);
        } else {
            int selStart = editorInfo.initialSelStart;
            int selEnd = editorInfo.initialSelEnd;
            // Orders the two ends so selectionStart is never after selectionEnd, then maps them
            // into the sub-text; for example, selStart 120, selEnd 100 and subTextStart 50 give 50
            // and 70.
            int selectionStart = selStart > selEnd ? selEnd - subTextStart : selStart - subTextStart;
            int selectionEnd = selStart > selEnd ? selStart - subTextStart : selEnd - subTextStart;
            int length = charSequence.length();
            // When the selection does not lie inside the sub-text, the keys are still written, but
            // with null text and zero offsets, so values from an earlier call are replaced.
            if (subTextStart < 0 || selectionStart < 0 || selectionEnd > length) {
                putSurroundingExtras(editorInfo, (CharSequence) null, 0, 0);
            } else if (isPasswordInputType(editorInfo.inputType)) {
                putSurroundingExtras(editorInfo, (CharSequence) null, 0, 0);
            } else if (length <= 2048) {
                putSurroundingExtras(editorInfo, charSequence, selectionStart, selectionEnd);
            } else {
                putTruncatedSurroundingExtras(editorInfo, charSequence, selectionStart, selectionEnd);
            }
        }
    }

    /**
     * Treats the text as the whole editor content, starting at offset 0.
     */
    public static void setSurroundingText(EditorInfo editorInfo,
                                          CharSequence charSequence) {
        if (Build.VERSION.SDK_INT >= 30) {
            Api30Impl.setInitialSurroundingSubText(editorInfo, charSequence, 0);
        } else {
            setSurroundingSubText(editorInfo, charSequence, 0);
        }
    }

    /**
     * Creates the extras Bundle if needed and writes all three keys. The text is copied into a
     * SpannableStringBuilder, and null text is stored as a null value rather than being left out.
     */
    private static void putSurroundingExtras(EditorInfo editorInfo,
                                             CharSequence charSequence,
                                             int selectionHead,
                                             int selectionEnd) {
        if (editorInfo.extras == null) {
            editorInfo.extras = new Bundle();
        }
        SpannableStringBuilder spannableStringBuilder = null;
        if (charSequence != null) {
            spannableStringBuilder = new SpannableStringBuilder(charSequence);
        }
        editorInfo.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", spannableStringBuilder);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionHead);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd);
    }

    private static void putTruncatedSurroundingExtras(EditorInfo editorInfo,
                                                      CharSequence charSequence,
                                                      int selectionStart,
                                                      int selectionEnd) {
        // Keeps at most 2048 chars: the selection, up to 80% of the remaining budget before it,
        // and the rest after it. For example, with length 5000 and selection 3000..3010,
        // keptSelection is 10 and budget is 2038. Then after = min(1990, 2038 - 1630) = 408 and
        // before = min(3000, 1630) = 1630. So start is 1370 and the stored text covers 1370..3418,
        // which is 2048 chars.
        int selectionLength = selectionEnd - selectionStart;
        // A selection longer than 1024 chars is left out of the surrounding text
        int keptSelection = selectionLength > 1024 ? 0 : selectionLength;
        int length = charSequence.length();
        int budget = 2048 - keptSelection;
        // The 80% cap on text before the cursor applies only when that much text exists; for
        // example, with selectionStart 100, all but 100 chars of the budget go to the text after.
        int after = Math.min(length - selectionEnd, budget - Math.min(selectionStart, (int) (budget * 0.8)));
        int before = Math.min(selectionStart, budget - after);
        int start = selectionStart - before;
        // Do not cut a surrogate pair at either edge
        if (EditorInfoHelper.isSurrogateAt(charSequence, start, 0)) {
            start++;
            before--;
        }
        if (EditorInfoHelper.isSurrogateAt(charSequence, selectionEnd + after - 1, 1)) {
            after--;
        }
        CharSequence text;
        // A selection longer than 1024 chars is dropped, and the text before and after it is
        // joined. The selection head and end then become equal, both pointing at the join.
        if (keptSelection != selectionLength) {
            text = TextUtils.concat(charSequence.subSequence(start, start + before), charSequence.subSequence(selectionEnd, selectionEnd + after));
        } else {
            text = charSequence.subSequence(start, start + before + keptSelection + after);
        }
        // The offsets are relative to the trimmed text, so the selection begins right after the
        // part kept before it; in the example above the offsets are 1630 and 1640.
        EditorInfoHelper.putSurroundingExtras(editorInfo, text, 0 + before, keptSelection + before);
    }

    /**
     * Masks the low 12 bits of inputType and compares them with three fixed values; any other
     * value counts as not a password field.
     */
    private static boolean isPasswordInputType(int inputType) {
        int variation = inputType & 4095;
        return variation == 129 || variation == 225 || variation == 18;
    }

    /**
     * The API 30 setter is reached only through this nested class, and only after an SDK_INT
     * check.
     */
    private static class Api30Impl {

        static void setInitialSurroundingSubText(EditorInfo editorInfo,
                                                 CharSequence charSequence,
                                                 int subTextStart) {
            editorInfo.setInitialSurroundingSubText(charSequence, subTextStart);
        }
    }
}
