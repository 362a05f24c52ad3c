package com.quaranix.valvivel.common.classifysort;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telrazo.bookshelf.MApplication;
import com.telrazo.bookshelf.b.BookTypeLabels;
import com.quaranix.valvivel.data.bean.Classification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The content classifications (book types) that the home tabs, search and the bookshelf show, in
 * the order the user sets in ClassificationSortActivity. The order is kept in the "CONFIG"
 * preferences as the book types joined by commas; names come from BookTypeLabels.
 */
public class ClassificationManager {

    private static final String KEY_ORDER = "classification_order";

    /**
     * Every book type the app can show, in the order used until the user sets one.
     */
    private static final List<String> ALL_TYPES = Arrays.asList("TEXT", "CARTOON", "VIDEO", "LIVE", "WEB");

    /**
     * The saved order. It is replaced as a whole on save and never changed in place, so a caller
     * that reads it twice (page list and title list) sees the same entries.
     */
    private static List<Classification> classifications;

    /**
     * The list the sort screen edits in place; the same instance until init runs again.
     */
    private static List<Classification> editing;

    /**
     * Reads the saved order again. Types the app does not know are dropped; with nothing saved the
     * default order is used.
     */
    public static synchronized void init() {
        List<Classification> list = new ArrayList<>();
        String saved = getPrefs().getString(KEY_ORDER, null);
        if (!TextUtils.isEmpty(saved)) {
            for (String type : saved.split(",")) {
                if (ALL_TYPES.contains(type) && indexOf(list, type) < 0) {
                    list.add(newClassification(type));
                }
            }
        }
        if (list.isEmpty()) {
            for (String type : ALL_TYPES) {
                list.add(newClassification(type));
            }
        }
        classifications = list;
        editing = null;
    }

    /**
     * The classifications in the saved order. Never empty.
     */
    public static synchronized List<Classification> getClassifications() {
        if (classifications == null) {
            init();
        }
        return classifications;
    }

    /**
     * The list for the sort screen to move and remove entries in; every call returns the same
     * instance, so the screen's adapter follows its changes. Nothing is stored until
     * saveClassification.
     */
    public static synchronized List<Classification> getClassification() {
        if (editing == null) {
            editing = new ArrayList<>(getClassifications());
        }
        return editing;
    }

    /**
     * Stores the given order; getClassifications returns it from now on.
     */
    public static synchronized void saveClassification(List<Classification> list) {
        List<String> types = new ArrayList<>();
        for (Classification classification : list) {
            types.add(classification.getBookType());
        }
        getPrefs().edit().putString(KEY_ORDER, TextUtils.join(",", types)).apply();
        classifications = new ArrayList<>(list);
    }

    /**
     * Whether the book type is among the classifications shown.
     */
    public static boolean contains(String bookType) {
        return indexOf(getClassifications(), bookType) >= 0;
    }

    private static int indexOf(List<Classification> list, String bookType) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getBookType().equals(bookType)) {
                return i;
            }
        }
        return -1;
    }

    private static Classification newClassification(String bookType) {
        return new Classification(BookTypeLabels.getTypeLabel(bookType), bookType);
    }

    private static SharedPreferences getPrefs() {
        return MApplication.getInstance().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
    }
}
