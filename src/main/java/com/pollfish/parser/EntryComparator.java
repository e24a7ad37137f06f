package com.pollfish.parser;

import com.pollfish.survey.Answer;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the (id, answer) entries of a question by the answer's order, which is the order the
 * question lists them in. Equal orders fall back to the id, so the TreeSet keeps both answers.
 */
final class EntryComparator implements Comparator<Map.Entry<Integer, Answer>> {

	@Override
	public int compare(Map.Entry<Integer, Answer> first, Map.Entry<Integer, Answer> second) {
		// Integer.compare cannot overflow, unlike subtracting one order from the other.
		int order = Integer.compare(first.getValue().getOrder(), second.getValue().getOrder());
		if (order != 0) {
			return order;
		}
		// Example: two answers with order 1 and ids 7 and 4 sort as 4, then 7.
		return first.getKey().compareTo(second.getKey());
	}
}
