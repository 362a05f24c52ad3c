package com.telrazo.bookshelf.model.analyzeRule;

/**
 * A later page of a search or find list was asked for, but the source's URL for the list has no
 * page ({@code searchPage}): the list has only its first page.
 */
public class NoNextPageException extends Exception {

    public NoNextPageException(String message) {
        super(message);
    }
}
