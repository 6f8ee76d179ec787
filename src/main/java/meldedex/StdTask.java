package meldedex;

import java.util.Arrays;

/**
 * The standard tasks of every event type: their flight slots, time limits, texts, playlist and
 * scoring. Saved data files store a task by its constant name, so constants must never be renamed.
 *
 * Times are in seconds. F3K slots hold one flight each. F5J slots are flight time, landing
 * points, launch height and two over-time flags; F3J slots flight time, landing points and two
 * over-time flags; ALES/TD slots flight time and landing points; the speed slot the course time.
 */
public enum StdTask implements CompetitionTask, MeldeDexConstants {

    F3K_A(TASK_TYPE_F3K, "f3k_a", "A - Last flight (7 min)", "L1x5",
            "Task A: Last flight, max 5:00, 7 minute working time",
            times(300), 420, 1, false, false,
            DESCRIPTION_TASK_A_LAST_FLIGHT_7_MIN_WINDOW, WINDOW_F3K_3_MIN_PREP_7_MIN_WORKING_30_SEC_LANDING),
    F3K_A2(TASK_TYPE_F3K, "f3k_a2", "A - Last flight (10 min)", "L1x5",
            "Task A: Last flight, max 5:00, 10 minute working time",
            times(300), 600, 1, false, false,
            DESCRIPTION_TASK_A_LAST_FLIGHT_10_MIN_WINDOW, WINDOW_F3K_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING),
    F3K_B(TASK_TYPE_F3K, "f3k_b", "B - Last two flights, 4:00 max", "L2x4",
            "Task B: Next to last and last flight, max 4:00 each, 10 minute working time",
            times(240, 240), 600, 2, false, false,
            DESCRIPTION_TASK_B_LAST_TWO_4_MIN, WINDOW_F3K_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING),
    F3K_B2(TASK_TYPE_F3K, "f3k_b2", "B - Last two flights, 3:00 max", "L2x3",
            "Task B: Next to last and last flight, max 3:00 each, 7 minute working time",
            times(180, 180), 420, 2, false, false,
            DESCRIPTION_TASK_B_LAST_TWO_3_MIN, WINDOW_F3K_3_MIN_PREP_7_MIN_WORKING_30_SEC_LANDING),
    // All up flights each have their own 3 minute window, so there is no round window that the
    // sum of the flights could exceed.
    F3K_C(TASK_TYPE_F3K, "f3k_c", "C - All up, 3 flights", "AUp",
            "Task C: All up, last down, 3 flights, max 3:00 each",
            times(180, 180, 180), 0, 3, false, false,
            DESCRIPTION_TASK_C_ALL_UP_3_FLIGHTS, WINDOW_F3K_3_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING,
            WINDOW_F3K_1_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING, WINDOW_F3K_1_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING),
    F3K_C2(TASK_TYPE_F3K, "f3k_c2", "C - All up, 4 flights", "AUp4",
            "Task C: All up, last down, 4 flights, max 3:00 each",
            times(180, 180, 180, 180), 0, 4, false, false,
            DESCRIPTION_TASK_C_ALL_UP_4_FLIGHTS, WINDOW_F3K_3_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING,
            WINDOW_F3K_1_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING, WINDOW_F3K_1_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING,
            WINDOW_F3K_1_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING),
    F3K_C3(TASK_TYPE_F3K, "f3k_c3", "C - All up, 5 flights", "AUp5",
            "Task C: All up, last down, 5 flights, max 3:00 each",
            times(180, 180, 180, 180, 180), 0, 5, false, false,
            DESCRIPTION_TASK_C_ALL_UP_5_FLIGHTS, WINDOW_F3K_3_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING,
            WINDOW_F3K_1_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING, WINDOW_F3K_1_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING,
            WINDOW_F3K_1_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING, WINDOW_F3K_1_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING),
    F3K_D(TASK_TYPE_F3K, "f3k_d", "D - Two flights, 5:00 max", "2x5.0",
            "Task D: Two flights only, max 5:00 each, 10 minute working time",
            times(300, 300), 600, 2, false, false,
            DESCRIPTION_TASK_D_TWO_FLIGHTS_ONLY, WINDOW_F3K_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING),
    // Poker flights are entered as the credited target times, so they have no cut of their own.
    F3K_E(TASK_TYPE_F3K, "f3k_e", "E - Poker (10 min)", "Poker",
            "Task E: Poker, up to 5 target times, 10 minute working time",
            times(0, 0, 0, 0, 0), 600, 5, false, false,
            DESCRIPTION_TASK_E_POKER, WINDOW_F3K_3_MIN_PREP_10_MIN_POKER_30_SEC_LANDING),
    F3K_E2(TASK_TYPE_F3K, null, "E - Poker (15 min)", "Pkr15",
            "Task E: Poker, up to 3 target times, 15 minute working time",
            times(0, 0, 0), 900, 3, false, false,
            DESCRIPTION_TASK_E_POKER, WINDOW_F3K_3_MIN_PREP_15_MIN_POKER_30_SEC_LANDING),
    F3K_F(TASK_TYPE_F3K, "f3k_f", "F - 3 out of 6", "3of6",
            "Task F: Best 3 out of 6 flights, max 3:00 each, 10 minute working time",
            times(180, 180, 180, 180, 180, 180), 600, 3, false, false,
            DESCRIPTION_TASK_F_3_OF_6, WINDOW_F3K_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING),
    F3K_G(TASK_TYPE_F3K, "f3k_g", "G - Five best flights, 2:00 max", "5x2",
            "Task G: Five best flights, max 2:00 each, 10 minute working time",
            times(120, 120, 120, 120, 120), 600, 5, false, false,
            DESCRIPTION_TASK_G_5X2, WINDOW_F3K_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING),
    // The flights are credited by length, not by order: the longest up to 4:00, the next up to
    // 3:00, 2:00 and 1:00 (see ONE_TWO_THREE_FOUR).
    F3K_H(TASK_TYPE_F3K, "f3k_h", "H - One, two, three, four minutes", "1234",
            "Task H: Flights of 1, 2, 3 and 4 minutes, any order, 10 minute working time",
            times(240, 240, 240, 240), 600, 4, false, false,
            DESCRIPTION_TASK_H_1_2_3_4, WINDOW_F3K_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING),
    F3K_I(TASK_TYPE_F3K, "f3k_i", "I - Three best flights, 3:20 max", "3200",
            "Task I: Three best flights, max 3:20 each, 10 minute working time",
            times(200, 200, 200), 600, 3, false, false,
            DESCRIPTION_TASK_I_3X200, WINDOW_F3K_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING),
    F3K_J(TASK_TYPE_F3K, "f3k_j", "J - Last three flights, 3:00 max", "L3x3",
            "Task J: Last three flights, max 3:00 each, 10 minute working time",
            times(180, 180, 180), 600, 3, false, false,
            DESCRIPTION_TASK_J_LAST_THREE_3_MIN, WINDOW_F3K_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING),
    F3K_K(TASK_TYPE_F3K, "f3k_k", "K - Big ladder", "BLddr",
            "Task K: Big ladder, 1:00 to 3:00 in steps of 0:30, 10 minute working time",
            times(60, 90, 120, 150, 180), 600, 5, false, false,
            DESCRIPTION_TASK_K_BIG_LADDER, WINDOW_F3K_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING),
    F3K_L(TASK_TYPE_F3K, "f3k_l", "L - One flight, 9:59 max", "1x599",
            "Task L: One flight only, max 9:59, 10 minute working time",
            times(599), 600, 1, false, false,
            DESCRIPTION_TASK_L_ONE_FLIGHT_ONLY, WINDOW_F3K_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING),
    F3K_M(TASK_TYPE_F3K, "f3k_m", "M - Huge ladder", "HLddr",
            "Task M: Huge ladder, 3:00, 5:00 and 7:00, 15 minute working time",
            times(180, 300, 420), 900, 3, false, false,
            DESCRIPTION_TASK_M_HUGE_LADDER, WINDOW_F3K_3_MIN_PREP_15_MIN_WORKING_30_SEC_LANDING),
    F3K_N(TASK_TYPE_F3K, "f3k_n", "N - Best flight, 9:59 max", "Best",
            "Task N: Best flight, max 9:59, 10 minute working time",
            times(599), 600, 1, false, false,
            DESCRIPTION_TASK_N_BEST_FLIGHT, WINDOW_F3K_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING),
    F3K_DEUCE_1(TASK_TYPE_F3K, null, "Deuce (7 min)", "Deuce",
            "Deuce: Two flights, twice the shorter flight counts, 7 minute working time",
            times(0, 0), 420, 2, false, true,
            DESCRIPTION_TASK_DEUCE_7_MIN_WINDOW, WINDOW_F3K_3_MIN_PREP_7_MIN_WORKING_30_SEC_LANDING),
    F3K_DEUCE_2(TASK_TYPE_F3K, null, "Deuce (10 min)", "Deuce",
            "Deuce: Two flights, twice the shorter flight counts, 10 minute working time",
            times(0, 0), 600, 2, false, true,
            DESCRIPTION_TASK_DEUCE_10_MIN_WINDOW, WINDOW_F3K_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING),
    // Each ladder step is made or missed, so its min equals its max and the table shows it as a
    // check box.
    F3K_LADDER(TASK_TYPE_F3K, null, "Ladder", "Laddr",
            "Ladder: 0:30 to 2:00 in steps of 0:15, 10 minute working time",
            times(30, 45, 60, 75, 90, 105, 120), 600, 7, true, false,
            DESCRIPTION_TASK_LADDER, WINDOW_F3K_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING),
    F3K_TWO_FLIGHTS(TASK_TYPE_F3K, null, "Two flights, 3:30 max", "2x3.5",
            "Two flights only, max 3:30 each, 7 minute working time",
            times(210, 210), 420, 2, false, false,
            DESCRIPTION_TASK_TWO_FLIGHTS_ONLY_7_MIN_WINDOW, WINDOW_F3K_3_MIN_PREP_7_MIN_WORKING_30_SEC_LANDING),
    F3K_1x10(TASK_TYPE_F3K, null, "Ten flights, 1:00 max", "10x1",
            "Ten flights, max 1:00 each, 10 minute working time",
            times(60, 60, 60, 60, 60, 60, 60, 60, 60, 60), 600, 10, false, false,
            DESCRIPTION_TASK_10x1min, WINDOW_F3K_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING),
    F3B_SPEED(TASK_TYPE_SPEED, null, "F3B Speed", "F3B",
            "F3B speed: the fastest time scores best",
            times(0), 240, 1, false, false),
    ALES_TD_6(TASK_TYPE_ALES_TD, "ales_6", "ALES/TD 6 min", "6:00",
            "Duration: 6 minute target, a point off a second over, plus landing",
            times(360, 100), 360, 1, false, false, WINDOW_ALES_3_MIN_PREP_AND_10_SEC_LAUNCH),
    ALES_TD_8(TASK_TYPE_ALES_TD, "ales_8", "ALES/TD 8 min", "8:00",
            "Duration: 8 minute target, a point off a second over, plus landing",
            times(480, 100), 480, 1, false, false, WINDOW_ALES_3_MIN_PREP_AND_10_SEC_LAUNCH),
    ALES_TD_10(TASK_TYPE_ALES_TD, "ales_10", "ALES/TD 10 min", "10:00",
            "Duration: 10 minute target, a point off a second over, plus landing",
            times(600, 100), 600, 1, false, false, WINDOW_ALES_3_MIN_PREP_AND_10_SEC_LAUNCH),
    ALES_TD_15(TASK_TYPE_ALES_TD, "ales_15", "ALES/TD 15 min", "15:00",
            "Duration: 15 minute target, a point off a second over, plus landing",
            times(900, 100), 900, 1, false, false, WINDOW_ALES_3_MIN_PREP_AND_10_SEC_LAUNCH),
    // Launch height has no cut; each over-time flag is a check box (min = max = 1).
    F5J_10(TASK_TYPE_F5J, "f5j_10", "F5J 10 min", "10:00",
            "F5J: 10 minute working time, less the launch height penalty",
            times(600, 50, 0, 1, 1), 600, 1, false, false, WINDOW_FxJ_3_MIN_PREP_10_MIN_WORKING_1_MIN_LANDING),
    F5J_15(TASK_TYPE_F5J, "f5j_15", "F5J 15 min", "15:00",
            "F5J: 15 minute working time, less the launch height penalty",
            times(900, 50, 0, 1, 1), 900, 1, false, false, WINDOW_FxJ_3_MIN_PREP_15_MIN_WORKING_1_MIN_LANDING),
    F3J_10(TASK_TYPE_F3J, "f3j_10", "F3J 10 min", "10:00",
            "F3J: 10 minute working time, plus landing points",
            times(600, 100, 1, 1), 600, 1, false, false, WINDOW_FxJ_3_MIN_PREP_10_MIN_WORKING_1_MIN_LANDING),
    F3J_15(TASK_TYPE_F3J, "f3j_15", "F3J 15 min", "15:00",
            "F3J: 15 minute working time, plus landing points",
            times(900, 100, 1, 1), 900, 1, false, false, WINDOW_FxJ_3_MIN_PREP_15_MIN_WORKING_1_MIN_LANDING);

