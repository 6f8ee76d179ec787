package meldedex;

import static meldedex.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

import org.junit.Test;

/**
 * The standard tasks: default rounds, the tasks offered, and round results worked out by hand
 * from the times entered.
 */
public class StdTaskTest {

    /** A contest of the type whose first round has the task, with a pilot for each slot list */
    private static Competition round(int type, CompetitionTask task, double[]... pilotSlots) {
        String[] names = {"Ann Smith", "Bob Jones", "Cid New"};
        Competition competition = newContest(type, java.util.Arrays.copyOf(names, pilotSlots.length));
        run(() -> {
            competition.setRoundTask(0, task);
            for (int p = 0; p < pilotSlots.length; p++) {
                for (int i = 0; i < pilotSlots[p].length; i++) {
                    competition.getCompetitor(p).setTaskTime(0, i, pilotSlots[p][i]);
                }
            }
        });
        return competition;
    }

    private static double result(Competition competition, int pilot) {
        return competition.getCompetitor(pilot).getTaskTotalTime(0);
    }

    private static double score(Competition competition, int pilot) {
        return call(() -> competition.getCompetitor(pilot).getScore(0));
    }

    @Test
    public void newContestsHaveTheirRoundsAndTasks() {
        Object[][] expected = {
            {1, 14, StdTask.F3K_A, 24},
            {2, 5, StdTask.ALES_TD_10, 4},
            {3, 5, StdTask.ALES_TD_10, 4},
            {4, 5, StdTask.F5J_10, 2},
            {5, 5, StdTask.F3J_10, 2},
        };
        for (Object[] event : expected) {
            Competition competition = newContest((Integer) event[0]);
            assertEquals(event[1], competition.getNumberOfRounds());
            assertEquals(event[2], competition.getRoundTask(0));
            JComboBox<?> offered = (JComboBox<?>) ((DefaultCellEditor) editor().getTasksPane().getTable()
                    .getColumnModel().getColumn(1).getCellEditor()).getComponent();
            assertEquals(event[3], offered.getItemCount());
        }
        assertEquals(StdTask.F3K_N, newContest(1).getRoundTask(13));
    }

    @Test
    public void f3kFlightsAreCutAndSummed() {
        // Task B: both flights count, each cut at 4:00; the group's best scores 1000
        Competition b = round(1, StdTask.F3K_B, new double[] {250, 200}, new double[] {220, 100});
        assertEquals(440, result(b, 0), 0);
        assertEquals(320, result(b, 1), 0);
        assertEquals(1000, score(b, 0), 0);
        assertEquals(727.3, score(b, 1), 0);
        // Task K: each step of the ladder is cut at its own time; Poker has no cut
        assertEquals(150, result(round(1, StdTask.F3K_K, new double[] {70, 100}), 0), 0);
        assertEquals(500, result(round(1, StdTask.F3K_E, new double[] {300, 200}), 0), 0);
        // A later flight alone counts; no flight at all gives no result and no score
        Competition j = round(1, StdTask.F3K_J, new double[] {-1, -1, 150}, new double[] {});
        assertEquals(150, result(j, 0), 0);
        assertEquals(-1, result(j, 1), 0);
        assertEquals(-1, score(j, 1), 0);
    }

    @Test
    public void f3kBestFlightsRules() {
        // Task F: the best 3 of 6
        assertEquals(510, result(round(1, StdTask.F3K_F, new double[] {180, 100, 50, 170, 20, 160}), 0), 0);
        // Task H: the longest flight counts up to 4:00, the next up to 3:00, 2:00 and 1:00
        assertEquals(580, result(round(1, StdTask.F3K_H, new double[] {90, 250, 100, 200}), 0), 0);
        // Deuce: twice the shorter flight, while the window sees both flights
        Competition deuce = round(1, StdTask.F3K_DEUCE_2, new double[] {150.5, 100.2});
        assertEquals(200.4, result(deuce, 0), 1e-9);
        assertEquals(250.7, deuce.getCompetitor(0).getAllFlightsTotalTime(0), 1e-9);
    }

    @Test
    public void f3kLadderStepsAreMadeOrMissed() {
        // Checking the third step credits the two before it at their times
        Competition ladder = round(1, StdTask.F3K_LADDER, new double[] {-1, -1, 1});
        assertEquals(30 + 45 + 60, result(ladder, 0), 0);
        run(() -> ladder.getCompetitor(0).setTaskTime(0, 1, -1));
        assertEquals(30, result(ladder, 0), 0);
    }

    @Test
    public void f5jPointsLessLaunchPenalty() {
        // 540 s + 45 landing - 150 m x 0.5; 600 s + 50 landing - (200 x 0.5 + 10 x 3)
        Competition f5j = round(4, StdTask.F5J_10, new double[] {540, 45, 150}, new double[] {600, 50, 210});
        assertEquals(510, result(f5j, 0), 0);
        assertEquals(75, f5j.getCompetitor(0).getTaskLaunchPenalty(0), 0);
        assertEquals(520, result(f5j, 1), 0);
        assertEquals(980.8, score(f5j, 0), 0);
        // Over time loses the landing, more than a minute over the flight as well
        run(() -> f5j.getCompetitor(0).setTaskTime(0, 3, 1));
        assertEquals(465, result(f5j, 0), 0);
        run(() -> f5j.getCompetitor(0).setTaskTime(0, 4, 1));
        assertEquals(-75, result(f5j, 0), 0);
        assertEquals(-1, score(f5j, 0), 0);
    }

    @Test
    public void f3jPointsAndOverTime() {
        Competition f3j = round(5, StdTask.F3J_10, new double[] {590, 80}, new double[] {590, 80, 1}, new double[] {590, 80, -1, 1});
        assertEquals(670, result(f3j, 0), 0);
        assertEquals(590, result(f3j, 1), 0);
        assertEquals(0, result(f3j, 2), 0);
    }

    @Test
    public void alesTargetAndSeparateLanding() {
        // Not cut at the target: a point off for each second over; landing added after scaling
        Competition ales = round(2, StdTask.ALES_TD_10, new double[] {580, 30}, new double[] {630, 50});
        assertEquals(580, result(ales, 0), 0);
        assertEquals(570, result(ales, 1), 0);
        assertEquals(1030, score(ales, 0), 0);
        assertEquals(982.8 + 50, score(ales, 1), 1e-9);
    }

    @Test
    public void speedFastestScoresBest() {
        Competition speed = round(6, StdTask.F3B_SPEED, new double[] {20.5}, new double[] {25.625});
        assertEquals(20.5, result(speed, 0), 0);
        assertEquals(1000, score(speed, 0), 0);
        assertEquals(800, score(speed, 1), 0);
    }

    @Test
    public void totalDropsTheWorstRoundOfSix() {
        Competition competition = newContest(1, "Ann Smith", "Bob Jones");
        run(() -> {
            competition.setNumberOfRounds(6);
            for (int r = 0; r < 6; r++) {
                competition.setRoundTask(r, StdTask.F3K_L);
                competition.getCompetitor(0).setTaskTime(r, 0, r < 5 ? 300 : 100);
                competition.getCompetitor(1).setTaskTime(r, 0, 150);
            }
        });
        assertEquals(5000, call(() -> competition.getCompetitor(0).calculateTotalScore()), 0);
        assertEquals(3000, call(() -> competition.getCompetitor(1).calculateTotalScore()), 0);
        assertArrayEquals(new Object[] {true, false}, new Object[] {
                competition.getCompetitor(0).isDiscardRound(5), competition.getCompetitor(1).isDiscardRound(5)});
    }
}
