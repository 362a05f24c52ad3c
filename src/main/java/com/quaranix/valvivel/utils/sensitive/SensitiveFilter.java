/*
 * Keeps a word list in a fixed table of buckets chosen by a word's first two characters, and scans
 * text for any listed word. addWord and removeWord pick the bucket from twoCharHash, then walk its
 * chain of SensitiveNode entries to the one whose headTwoCharMix equals the word's twoCharMix.
 * Each such node holds, in a sorted set, the words sharing those two leading characters, and
 * containsSensitiveWord repeats the same lookup at every input position.
 */
package com.quaranix.valvivel.utils.sensitive;

import java.io.Serializable;

/** 敏感词过滤器 */
public class SensitiveFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Length is a power of two (131072), so masking with length-1 maps any hash into range; for
	 * "ab", 97*31+98 = 3105 selects bucket 3105.
	 */
	protected SensitiveNode[] nodes = new SensitiveNode[0x20000];

	/** 向过滤器中添加敏感词
	 @param word 敏感词(至少两个字符)。
	 @return 添加被接受返回true，已存在或不足两个字符返回false。*/
	public boolean addWord(String word) {
		if (word == null || word.trim().length() < 2)
			return false;
		StringPointer wp = new StringPointer(word.trim());

		int hash2 = wp.twoCharHash(0);
		int nodeIndex = hash2 & (nodes.length - 1);
		int mix2 = wp.twoCharMix(0);
		SensitiveNode node = nodes[nodeIndex];
		if (node == null) {
			(node = new SensitiveNode(mix2)).words.add(wp);
			nodes[nodeIndex] = node;
		} else
			while (node != null) {
				if (node.headTwoCharMix == mix2) {
					if (!node.words.contains(wp))
						node.words.add(wp);
					else
						return false;
					break;
				} else if (node.next == null) {
					(new SensitiveNode(mix2, node)).words.add(wp);
					break;
				}
				node = node.next;
			}
		return true;
	}

	/** 向过滤器中移除敏感词
	 @param word 敏感词。*/
	public void removeWord(String word) {
		if (word == null || word.trim().length() < 2)
			return;
		StringPointer wp = new StringPointer(word.trim());

		int hash2 = wp.twoCharHash(0);
		int nodeIndex = hash2 & (nodes.length - 1);
		int mix2 = wp.twoCharMix(0);
		SensitiveNode node = nodes[nodeIndex], prev = null;
		while (node != null) {
			if (node.headTwoCharMix == mix2 && node.words.contains(wp)) {
				node.words.remove(wp);
				if (node.words.isEmpty()) {
					if (prev != null)
						prev.next = node.next;
					else
						nodes[nodeIndex] = node.next;
				}
				break;
			}
			prev = node;
			node = node.next;
		}
	}

	/** 判断输入文本中是否包含了敏感词。对原文不做任何修改，大小写、大写数字等变换应当在进入过滤器前先进行处理。*/
	public boolean containsSensitiveWord(String input) {
		StringPointer ip = new StringPointer(input);
		// Stops two characters before the end so every checked position has a pair; input shorter
		// than two characters never matches.
		for (int i = 0, lm1 = ip.length()-1, b2hash, nodeIndex; i <= lm1-1; i++) {
			b2hash = ip.twoCharHash(i);
			nodeIndex = b2hash & (nodes.length-1);
			SensitiveNode node = nodes[nodeIndex];
			if (node != null) {
				int mix2 = ip.twoCharMix(i);
				while (node != null) {
					if (node.headTwoCharMix == mix2) {
						// headSet keeps every stored word that sorts at or below the rest of the
						// input, which includes each word that is a prefix of it; at "abc", "ab"
						// is tried and "abd" is left out.
						for (StringPointer sub : node.words.headSet(ip.suffixFrom(i), true).descendingSet())
							if (ip.matchesAt(i, sub))
								return true;
						break;
					}
					node = node.next;
				}
			}
		}
		return false;
	}
}
