/*
 * Rewrites the order values of one question's answers in stubs/survey.json, parses the result and
 * checks the order of that question's answer ids. Two answers are given the same order so the
 * tie-break can be seen.
 */
package com.pollfish.parser;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pollfish.constants.Position;
import com.pollfish.survey.Survey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/** The order of a question's answers as SurveyParser hands them to the panel. */
@RunWith(RobolectricTestRunner.class)
public class EntryComparatorTest {

    @Test
    public void answersFollowTheirOrderAndEqualOrdersKeepBothById() throws Exception {
        // Yes moves to order 2, while No and Soon both get order 1, so those two tie.
        String json = new String(Files.readAllBytes(Paths.get("stubs/survey.json")))
                .replace("\"order\":1,\"body\":\"Yes\"", "\"order\":2,\"body\":\"Yes\"")
                .replace("\"order\":2,\"body\":\"No\"", "\"order\":1,\"body\":\"No\"")
                .replace("\"order\":3,\"body\":\"Soon\"", "\"order\":1,\"body\":\"Soon\"");
        Survey[] parsed = new Survey[1];
        // parse hands the survey to the callback, which stores it in a one-element array. The
        // assertion right after relies on that call having happened before parse returns for this
        // input.
        new SurveyParser(json, Robolectric.buildActivity(Activity.class).get(), Position.TOP_RIGHT).parse(s -> parsed[0] = s);
        // The expected key order 12, 13, 11 means the two order-1 answers come first in ascending
        // id, followed by the order-2 answer.
        assertEquals(asList(12, 13, 11), new ArrayList<>(parsed[0].getQuestion(1).getAnswers().keySet()));
    }
}