    /** Task H credits its flights by length: the longest up to 4:00, then 3:00, 2:00 and 1:00 */
    private static final int[] ONE_TWO_THREE_FOUR = {240, 180, 120, 60};

    private final int taskType;
    private String codedName;
    private final String name;
    private final String shortName;
    private final String description;
    private final int[] maxTimes;
    private final int windowTime;
    /** F3K: how many of the longest flights count */
    private final int countedFlights;
    private final boolean isLadderTask;
    private final boolean isShortestFlightTask;
    private final String[] playlist;

    private StdTask(int taskType, String codedName, String name, String shortName, String description,
            int[] maxTimes, int windowTime, int countedFlights, boolean isLadderTask, boolean isShortestFlightTask,
            String... playlist) {
        this.taskType = taskType;
        this.codedName = codedName;
        this.name = name;
        this.shortName = shortName;
        this.description = description;
        this.maxTimes = maxTimes;
        this.windowTime = windowTime;
        this.countedFlights = countedFlights;
        this.isLadderTask = isLadderTask;
        this.isShortestFlightTask = isShortestFlightTask;
        this.playlist = playlist;
    }

    private static int[] times(int... times) {
        return times;
    }

    @Override
    public boolean isSpeedTask() {
        return taskType == TASK_TYPE_SPEED;
    }

