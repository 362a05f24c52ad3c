/*
 * Splits a chapter's text into pages sized to this view and the current reading settings, and
 * draws the page at pageIndex with the title above and "n/total" below. setContent stores the text
 * and the wanted page in pendingPage. relayout paginates only once the view has a width and
 * height, and onSizeChanged runs it again so a resize keeps the current page. Taps by thirds and
 * horizontal swipes move pageIndex, or ask the listener for the next or previous chapter at either
 * end. Every index change goes out through onPageChanged.
 */
package com.telrazo.bookshelf.widget.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.telrazo.bookshelf.help.ReadBookControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The text reader's page: lays a chapter's text out in pages of lines ({@link PageLines} of
 * {@link ShowLine}s of {@link ShowChar}s) with the size, spacing and margins of
 * {@link ReadBookControl}, and draws one page with the chapter title above and the page number
 * below. Taps on the left third turn back, on the right third forward, in the middle open the
 * menu; a horizontal swipe turns too.
 */
public class TextPageView extends View {

    public interface Listener {
        void onCenterClick();

        /**
         * A turn forward from the last page.
         */
        void onNextChapter();

        /**
         * A turn back from the first page.
         */
        void onPreviousChapter();

        void onPageChanged(int pageIndex, int pageCount);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Settings are read only when paginating or drawing, so a settings change shows after
     * refreshLayout.
     */
    private final ReadBookControl control = ReadBookControl.getInstance();
    private final List<PageLines> pages = new ArrayList<>();
    private Listener listener;
    private String title = "";
    private String content;
    private int pageIndex;
    /**
     * The page to open once the view has a size; -1 is the last page.
     */
    private int pendingPage;
    private float downX;
    private float downY;

    public TextPageView(Context context) {
        this(context, null);
    }

    public TextPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tipPaint.setTextSize(sp(12));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows a chapter, at pageIndex (-1 for its last page).
     */
    public void setContent(String title, String content, int pageIndex) {
        this.title = title == null ? "" : title;
        // Empty text still gives one empty page, because paginate always returns at least one
        // page.
        this.content = content == null ? "" : content;
        this.pendingPage = pageIndex;
        relayout();
    }

