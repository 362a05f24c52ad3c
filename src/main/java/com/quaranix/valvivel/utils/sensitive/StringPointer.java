/*
 * A read-only view onto a window (offset, length) of a char array, so suffixes and sub-ranges
 * share the array instead of copying it. It orders like String, with compareTo going through
 * compareChars, and hashes and tests equality by window contents. This lets a TreeSet or an
 * equality lookup treat a suffix view of the input and a stored word alike.
 */
package com.quaranix.valvivel.utils.sensitive;

import java.io.Serializable;

public class StringPointer implements Serializable, CharSequence, Comparable {

	private static final long serialVersionUID = 1L;

	protected final char[] value;
	protected final int offset;
	protected final int length;
	private int hash = 0;

	@Override
	public int compareTo(Object target) { return compareChars((StringPointer) target); }
	public StringPointer(String value) { this.value = value.toCharArray(); offset = 0; length = this.value.length; }
	public StringPointer(char[] wcarr, int offset, int length) { value = wcarr; this.offset = offset; this.length = length; }
	public int twoCharHash(int start) { return value[offset + start] * 31 + value[offset + start + 1]; }
	/**
	 * Packs both characters into one int, so unlike twoCharHash it tells every pair apart: "ab"
	 * and "bC" both hash to 3105 but give different mixes.
	 */
	public int twoCharMix(int start) { return value[offset + start] << 16 | value[offset + start + 1]; }
	/**
	 * Compares from the end of sub backwards and returns false at once when sub would run past
	 * this view's end.
	 */
	public boolean matchesAt(int pos, StringPointer sub) { int lsub = sub.length; if(lsub > length - pos) return false; for(int i = lsub-1; i >= 0; i--) if(value[offset + pos + i] != sub.value[sub.offset + i]) return false; return true; }
	@Override public int length() { return length; }
	@Override public char charAt(int index) { return value[offset + index]; }
	/** 以自己内部字符数组建立一个同样是引用限制的StringPointer*/
	public StringPointer suffixFrom(int pos) { return new StringPointer(value, offset + pos, length-pos); }
	/** 以自己内部字符数组建立一个同样是引用限制的StringPointer*/
	public StringPointer subPointer(int begin, int end) { return new StringPointer(value, offset + begin, end - begin); }
	@Override public CharSequence subSequence(int arg0, int arg1) { return subPointer(arg0, arg1); }
	/** 将目标转化为String（创建String拷贝）*/
	@Override public String toString() { return new String(value, offset, length); }
	/**
	 * Same formula as String.hashCode, applied over the window, and cached in hash; a result of 0
	 * is recomputed on each call.
	 */
	@Override public int hashCode() {
		int h = hash;
		if (h == 0 && length > 0)
			for (int i = 0; i < length; i++)
				h = 31 * h + value[offset + i];
		return hash = h;
	}
	@Override public boolean equals(Object obj) {
		if (this == obj)
			return true;
		else if (obj instanceof StringPointer) {
			StringPointer wp = (StringPointer) obj;
			if (length == wp.length) {
				char[] v1 = value, v2 = wp.value;
				for (int i = 0; i < length; i++)
					if (v1[offset + i] != v2[wp.offset + i])
						return false;
				return true;
			}
		}
		return false;
	}
	/** 比较(按照String.compareTo()实现)*/
	public int compareChars(StringPointer sp2) {
		int l1 = this.length, l2 = sp2.length;
		int minl = Math.min(l1, l2);
		char[] v1 = value, v2 = sp2.value;
		for (int i = 0; i < minl; i++) {
			char c1 = v1[offset + i], c2 = v2[sp2.offset + i];
			if (c1 != c2)
				return c1 - c2;
		}
		return l1 - l2;
	}
}
