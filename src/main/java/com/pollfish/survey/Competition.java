package com.pollfish.survey;

/**
 * The draw that a survey (or an award result) belongs to. Its id goes with every answer and with the
 * complete and claim requests; its award is the prize shown on the intro and end screens.
 */
public final class Competition {
    final int id;
    final String name;

    /**
     * When the draw ends, in epoch milliseconds (the panel formats it as dd/MM/yy).
     */
    final long timeEnds;

    final Award award;

    public Competition(int id, String name, long timeEnds, Award award) {
        this.id = id;
        this.name = name;
        this.timeEnds = timeEnds;
        this.award = award;
    }

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final Award getReward() {
        return award;
    }

    /**
     * Returns timeEnds unchanged, in milliseconds.
     */
    public final long getRewardDate() {
        return timeEnds;
    }
}