    /**
     * Lays the text out again after a settings change, staying on the same share of the chapter.
     */
    public void refreshLayout() {
        if (content == null) {
            return;
        }
        // The position is kept as a fraction of the chapter. Page 5 of 20 gives 0.25, and after
        // relaying out to 30 pages (int)(0.25*30) gives page 7.
        float share = pages.isEmpty() ? 0 : (float) pageIndex / pages.size();
        // relayout first lands on page 0 and reports it, then the fraction moves the page and
        // reports again.
        pendingPage = 0;
        relayout();
        if (!pages.isEmpty()) {
            pageIndex = Math.min(pages.size() - 1, (int) (share * pages.size()));
            notifyPage();
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageCount() {
        return pages.size();
    }

    public List<PageLines> getPages() {
        return pages;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (content != null) {
            if (!pages.isEmpty()) {
                // When pages already exist, the page being read survives a resize; otherwise the
                // page from setContent stays pending.
                pendingPage = pageIndex;
            }
            relayout();
        }
    }

    private void relayout() {
        // Without a size the line width and page height would be meaningless, so only the
        // background is redrawn until onSizeChanged.
        if (getWidth() == 0 || getHeight() == 0 || content == null) {
            invalidate();
            return;
        }
        pages.clear();
        pages.addAll(paginate(content));
        // Any negative value means the last page. The clamp keeps the index in range, so 9 with 4
        // pages gives 3.
        int target = pendingPage < 0 ? pages.size() - 1 : pendingPage;
        pageIndex = Math.max(0, Math.min(target, pages.size() - 1));
        notifyPage();
        invalidate();
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float lineHeight() {
        // With 40 px text and a multiplier of 5, a line takes 40 * 1.5 = 60 px.
        return textPaint.getTextSize() * (1 + control.getLineMultiplier() / 10f);
    }

    private float textTop() {
        // The title band is one and a half tip-text heights, placed between the index-0 tip margin
        // and the index-0 text margin.
        return dp(control.getMargin(true, 0)) + tipPaint.getTextSize() * 1.5f + dp(control.getMargin(false, 0));
    }

    private float textBottom() {
        return getHeight() - dp(control.getMargin(true, 3)) - tipPaint.getTextSize() * 1.5f - dp(control.getMargin(false, 3));
    }

    /**
     * Paragraphs are the non-blank lines of the text, each indented by two wide spaces; a
     * paragraph's last line ends with "\n" and is followed by the paragraph gap.
     */
    List<PageLines> paginate(String text) {
        // The paint is set here so that measuring and drawing use the same size and spacing;
        // onDraw relies on this having run.
        textPaint.setTextSize(sp(control.getTextSize()));
        textPaint.setLetterSpacing(control.getTextLetterSpacing() / 100f);
        textPaint.setColor(control.getTextColor());
        tipPaint.setColor(control.getTextColor());
        float left = dp(control.getMargin(false, 1));
        float width = getWidth() - left - dp(control.getMargin(false, 2));
        float height = textBottom() - textTop();
        float lineHeight = lineHeight();
        float gap = lineHeight * control.getParagraphSize() / 10f;
        // With a 600 px text area and 60 px lines, a page holds 10 lines; at least 1 is kept.
        int capacity = Math.max(1, (int) (height / lineHeight));

        List<PageLines> result = new ArrayList<>();
        PageLines page = new PageLines(capacity);
        page.setShowLines(new ArrayList<>());
        float used = 0;
        // Blank lines are dropped and each paragraph is trimmed before its own indent is added.
        for (String paragraph : text.split("\n")) {
            String trimmed = paragraph.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            String rest = "\u3000\u3000" + trimmed;
            while (!rest.isEmpty()) {
                // Forcing at least one char keeps the loop going when a single char is wider than
                // the line. The width floor covers margins wider than the view.
                int count = Math.max(1, textPaint.breakText(rest, true, Math.max(1, width), null));
                String line = rest.substring(0, count);
                rest = rest.substring(count);
                boolean paragraphEnd = rest.isEmpty();
                // A new page starts when the next line would overflow. A page that is still empty
                // takes the line anyway, so a line taller than the page cannot loop.
                if (used + lineHeight > height && page.getLineCount() > 0) {
                    page.setPageIndex(result.size());
                    result.add(page);
                    page = new PageLines(capacity);
                    page.setShowLines(new ArrayList<>());
                    used = 0;
                }
                // The stored text marks a paragraph end with "\n"; the drawn line never has it.
                page.addLine(paragraphEnd ? line + "\n" : line);
                page.getShowLines().add(toShowLine(line, left, width, textTop() + used, !paragraphEnd));
                // The paragraph gap counts toward the page height only after a paragraph's last
                // line.
                used += lineHeight + (paragraphEnd ? gap : 0);
            }
        }
        // The last partial page is kept, and an empty result gets one empty page.
        if (page.getLineCount() > 0 || result.isEmpty()) {
            page.setPageIndex(result.size());
            result.add(page);
        }
        for (PageLines p : result) {
            p.setHeader(title);
        }
        return result;
    }

    /**
     * Places each char of a line; a full line (not a paragraph's last) is justified by spreading
     * the spare width over its gaps.
     */
    private ShowLine toShowLine(String line, float left, float width, float top, boolean justify) {
        float[] widths = new float[line.length()];
        textPaint.getTextWidths(line, widths);
        float total = 0;
        for (float w : widths) {
            total += w;
        }
        // Spare width is spread over the gaps between chars: width 300, chars totalling 290 and 11
        // chars give 1 px per gap. It is never negative, so lines are never squeezed.
        float extra = justify && line.length() > 1 ? Math.max(0, (width - total) / (line.length() - 1)) : 0;
        // The bottom edge, top plus text size, is the baseline onDraw uses.
        int bottom = (int) (top + textPaint.getTextSize());
        List<ShowChar> chars = new ArrayList<>();
        float x = left;
        for (int i = 0; i < line.length(); i++) {
            ShowChar showChar = new ShowChar();
            showChar.setCharData(line.charAt(i));
            showChar.setCharWidth(widths[i]);
            showChar.setIndex(i);
            showChar.setTopLeft(new Point((int) x, (int) top));
            showChar.setTopRight(new Point((int) (x + widths[i]), (int) top));
            showChar.setBottomLeft(new Point((int) x, bottom));
            showChar.setBottomRight(new Point((int) (x + widths[i]), bottom));
            chars.add(showChar);
            // x builds up as a float, so rounding happens only when the points are made.
            x += widths[i] + extra;
        }
        ShowLine showLine = new ShowLine();
        showLine.setChars(chars);
        return showLine;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(control.getBgColor());
        if (pages.isEmpty() || pageIndex >= pages.size()) {
            return;
        }
        PageLines page = pages.get(pageIndex);
        float tipLeft = dp(control.getMargin(true, 1));
        float tipRight = getWidth() - dp(control.getMargin(true, 2));
        // The title baseline sits one tip-text height below the top tip margin.
        canvas.drawText(title, tipLeft, dp(control.getMargin(true, 0)) + tipPaint.getTextSize(), tipPaint);
        // Locale.ROOT keeps the digits ASCII whatever the device locale.
        String pageText = String.format(Locale.ROOT, "%d/%d", pageIndex + 1, pages.size());
        // The page number is right-aligned against the tip margin at index 2.
        canvas.drawText(pageText, tipRight - tipPaint.measureText(pageText),
                getHeight() - dp(control.getMargin(true, 3)), tipPaint);
        // One buffer is reused so that no string is made for each char.
        char[] one = new char[1];
        for (ShowLine line : page.getShowLines()) {
            for (ShowChar showChar : line.getChars()) {
                one[0] = showChar.getCharData();
                canvas.drawText(one, 0, 1, showChar.getBottomLeft().x, showChar.getBottomLeft().y, textPaint);
            }
        }
    }

    public void nextPage() {
        // On the last page the index stays the same and the listener is asked for the next
        // chapter.
        if (pageIndex < pages.size() - 1) {
            pageIndex++;
            notifyPage();
            invalidate();
        } else if (listener != null) {
            listener.onNextChapter();
        }
    }

    public void previousPage() {
        if (pageIndex > 0) {
            pageIndex--;
            notifyPage();
            invalidate();
        } else if (listener != null) {
            listener.onPreviousChapter();
        }
    }

    private void notifyPage() {
        if (listener != null) {
            listener.onPageChanged(pageIndex, pages.size());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // The down event is claimed so that the matching up event arrives.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // A swipe must be more than three touch slops long and more horizontal than
                // vertical; with a slop of 24 px that is over 72 px. A leftward swipe (dx < 0)
                // turns forward.
                if (Math.abs(dx) > slop * 3 && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    if (dx < 0) {
                        nextPage();
                    } else {
                        previousPage();
                    }
                } else if (event.getX() < getWidth() / 3f) {
                    previousPage();
                } else if (event.getX() > getWidth() * 2f / 3f) {
                    nextPage();
                } else if (listener != null) {
                    listener.onCenterClick();
                }
                // performClick runs after every up event so that click listeners and accessibility
                // see the tap.
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
