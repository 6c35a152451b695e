/*
 * A TextView that shows long text cut to a set number of lines, optionally followed by a See More
 * label, and switches between the cut and full text on click. setOriginalText stores the full text
 * and returns to the trimmed state. The next onMeasure compares the laid-out line count with
 * trimLine and, when it is larger, builds trimmedText from the layout's line ends and shows it
 * while originalText stays unchanged. The click handler, attached only when See More is enabled,
 * flips trim and reapplies maxLines and the text.
 */
package io.networkd.presentation.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dalbevik.R;

import io.networkd.presentation.utils.Utils;

public class ExpandableTextView extends TextView {
    private static final String SEE_MORE = "See More";
    private static final int DEFAULT_TRIM_LINE = 4;

    /**
     * Full text from the last setOriginalText call; both trimming methods cut from this, not from
     * the text currently shown.
     */
    private CharSequence originalText;
    private CharSequence trimmedText;

    private int trimLine;
    private boolean trim = true;
    /**
     * Set only by onMeasure, together with trimmedText, once the text is found longer than
     * trimLine, so a click never switches to a trimmed text that has not been built;
     * setOriginalText clears it for each new text.
     */
    private boolean canBeTrimmed = false;

    private boolean showSeeMore = true;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
        initBehavior(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
        initBehavior(context, attrs);
    }

    public ExpandableTextView(Context context) {
        this(context, null);

        init();
    }

    private void initBehavior(Context context, AttributeSet attr) {
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.ExpandableTextView);
        // The trim line count defaults to 4 lines and the See More flag to true.
        trimLine = typedArray.getInt(R.styleable.ExpandableTextView_etvLines, DEFAULT_TRIM_LINE);
        showSeeMore = typedArray.getBoolean(R.styleable.ExpandableTextView_etvSeeMore, true);
        typedArray.recycle();

        // Without See More no click listener is attached, so the text can never be expanded by
        // tapping.
        if (showSeeMore) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canBeTrimmed) {
                        trim = !trim;
                        setText();
                        requestFocusFromTouch();
                    }
                }
            });
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int currentLineCount = getLineCount();

        // Cutting happens only in the trimmed state; once expanded, the full text is left as it
        // is.
        if (trim) {
            if (currentLineCount > trimLine) {
                canBeTrimmed = true;
                trimmedText = getTrimmedTextByLine();
                // Uses super.setText so the cut text is shown while originalText is kept for
                // expanding.
                super.setText(trimmedText);
            } else {
                // With a single line and no label, a cut form is prepared even though the text
                // already fits.
                if (trimLine == 1 && !showSeeMore) {
                    trimmedText = getTrimmedTextAlone();
                }
            }
        }
    }

    private CharSequence getTrimmedTextAlone() {
        // End of the last kept line; if it is past the text length the whole text is used,
        // otherwise the text up to it followed by "... ".
        int endIndex = getLayout().getLineEnd(trimLine - 1);
        CharSequence textToDsplay;

        if(endIndex > originalText.length()) {
            textToDsplay = originalText;
        } else {
            final CharSequence s = originalText.subSequence(0, endIndex);

            textToDsplay = new SpannableStringBuilder(s, 0, s.length())
                    .append("... ");
        }

        return textToDsplay;
    }

    private CharSequence getTrimmedTextByLine() {
        CharSequence displayableText;

        try {
            if (showSeeMore) {
                int endIndex = getLayout().getLineEnd(trimLine - 1);
                int extraCharacters = 4; // leaves room for the "... " that is appended
                // Example: if the last kept line ends at index 120, endIndex becomes 120 - (8 + 4)
                // = 108, so 108 characters plus "... " and "See More" fill the same 120
                // characters.
                endIndex = endIndex - (SEE_MORE.length() + extraCharacters);

                final CharSequence s = originalText.subSequence(0, endIndex);

                SpannableString string = new SpannableString(SEE_MORE);
                string.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, string.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                displayableText = new SpannableStringBuilder(s, 0, s.length())
                        .append("... ")
                        .append(string);
            } else {
                int endIndex = getLayout().getLineEnd(trimLine - 1);
                int extraCharacters = 4;
                // Same idea without the label: an end of 120 keeps 116 characters plus "... ";
                // text shorter than that is kept whole with no ellipsis.
                endIndex = endIndex - extraCharacters;

                String ellipseText = "... ";

                if(originalText.length() < endIndex) {
                    endIndex = originalText.length();
                    ellipseText = "";
                }

                final CharSequence s = originalText.subSequence(0, endIndex);

                displayableText = new SpannableStringBuilder(s, 0, s.length())
                        .append(ellipseText);
            }
        } catch (StringIndexOutOfBoundsException e) {
            // A negative end index, as when the kept lines hold fewer characters than the reserved
            // suffix, throws in subSequence, and the full text is shown instead.
            displayableText = originalText;
        }

        return displayableText;
    }

    private void setText() {
        // maxLines is set before the text so the next measure pass works with the matching limit.
        setMaxLines();
        super.setText(getDisplayableText());
    }

    private CharSequence getDisplayableText() {
        return trim ? trimmedText : originalText;
    }

    /**
     * Starts the new text trimmed, with no trimmed form until a measure pass finds it too long, and
     * sets maxLines before the text so the next measure pass trims it.
     */
    public void setOriginalText(String originalText) {
        trim = true;
        canBeTrimmed = false;
        setMaxLines();
        this.originalText = originalText;
        super.setText(this.originalText);
    }

    private void init() {
        setTypeface(Utils.getFontType(getContext(), "HelveticaNeue-Light.otf"));
    }

    /**
     * Limits the view to trimLine lines while trimmed and removes the limit when expanded.
     */
    public void setMaxLines() {
        if (trim) {
            setMaxLines(trimLine);
        } else {
            setMaxLines(Integer.MAX_VALUE);
        }
    }
}
