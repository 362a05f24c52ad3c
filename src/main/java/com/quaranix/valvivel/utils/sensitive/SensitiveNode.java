/*
 * One bucket-chain entry: the words starting with the same two characters (packed in
 * headTwoCharMix), kept sorted; the second constructor links the new entry after prev.
 */
package com.quaranix.valvivel.utils.sensitive;

import java.io.Serializable;
import java.util.TreeSet;

public class SensitiveNode implements Serializable{

	private static final long serialVersionUID = 1L;

	protected final int headTwoCharMix;
	protected SensitiveNode next;
	protected final TreeSet<StringPointer> words = new TreeSet<StringPointer>();

	public SensitiveNode(int headTwoCharMix) { this.headTwoCharMix = headTwoCharMix; }
	public SensitiveNode(int headTwoCharMix, SensitiveNode prev) { this.headTwoCharMix = headTwoCharMix; prev.next = this; }
}