    @Override
    public boolean isLadderTask() {
        return isLadderTask;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getShortName() {
        return shortName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getNumFlights() {
        return maxTimes.length;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The cut of one slot, 0 when it has none or lies past the last flight.
     */
    @Override
    public int getMaxTimeCut(int flightIndex) {
        return (flightIndex < maxTimes.length) ? maxTimes[flightIndex] : 0;
    }

    /**
     * Ladder steps and flag slots must be reached in full, so their min equals their max; every
     * other slot has no min.
     */
    @Override
    public int getMinTimeCut(int flightIndex) {
        int maxTime = getMaxTimeCut(flightIndex);
        return (isLadderTask || maxTime == 1) ? maxTime : 0;
    }

    @Override
    public int getWindowTime() {
        return windowTime;
    }

    /**
     * One cell label per slot for the score cards: the column title, or for F3K the flight
     * number with its max time.
     */
    @Override
    public String[] getScoreCardTextTips() {
        String[] titles = getFlightTimesColumnTitles();
        String[] tips = new String[maxTimes.length];
        for (int i = 0; i < tips.length; i++) {
            if (titles != null) {
                tips[i] = titles[i].replace('\n', ' ');
            } else if (maxTimes[i] > 0) {
                tips[i] = String.format("%d) max %d:%02d", i + 1, maxTimes[i] / 60, maxTimes[i] % 60);
            } else {
                tips[i] = String.format("%d)", i + 1);
            }
        }
        return tips;
    }

    @Override
    public String[] getPlaylist() {
        return playlist;
    }

    /**
     * F3K columns are titled from their time cuts by the round scores table, so F3K tasks have
     * no titles of their own.
     */
    @Override
    public String[] getFlightTimesColumnTitles() {
        switch (taskType) {
        case TASK_TYPE_F5J:
            return new String[] {"Flight\nTime", "Landing\nPoints", "Launch\nHeight", "Over\nTime", "Over\n1 min"};
        case TASK_TYPE_F3J:
            return new String[] {"Flight\nTime", "Landing\nPoints", "Over\nTime", "Over\n1 min"};
        case TASK_TYPE_ALES_TD:
            return new String[] {"Flight\nTime", "Landing\nPoints"};
        case TASK_TYPE_SPEED:
            return new String[] {"Time\n(sec)"};
        default:
            return null;
        }
    }

    @Override
    public boolean hasLandingScore() {
        return taskType == TASK_TYPE_F5J || taskType == TASK_TYPE_F3J || taskType == TASK_TYPE_ALES_TD;
    }

    @Override
    public boolean isLandingScoredSeparately() {
        return taskType == TASK_TYPE_ALES_TD;
    }

    @Override
    public boolean isShortestFlightTask() {
        return isShortestFlightTask;
    }

    @Override
    public boolean isF5Jtask() {
        return taskType == TASK_TYPE_F5J;
    }

    @Override
    public boolean isF3Jtask() {
        return taskType == TASK_TYPE_F3J;
    }

    @Override
    public boolean isF3Ktask() {
        return taskType == TASK_TYPE_F3K;
    }

    @Override
    public boolean isAlesTdTask() {
        return taskType == TASK_TYPE_ALES_TD;
    }

    @Override
    public String getCodedName() {
        return codedName;
    }

    @Override
    public void setCodedName(String codedName) {
        this.codedName = codedName;
    }

    /**
     * Stores the round's raw result, before normalising, penalties and discards, which the
     * competitor applies. The slots are already cut by RoundScore.setTime; -1 marks a slot with no
     * time, and a total of -1 a round where nothing counts.
     */
    @Override
    public void calculateTaskResults(RoundScore roundScore) {
        double time = roundScore.getTime(0);
        double launchPenalty = -1;
        int landingScore = 0;
        double total;
        switch (taskType) {
        case TASK_TYPE_F5J:
        case TASK_TYPE_F3J: {
            int flag = isF5Jtask() ? 3 : 2;
            double landing = Math.max(roundScore.getTime(1), 0);
            if (isF5Jtask()) {
                // 0.5 point a metre up to 200 m, 3 points a metre above
                double height = Math.max(roundScore.getTime(2), 0);
                launchPenalty = 0.5 * Math.min(height, 200) + 3 * Math.max(height - 200, 0);
            }
            // Landing after the working time loses the landing points, and more than a minute
            // after it the flight as well.
            if (roundScore.getTime(flag) > 0) {
                landing = 0;
            }
            if (roundScore.getTime(flag + 1) > 0) {
                time = 0;
                landing = 0;
            }
            total = time + landing - Math.max(launchPenalty, 0);
            break;
        }
        case TASK_TYPE_ALES_TD: {
            // Full points up to the target, then a point off for every second over it
            int target = maxTimes[0];
            total = (time <= target) ? time : Math.max(0, 2 * target - time);
            landingScore = (int) Math.max(roundScore.getTime(1), 0);
            break;
        }
        case TASK_TYPE_SPEED:
            total = (time > 0) ? time : -1;
            break;
        default:
            total = f3kTotal(roundScore.getFlightTimeVals());
        }
        if (time < 0 && !isF3Ktask()) {
            total = -1;
            launchPenalty = -1;
            landingScore = 0;
        }
        roundScore.setTotalTaskTime(total);
        roundScore.setLaunchPenalty(launchPenalty);
        roundScore.setLandingScore(landingScore);
    }

    /**
     * The F3K result from the task's flights, -1 when no flight has a time.
     */
    private double f3kTotal(double[] slots) {
        double[] flights = new double[maxTimes.length];
        boolean flown = false;
        for (int i = 0; i < flights.length; i++) {
            flown = flown || slots[i] >= 0;
            flights[i] = Math.max(slots[i], 0);
        }
        if (!flown) {
            return -1;
        }
        if (isShortestFlightTask) {
            return 2 * Math.min(flights[0], flights[1]);
        }
        // Longest flights first
        Arrays.sort(flights);
        double total = 0;
        for (int i = 0; i < countedFlights; i++) {
            double flight = flights[flights.length - 1 - i];
            total += (this == F3K_H) ? Math.min(flight, ONE_TWO_THREE_FOUR[i]) : flight;
        }
        return total;
    }
}
