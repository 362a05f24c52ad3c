package com.telrazo.bookshelf.bean;

/**
 * Two values carried together, e.g. a book source and a kind index, or a result flag and a URL.
 */
public class TwoDataBean<A, B> {
    private A data1;
    private B data2;

    public TwoDataBean(A data1, B data2) {
        this.data1 = data1;
        this.data2 = data2;
    }

    public A getData1() {
        return data1;
    }

    public B getData2() {
        return data2;
    }
}
