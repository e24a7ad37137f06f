package com.pollfish.parser;

import java.util.Comparator;

/**
 * Orders the answers of a question by id while SurveyParser collects them. Equal ids compare as
 * 0, so a repeated id replaces the earlier answer.
 */
final class KeyComparator implements Comparator<Integer> {

	KeyComparator(SurveyParser parser) {
	}

	@Override
	public int compare(Integer first, Integer second) {
		// Ids sort in ascending numeric order: 2 comes before 10.
		return first.compareTo(second);
	}
}
