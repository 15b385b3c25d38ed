// Stand-in for the emojicon library's TextView, which is not available here: a TextView that
// draws emoji characters (code points >= U+2100) at a given pixel size.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {
    private int emojiSize;
    private CharSequence raw;

    public EmojiconTextView(Context context) { super(context); }
    public EmojiconTextView(Context context, AttributeSet attrs) { super(context, attrs); }
    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    public void setText(CharSequence text, BufferType type) {
        raw = text;
        // Until setEmojiconSize gets a positive size, text passes through unchanged. The emojicon
        // library instead defaults the emoji size to the view's text size.
        if (emojiSize <= 0 || text == null) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder b = new SpannableStringBuilder(text);
        for (int i = 0; i < b.length(); ) {
            int cp = Character.codePointAt(b, i), n = Character.charCount(cp);
            if (cp >= 0x2100) b.setSpan(new AbsoluteSizeSpan(emojiSize), i, i + n, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            i += n;
        }
        super.setText(b, type);
    }

    public void setEmojiconSize(int pixels) {
        emojiSize = pixels;
        setText(raw);
    }
}
