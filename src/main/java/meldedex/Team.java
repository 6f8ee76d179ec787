package meldedex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A team of pilots in one competition. It is saved inside the competition's data file.
 */
public class Team implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final Competition competition;
    /** Pilots in the order they joined the team */
    private final ArrayList<Competitor> pilotList = new ArrayList<>();

    public Team(String name, Competition competition) {
        this.name = name;
        this.competition = competition;
    }

    public String getName() {
        return name;
    }

    public void addPilot(Competitor pilot) {
        if (!pilotList.contains(pilot)) {
            pilotList.add(pilot);
        }
    }

    /**
     * When the last pilot leaves, the team removes itself from its competition, so the team
     * scores table never lists an empty team.
     */
    public void removePilot(Competitor pilot) {
        if (pilotList.remove(pilot) && pilotList.isEmpty()) {
            competition.removeTeam(name);
        }
    }

    public List<Competitor> getPilotList() {
        return pilotList;
    }

    /**
     * The team score is the sum of its pilots' total scores.
     */
    public double getTeamScore() {
        double score = 0;
        for (Competitor pilot : pilotList) {
            score += pilot.calculateTotalScore();
        }
        return score;
    }
}
