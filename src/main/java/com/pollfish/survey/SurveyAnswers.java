package com.pollfish.survey;

import android.app.Activity;

import com.pollfish.sync.AnswerSender;
import com.pollfish.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The queued answers of one survey and competition, keyed by question id, as AnswerSender sends
 * them. They are rebuilt from the QUEUE preference, whose entries qId:sId:compId:answerIds:time
 * are joined with '|'.
 */
public final class SurveyAnswers {
    final String surveyId;
    final String competitionId;
    final HashMap<String, QuestionAnswer> answers = new HashMap<String, QuestionAnswer>();

    public SurveyAnswers(String surveyId, String competitionId) {
        this.surveyId = surveyId;
        this.competitionId = competitionId;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public String getCompetitionId() {
        return competitionId;
    }

    public HashMap<String, QuestionAnswer> getAnswers() {
        return answers;
    }

    /**
     * Groups the entries of a QUEUE preference string by survey and competition id, in queue
     * order. Entries with fewer than four ':' fields are skipped, as the queue writers do.
     */
    public static List<SurveyAnswers> fromQueue(String queue) {
        // LinkedHashMap keeps the groups in the order their first entry appears in the queue.
        LinkedHashMap<String, SurveyAnswers> bySurvey = new LinkedHashMap<String, SurveyAnswers>();
        for (String entry : DisplayUtils.split(queue, "|")) {
            String[] fields = DisplayUtils.split(entry, ":");
            // At least four fields are needed: question, survey, competition and answer ids. Time
            // is optional.
            if (fields.length > 3) {
                // For example, the entry "8:12:5:3,7:1000" goes under key "12:5" as question 8,
                // with answers "3,7" and time 1000.
                String key = fields[1] + ":" + fields[2];
                SurveyAnswers surveyAnswers = bySurvey.get(key);
                if (surveyAnswers == null) {
                    surveyAnswers = new SurveyAnswers(fields[1], fields[2]);
                    bySurvey.put(key, surveyAnswers);
                }
                // Long.parseLong throws NumberFormatException on a non-numeric fifth field, and
                // nothing here catches it.
                long time = fields.length > 4 ? Long.parseLong(fields[4]) : 0;
                // A later entry for the same question replaces the earlier one in the group.
                surveyAnswers.answers.put(fields[0], new QuestionAnswer(fields[0], fields[3], time));
            }
        }
        return new ArrayList<SurveyAnswers>(bySurvey.values());
    }

    /**
     * If the QUEUE preference holds answers, starts one AnswerSender per survey (the last one to
     * empty the queue shows the survey) and returns true; otherwise returns false.
     */
    public static boolean sendQueued(Activity activity, com.pollfish.overlay.Survey overlay, boolean debug) {
        String queue;
        // Read under queueLock, so the string is not read while another holder of the lock writes
        // it. Parsing happens after the lock is released.
        synchronized (com.pollfish.overlay.Survey.queueLock) {
            queue = DisplayUtils.getPreference(activity, "QUEUE");
        }
        if (queue == null || queue.trim().equals("")) {
            return false;
        }
        List<SurveyAnswers> queued = fromQueue(queue);
        // A queue holding only short entries also returns false, and no sender is started.
        if (queued.isEmpty()) {
            return false;
        }
        String apiKey = DisplayUtils.getMetaData(activity, "API_KEY");
        String deviceId = DisplayUtils.getDeviceId(activity);
        for (SurveyAnswers surveyAnswers : queued) {
            // One sender per survey and competition pair, all with the same API key and device id.
            new AnswerSender(activity, apiKey, deviceId, surveyAnswers, overlay, debug).execute();
        }
        return true;
    }
}
