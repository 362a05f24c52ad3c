package com.telrazo.bookshelf.bean;

import java.util.Locale;

/**
 * Splits a search result's kind string (comma-separated parts, e.g. "玄幻,1234567,连载") into its
 * kind, its word count and its update state. A plain number is a word count and is shown as
 * "N字", or "N.N万字" from ten thousand on; a part with digits and "字" is kept as the word count;
 * 连载/完结/完本 (and the like) is the state; the first other part is the kind. Parts that are not
 * found stay null.
 */
public class BookKindBean {
    private String kind;
    private String wordsS;
    private String state;

    public BookKindBean(String kindS) {
        if (kindS == null) return;
        for (String part : kindS.split("[,，]")) {
            part = part.trim();
            if (part.isEmpty()) continue;
            if (wordsS == null && part.matches("\\d{1,18}")) {
                long words = Long.parseLong(part);
                if (words > 0) {
                    wordsS = words >= 10000
                            ? String.format(Locale.getDefault(), "%.1f万字", words / 10000f)
                            : words + "字";
                }
            } else if (wordsS == null && part.matches(".*\\d.*") && part.endsWith("字")) {
                wordsS = part;
            } else if (state == null && part.matches("^(连载|连载中|完结|已完结|完本|已完本)$")) {
                state = part;
            } else if (kind == null) {
                kind = part;
            }
        }
    }

    public String getKind() {
        return kind;
    }

    public String getWordsS() {
        return wordsS;
    }

    public String getState() {
        return state;
    }
}
