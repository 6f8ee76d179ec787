package meldedex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Represents an F3K competitor.
 *
 */
public class Competitor implements Serializable, Comparable<Competitor>
{
	/** Used in case I need to add/remove data members from the schema
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These strings are the keys matched by getProperty and setProperty. FULL_NAME, DIVISION and
	 * TOTAL_SCORE can only be read through setProperty's keys, not set.
	 */
	public final static String FIRST_NAME = "First Name";
	public final static String LAST_NAME = "Last Name";
	public final static String FULL_NAME = "Name";
	public final static String CLASS = "Class";
	public final static String COUNTRY = "State";
	public final static String CLUB = "Club";
	public final static String INFO = "Info";
	public final static String PENALTY = "Penalty";
	public final static String FREQ1 = "Freq 1";
	public final static String FREQ2 = "Freq 2";
	public final static String FREQ3 = "Freq 3";
	public final static String MODELS = "Glider Models";
	public final static String EMAIL = "E-mail";
	public final static String TEAM = "Team";
	public final static String FAI_AMA_NUM = "FAI/AMA Num";
	public final static String DIVISION = "Division";
	public final static String TOTAL_SCORE = "Total Score";
	public final static String TAG = "Tag";
	
	private Competition competition;
	private String firstName;
	private String lastName;
	private String name;
	private String competitorClass;
	private String country;
	private String club;
	private String info;
	private int penalty;
	private String freq1;
	private String freq2;
	private String freq3;
	private String models;
	private String email;
	private String team;
	private String faiAmaNum;
	private int division;
	private String tag;
	
	// Roundindex --> RoundScore
	private ArrayList<RoundScore> scores;
	
	// Roundindex --> RoundScore
	private HashMap<Integer,RoundScore> reflightScoresMap;
	
	// Calculated data
	private transient double totalScore = -1;
	/**
	 * Rebuilt by calculateTotalScore and not serialized.
	 */
	private transient ArrayList<Integer> droppedRoundIndices;
	private transient double roundTaskScores[];
	private transient double roundReflightScores[];
	private transient double roundFinalScores[];
	private transient ArrayList<Double> droppedRoundScores;
	
	private Team theTeam;
	private int f3xvaultID = -1;
	
	/** Constructor
	 * 
	 * @param competition The parent competition
	 * @param firstName the first name of the new competitor
	 * @param lastName the last name of the new competitor
	 */
	public Competitor(Competition competition, String firstName, String lastName)
	{
		// Both names must be non-null, because they are trimmed here.
		this.firstName = firstName.trim();
		this.lastName = lastName.trim();
		this.competition = competition;
		this.competitorClass = "";
		this.country = "";
		this.club = "";
		this.info="";
		this.freq1=this.freq2=this.freq3=this.models=this.email="";
		this.team="";
		this.faiAmaNum="";
		this.tag="";
		// scores must exist before setNumberOfRounds fills it with one RoundScore per round of the
		// competition.
		this.scores = new ArrayList<RoundScore>();
		
		int numRounds = competition.getNumberOfRounds();
		setNumberOfRounds(numRounds);
	}
	
	/** Get the competition the competitor is in
	 * 
	 * @return The competition
	 */
	public Competition getCompetition() { return competition; }
	
	public void setCompetition(Competition competition)
	{
		this.competition = competition;
	}
	
	/**
	 * Identity is the displayed full name, which also depends on the competition's name format.
	 * indexOf lookups for start number and flyoff matching rely on this.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof Competitor)
		{
			Competitor other = (Competitor) obj;
			return other.getFullName().equals(getFullName());
		}
		else
			return false;
	}
	
	/** Sets the number of rounds for this competitor
	 * 
	 * @param numRounds
	 */
	public void setNumberOfRounds(int numRounds)
	{
		// Shrinking drops the last rounds. Growing appends RoundScores whose index matches their
		// position.
		while (scores.size() > numRounds)
			scores.remove(numRounds);
		
		for (int i = scores.size(); i < numRounds; i++)
		{
			scores.add(new RoundScore(competition,i));
		}
	}
	
	
	/** Get a competitor property
	 * 
	 * @param propName The property name
	 * See the constants in this class for the name of the property
	 * @return the property value
	 */
	public String getProperty(String propName)
	{
		String val = null;
		if (propName.equals(FIRST_NAME))
			val = (firstName != null) ? firstName : "";
		// Falls back to the name field when lastName is null.
		if (propName.equals(LAST_NAME))
			val = (lastName != null) ? lastName : (name != null) ?name : "";
		if (propName.equals(FULL_NAME))
			val = getFullName();
		if (propName.equals(CLASS))
			val = competitorClass;
		if (propName.equals(COUNTRY))
			val = country;
		if (propName.equals(CLUB))
			val = club;
		if (propName.equals(INFO))
			val = info;
		if (propName.equals(PENALTY))
			val = new Integer(penalty).toString();
		if (propName.equals(FREQ1))
			val = freq1;
		if (propName.equals(FREQ2))
			val = freq2;
		if (propName.equals(FREQ3))
			val = freq3;
		if (propName.equals(MODELS))
			val = models;
		if (propName.equals(EMAIL))
			val = email;
		if (propName.equals(TEAM))
			val = getTeamName();
		if (propName.equals(FAI_AMA_NUM))
			val = faiAmaNum;
		if (propName.equals(DIVISION))
			val = new Integer(division).toString();
		if (propName.equals(TOTAL_SCORE))
			val = new Double(calculateTotalScore()).toString();
		if (propName.equals(TAG))
			val = tag;
		
		// An unknown property name yields "".
		return (val != null) ? val : "";
	}
	
	/** Set a competitor property
	 * 
	 * @param propName The property name
	 * @param propVal The new value for the property
	 */
	public void setProperty(String propName, String propVal)
	{
		if (propVal == null)
			propVal = "";
		propVal = propVal.trim();
		
		// The flyoff copy is found by equals, which compares full names. It must be updated before
		// this object's name changes below, or a name edit would no longer match.
		if (competition.getFlyoffCompetition() != null)
		{
			int index = competition.getFlyoffCompetition().getCompetitorList().indexOf(this);
			if (index != -1)
				competition.getFlyoffCompetition().getCompetitorList().get(index).setProperty(propName, propVal);
		}
			
		if (propName.equals(LAST_NAME))
		{
			lastName = propVal;
			competition.setResultsDirty();
		}

		if (propName.equals(FIRST_NAME))
		{
			firstName = propVal;
			competition.setResultsDirty();
		}

		if (propName.equals(CLASS))
			competitorClass = propVal;
		if (propName.equals(COUNTRY))
			country = propVal;
		if (propName.equals(CLUB))
			club = propVal;
		if (propName.equals(INFO))
			info = propVal;
		// A non-numeric or empty value throws NumberFormatException and leaves the penalty
		// unchanged.
		if (propName.equals(PENALTY))
		{
			penalty = Integer.parseInt(propVal);
			competition.setResultsDirty();
		}
		if (propName.equals(FREQ1))
			freq1 = propVal;
		if (propName.equals(FREQ2))
			freq2 = propVal;
		if (propName.equals(FREQ3))
			freq3 = propVal;
		if (propName.equals(MODELS))
			models = propVal;
		if (propName.equals(EMAIL))
			email = propVal;
		if (propName.equals(TEAM))
			setTeamName(propVal);
		if (propName.equals(FAI_AMA_NUM))
			faiAmaNum = propVal;
		if (propName.equals(TAG))
			tag = propVal;
	}
	
	/** Get the full name of this competitor
	 * 
	 * @return
	 */
	public String getFullName()
	{
		// When both names are present, they are joined in the competition's chosen order.
		// Otherwise the non-empty one is used, then the plain name field, then "".
		if (firstName != null && firstName.length() > 0 &&
				lastName != null && lastName.length() > 0)
			if (competition.isUseLastCommaFirstNameFormat())
			{
				return lastName + ", " + firstName;
			}
			else
			{
				return firstName + " " + lastName;
			}
		else if (firstName != null && firstName.length() > 0)
		{
			return firstName;
		}
		else if (lastName != null && lastName.length() > 0)
		{
			return lastName;
		}
		else if (name != null)
			return name;
		else
			return "";
	}

	/** Get the frequency for the pilot
	 * 
	 * @return the frequency
	 */
	public String getFrequency()
	{
		return freq1;
	}

	/** Gets the country for the competitor
	 * 
	 * @return A string with the country
	 */
	public String getCountry()
	{
		return country;
	}

	/** Get the class
	 * 
	 * @return The class
	 */
	public String getCompetitorClass()
	{
		return competitorClass;
	}

	/** Get the club name
	 * 
	 * @return the club name
	 */
	public String getClub()
	{
		return club;
	}

	/** Get the info field
	 * 
	 * @return the info field
	 */
	public String getInfo()
	{
		return info;
	}

	public String getFaiAmaNumber()
	{
		if (faiAmaNum == null)
			return "";
		return faiAmaNum;
	}
	
	/** Gets the user defined tag for this pilot. 
	 * This is used for grouping pilots in results sheets.
	 * Sometimes it is necessary to display pilot results
	 * separately within certain division. Using pilot
	 * tags allows for this to be done.
	 * @return the tag or an empty string if not set.
	 */
	public String getTag()
	{
		if (tag == null)
			tag = "";
		return tag;
	}

	/** Gets the (total) number of penalty points
	 * that have been awarded to this competitor.
	 * @return The number of penalty points
	 */
	public int getPenalty()
	{
		// Use old fashioned penalty mode if set
		if (penalty != 0)
			return penalty;
		
		// Reached only when the flat penalty is 0. A non-zero flat penalty hides all per-round and
		// re-flight penalties.
		int total=0;
		for (RoundScore score : scores)
		{
			total += score.getPenalty();
		}
		
		for (RoundScore score : reflightScoresMap().values())
			total += score.getPenalty();
		
		return total;
	}

	/** Gets the division
	 * @return The division
	 */
	public int getDivision()
	{
		return division;
	}
	
	/** Sets the division
	 * @param div The new division
	 */
	public void setDivision(int div)
	{
		division = div;
	}
	
	/** Gets a comma separated string with the round numbers
	 * where this pilot received penalty points.
	 * @return a string with the rounds that have penalty points
	 */
	public String getPenaltyRounds()
	{
		StringBuffer result = new StringBuffer();
		
		// Rounds are reported 1-based. For example, penalties in rounds at index 1 and 4 give
		// "2,5".
		for (int i=0; i<scores.size(); i++)
		{
			if (scores.get(i).getPenalty() > 0 ||
					(reflightScoresMap().containsKey(i) && reflightScoresMap().get(i).getPenalty() > 0))
			{
				if (result.length() > 0)
					result.append(',');
				result.append(i+1); 
			}
		}
		
		return result.toString();
	}
	
	/** Gets the number of penalty points assigned in a round
	 * @param roundIndex the round index
	 * @return The number of penalties
	 */
	public int getPenalty(int roundIndex)
	{
		return scores.get(roundIndex).getPenalty();
	}
	
	/** Get the penalties for a re-flight for a round
	 * @param roundIndex
	 * @return
	 */
	public int getReflightPenalty(int roundIndex)
	{
		if (reflightScoresMap().containsKey(roundIndex))
			return reflightScoresMap().get(roundIndex).getPenalty();
		else
			return 0;
	}

	/** Allows setting the number of penalty points assigned
	 * @param roundIndex round to set
	 * @param penalty The number of penalty points to assign
	 */
	public void setPenalty(int roundIndex, int penalty)
	{
		scores.get(roundIndex).setPenalty(penalty);
		competition.setResultsDirty();
	}
	
	/** Assigns the number of penalty points for a re-flight
	 * @param roundIndex
	 * @param penalty Penalty points
	 */
	public void setReflightPenalty(int roundIndex, int penalty)
	{
		// Creating the entry also puts the pilot into the re-flight group for this round.
		if (!reflightScoresMap().containsKey(roundIndex))
		{
			reflightScoresMap().put(roundIndex, new RoundScore(competition,roundIndex));
		}

		reflightScoresMap().get(roundIndex).setPenalty(penalty);
		competition.setResultsDirty();
	}

	/** Set the group number
	 * 
	 * @param roundIndex the round number
	 * @param groupNum the group number
	 */
	public void setGroupNum(int roundIndex, int groupNum)
	{
		scores.get(roundIndex).setGroupNum(groupNum);
		competition.setResultsDirty();
	}

	
	/** Get the group number
	 * 
	 * @param roundIndex the round number
	 * @return the group number
	 */
	public int getGroupNum(int roundIndex)
	{
		return scores.get(roundIndex).getGroupNum();
	}
	
	/** Sets the time for a competitor for a specified round and flight
	 * 
	 * @param roundIndex
	 * @param flightIndex
	 * @param newTime
	 */
	public void setTaskTime(int roundIndex, int flightIndex, double newTime)
	{
		scores.get(roundIndex).setTime(flightIndex, newTime);
		
		competition.setChangesMade(true);
		competition.setResultsDirty();
	}
	
	/** Sets the flight time for a re-flight
	 * @param roundIndex
	 * @param flightIndex
	 * @param newTime
	 */
	public void setReflightTime(int roundIndex, int flightIndex,
			double newTime)
	{
		// Setting a time also puts the pilot into the re-flight group for this round.
		if (!reflightScoresMap().containsKey(roundIndex))
		{
			reflightScoresMap().put(roundIndex, new RoundScore(competition,roundIndex));
		}
		
		reflightScoresMap().get(roundIndex).setTime(flightIndex,newTime);
		competition.setResultsDirty();
	}

	/** Gets the flight time for a flight
	 * @param roundIndex
	 * @param flightIndex
	 * @return The flight time
	 */
	public double getTaskTime(int roundIndex, int flightIndex)
	{
		return scores.get(roundIndex).getTime(flightIndex);
	}
	
	/** Gets the re-flight time
	 * @param roundIndex
	 * @param flightIndex
	 * @return Time in seconds
	 */
	public double getReflightTime(int roundIndex, int flightIndex)
	{
		// A round with no re-flight entry reads as 0.
		if (reflightScoresMap().containsKey(roundIndex))
			return reflightScoresMap().get(roundIndex).getTime(flightIndex);
		else
			return 0;
	}

	public double getTaskTotalTime(int roundIndex)
	{
		return scores.get(roundIndex).getTotalTime();
	}
	
	public double getTaskLaunchPenalty(int roundIndex)
	{
		return scores.get(roundIndex).getLaunchPenalty();
	}
	
	public double getAllFlightsTotalTime(int roundIndex)
	{
		return scores.get(roundIndex).getAllFlightsTotalTime();
	}
	
	public double getTaskTotalTimeAndLandingScore(int roundIndex)
	{
		return scores.get(roundIndex).getTotalTime() + scores.get(roundIndex).getLandingScore();
	}

	
	public double getReflightTotalTime(int roundIndex)
	{
		if (reflightScoresMap().containsKey(roundIndex))
			return reflightScoresMap().get(roundIndex).getTotalTime();
		else
			return 0;
	}

	public double getReflightLaunchPenalty(int roundIndex)
	{
		if (reflightScoresMap().containsKey(roundIndex))
			return reflightScoresMap().get(roundIndex).getLaunchPenalty();
		else
			return 0;
	}

	public double getReflightAllFlightsTotalTime(int roundIndex)
	{
		if (reflightScoresMap().containsKey(roundIndex))
			return reflightScoresMap().get(roundIndex).getAllFlightsTotalTime();
		else
			return 0;
	}

	public double getReflightTotalTimeAndLandingScore(int roundIndex)
	{
		if (reflightScoresMap().containsKey(roundIndex))
			return reflightScoresMap().get(roundIndex).getTotalTime() + reflightScoresMap().get(roundIndex).getLandingScore();
		else
			return 0;
	}

	/** Gets the start number
	 * @note Start number is the entry (1-indexed) into the pilot database
	 * @return the start number
	 */
	public int getStartNumber()
	{
		// Start numbers are 1-based. A pilot not in the list gets 0.
		return competition.getCompetitorList().indexOf(this)+1;
	}
	
	/** Get the position for this pilot
	 * @return the position with 0 = first place
	 */
	public int getPosition()
	{
		// The result is 0-based. Any pilot in a lower division number is placed ahead regardless
		// of score.
		double myScore = calculateTotalScore();
		int pos = 0;

		// Iterate over all competitors and find the pilots who have more points than
		// this pilot.
		int c;
		for (c=0; c<competition.getCompetitorCount(); c++)
		{
			Competitor otherPilot = competition.getCompetitor(c);
			if (otherPilot != this)
			{
				// check if in a lower division.
				if (otherPilot.getDivision() < this.division)
					pos++;

				// If in same division, compare scores
				else if (otherPilot.getDivision() <= this.division)
				{
					double score = otherPilot.calculateTotalScore();
					if (score > myScore)
						pos++;
					else if (score == myScore)
					{
						// Use the highest discard round
						// to place rank when tied
						int discardCount = competition.getDiscardCount();
						int discardIndex;
						// Ties are broken by comparing discards from the highest down; the first
						// one that differs decides. If all are equal, the pilot with the higher
						// start number is placed after.
						for (discardIndex=0; discardIndex<discardCount; discardIndex++)
						{
							if (otherPilot.getDiscardScore(discardIndex).doubleValue() != this.getDiscardScore(discardIndex).doubleValue())
								break;
						}
						if (discardIndex < discardCount)
						{
							if (otherPilot.getDiscardScore(discardIndex) > this.getDiscardScore(discardIndex))
								pos++;
						}
						else
						{
							// still tied so the one with the higher start number is placed after
							if (this.getStartNumber() > otherPilot.getStartNumber())
								pos++;
						}
					}
				}
			}
		}

		return pos;
	}

	/** Gets the percentage of the leader for a division
	 * (the leader has 100%)
	 * @return percentatge of leader (0[ none] --> 100[leader])
	 */
	public double getPercent()
	{
		double myTotal = calculateTotalScore();
		double maxTotal = myTotal;

		// Iterate over all competitors and find the max points
		int c;
		for (c=0; c<competition.getCompetitorCount(); c++)
		{
			Competitor pilot = competition.getCompetitor(c);
			if (pilot != this && pilot.getDivision() == this.division)
			{
				double tot = pilot.calculateTotalScore();
				if (tot > maxTotal)
					maxTotal = tot;
			}
		}
		// Uses float precision. For example, 850 against a leader's 1000 gives 85.0. If no one in
		// the division has a positive total, the result is 0.
		if (maxTotal > 0)
			return (float)myTotal * 100.0F / (float)maxTotal;

		return 0;
	}
	
	/** Gets the score of a discarded round
	 * 
	 * @param discardIndex The ith discard round 
	 * @return
	 */
	public Double getDiscardScore(int discardIndex)
	{
		// This will intialize roundScores if necessary
		calculateTotalScore();

		// droppedRoundScores is in drop order, lowest first, so discardIndex 0 reads the last
		// entry, the highest discarded score. If fewer discards are cached than asked for, the
		// cache is rebuilt once, in case the discard count has changed.
		int nDropped = droppedRoundScores.size();
		if (nDropped <= discardIndex)
		{
			// Reset dropped round indices for recalculation
			totalScore = -1;
			calculateTotalScore();
			nDropped = droppedRoundScores.size();
		}
		
		// For example, with drops [600, 800], index 0 gives 800, index 1 gives 600, and index 2 or
		// more gives 0.0.
		return (nDropped == 0 || nDropped <= discardIndex) ? 0.0 : droppedRoundScores.get(nDropped-1-discardIndex);
	}

	/** Return true if a round is discarded (not used for total score)
	 * @param roundIndex The round index
	 * @return true if round is discarded
	 */
	public boolean isDiscardRound(int roundIndex)
	{
		calculateTotalScore();
		return droppedRoundIndices.contains(roundIndex);
	}

	/** Calculates the score for one round
	 * 
	 * @param round
	 * @param group
	 * @param totalTime
	 * @param landingScore landing points added when the task scores landings separately
	 * 
	 * @return The score or -1 if unknown
	 */
	public double calculateTaskScore(int round, int group, double totalTime, int landingScore)
	{
		double score = 0;
		
		CompetitorGroup compGroup = new CompetitorGroup(competition, group, round, false);
		CompetitionTask task = competition.getRoundTask(round);
		
		// Speed tasks invert the time so that a shorter time gives a larger value. For example, 20
		// s becomes 99999/20 = 4999.95. A time of zero or less becomes 0.
		final int LARGE_INT = 99999;
		
		if (task.isSpeedTask())
		{
			if (totalTime > 0)
				totalTime = LARGE_INT/ totalTime;
			else
				totalTime = 0;
		}

		// Find highest time for task round or reflight for the group
		double time;
		double maxTime = 0.0;
		for (int c=0; c<compGroup.getCompetitorCount(); c++)
		{
			time = 0.0 ;
			// A negative group means the re-flight group for this round, so re-flight times are
			// compared instead of task times.
			if (group < 0)
				time = compGroup.getCompetitor(c).getReflightTotalTime(round);
			else	
				time = compGroup.getCompetitor(c).getTaskTotalTime(round);

			if (task.isSpeedTask())
			{
				if (time > 0)
					time = LARGE_INT/ time;
				else
					time = 0;
			}

			if (time > maxTime)
				maxTime = time;
		}

		// This check comes after the speed conversion, so a speed task never returns -1 here; its
		// non-positive times have already become 0.
		if (totalTime < 0)
			return -1; 

		if (maxTime > 0)
		{
			// Multiply by 1000 and round off.
			double roundOffFactor = competition.scoreRoundOffFactor(); 
			// The group's best gets exactly 1000, avoiding rounding error.
			if (totalTime == maxTime)
				score = 1000;
			else
				score = Math.round(roundOffFactor * (totalTime * 1000) / maxTime) / roundOffFactor;
			// Landing points are added after normalising, so they can lift a score above 1000.
			if (task.isLandingScoredSeparately())
				score += landingScore;

			return score;
		}

		return -1;
	}
			
	/** Calculates the total score for the competitor. Excluding discards
	 * 
	 * @return The total score
	 */
	public double calculateTotalScore()
	{
		// Cached totals use -1 as "not calculated", so a real total of exactly -1 is recalculated
		// on every call. In a flyoff whose main competition carries prelims over, the pilot's
		// prelim total is added on each call and is never stored in totalScore.
		if (totalScore != -1.0)
		{
			if (competition.isFlyoffCompetition() &&
					competition.getMainCompetition().getPrelimsCarryOver())
			{
				// The prelim pilot is found by equals, meaning by full name. A pilot missing from
				// the main list gives index -1, and get then throws.
				int index = competition.getMainCompetition().getCompetitorList().indexOf(this);
				Competitor prelimPilot = competition.getMainCompetition().getCompetitorList().get(index);
				return totalScore + prelimPilot.calculateTotalScore();
			}
			else
				return totalScore;
		}

		int nRoundsFlown = competition.getDoneRoundCount();
		// Sized by getDoneRoundCount(), so the number of rounds for which isRoundFlown is true
		// must not exceed it, or the arrays below overflow.
		int flownRoundIndex[] = new int[nRoundsFlown];
		double flownScores[] = new double [nRoundsFlown];
		
		// Iterate through all rounds and store the calculated scores
		// for each round into an array. Also calculate the scores for
		// the re-flights and store those scores.
		int nRounds = competition.getNumberOfRounds();
		roundTaskScores = new double[nRounds];
		roundReflightScores = new double[nRounds];
		roundFinalScores = new double[nRounds];
		// Defaults - invalid
		Arrays.fill(roundTaskScores, -1);
		Arrays.fill(roundReflightScores, -1);
		Arrays.fill(roundFinalScores, -1);
		
		double bestScore;
		int count = 0;
		for (int round=0; round<competition.getNumberOfRounds(); round++)
		{
			if (competition.isRoundFlown(round))
			{
				// Calc the round's task score
				roundTaskScores[round] = calculateTaskScore(round, getGroupNum(round), getTaskTotalTime(round), scores.get(round).getLandingScore());
				
				// Calc the reflight's task score if it was flown
				if (reflightScoresMap().containsKey(round))
					roundReflightScores[round] = calculateTaskScore(round, -1, getReflightTotalTime(round), reflightScoresMap().get(round).getLandingScore());
				
				// Take the best of the two scores
				bestScore = Math.max(roundTaskScores[round], roundReflightScores[round]);
				// Each of the two scores is -1 when invalid or not flown, so the better valid one
				// wins. If neither is valid, -1 is stored here and counted as 0 below.
				roundFinalScores[round] = bestScore;
				
				// Put in the roundScore array for calculating discards.
				flownRoundIndex[count] = round;
				flownScores[count] = bestScore;
				// Treat invalid scores as zeros for score calc
				if (bestScore < 0) flownScores[count] = 0.0;

				count++;
			}
		}

		int discardCount = competition.getDiscardCount();
		// Find the lowest scores -- these are discard rounds
		int[] droppedRndIndArray = new int[discardCount];
		droppedRoundScores = new ArrayList<Double>();
		// Each pass takes the lowest remaining flown score as a discard, then overwrites it with
		// 2000 so it is not picked again. For example, with scores 800, 600, 900, 1000 and two
		// discards, 600 and then 800 are dropped in that order.
		for (int d=0; d<discardCount; d++)
		{
			// Initialize to high score
			double lowest = 2000;
			int lowIx = 0;
			
			// Find lowest score and the corresponding round index
			for (int b=0; b<nRoundsFlown; b++)
			{
				if (flownScores[b] < lowest)
				{
					lowest = flownScores[b];
					lowIx = b;
					droppedRndIndArray[d] = flownRoundIndex[b];
				}
			}
			droppedRoundScores.add(lowest);
			
			// Set lowest score to a high score (2000) so it isn't picked
			// again in the next iteration
			flownScores[lowIx] = 2000;
		}
		droppedRoundIndices = new ArrayList<Integer>();
		for (int i=0; i<discardCount; i++)
		{
			droppedRoundIndices.add(droppedRndIndArray[i]);
		}
		
		// Sum the remaining scores.
		double total = 0;
		// Discards now hold 2000 and invalid rounds hold 0, so both are left out of the sum.
		for (int c=0; c<nRoundsFlown; c++)
		{
			// Only use valid scores and under 2000 which indicates
			// it is not a discard round.
			if (flownScores[c] > 0 && flownScores[c] < 2000)
				total += flownScores[c];
		}
		// The penalty is taken off after discards, so penalties in a discarded round still count.
		totalScore = total - getPenalty();
		
		if (competition.isFlyoffCompetition() &&
				competition.getMainCompetition().getPrelimsCarryOver())
		{
			int index = competition.getMainCompetition().getCompetitorList().indexOf(this);
			Competitor prelimPilot = competition.getMainCompetition().getCompetitorList().get(index);
			return totalScore + prelimPilot.calculateTotalScore();
		}
		else
			return totalScore;
	}

	/** Gets the score earned in one round
	 * 
	 * @param roundIndex
	 * @return
	 */
	public double getRoundScore(int roundIndex)
	{
		// Calculates and updates all the scores into array roundScores
		if (totalScore <= 0)
			calculateTotalScore();

		// Recalculates whenever the total is zero or negative, not only when it is -1. An index
		// past the array gives 0.0, while an unflown round inside it gives -1.
		return roundFinalScores.length <= roundIndex ? 0.0 : roundFinalScores[roundIndex];
	}
	
	/** Gets the score for a re-flight
	 * @param roundIndex The round to get the re-flight score for
	 * @return The re-flight score or 0 if not done or invalid
	 */
	public double getReflightScore(int roundIndex)
	{
		// Calculates and updates all the scores into array roundScores
		if (totalScore <= 0)
			calculateTotalScore();

		return roundReflightScores.length <= roundIndex ? 0.0 : roundReflightScores[roundIndex];
	}

	/** Get a round score excluding reflight score
	 * @param roundIndex
	 * @return The score
	 */
	public double getScore(int roundIndex)
	{
		// Calculates and updates all the scores into array roundScores
		if (totalScore <= 0)
			calculateTotalScore();

		return roundTaskScores.length <= roundIndex ? 0.0 : roundTaskScores[roundIndex];
	}
	
	/** Sets the dirty bit for the score. This must 
	 * be called when flight times are changed.
	 */
	public void setResultsDirty()
	{
		// Only the cached values are cleared. The score arrays stay until the next calculation
		// replaces them.
		droppedRoundIndices = null;
		droppedRoundScores = null;
		totalScore = -1.0;
	}
	
	/** Clears all flight times including re-flight times
	 * for this competitor
	 */
	public void clearAllFlightTimes()
	{
		for (RoundScore score : scores)
		{
			score.clearAllFlightTimes();
		}
		
		reflightScoresMap().clear();
		setResultsDirty();
	}
	
	public void generateRandomFlightTimes()
	{
		for (RoundScore score : scores)
		{
			score.generateRandomFlightTimes();
		}
		
		reflightScoresMap().clear();
		setResultsDirty();
	}

	/** Get the team name for this competitor
	 * 
	 * @return the team name or an empty string if not part of a team
	 */
	public String getTeamName()
	{
		// A team held only as a name is turned into a Team object once, and the name string is
		// then cleared.
		if (team != null && !team.equals("") && theTeam == null)
		{
			// Convert to team
			setTeamName(team);
			team="";
		}
		
		return (theTeam != null) ? theTeam.getName() : "";
	}

	public void setTeamName(String teamName)
	{
		// The pilot is removed from the old team before joining the new one, so a pilot is never
		// listed in two teams. An empty or null name leaves the pilot without a team.
		if (theTeam != null)
			theTeam.removePilot(this);
		
		if (teamName == null || teamName.length() == 0)
			theTeam = null;
		else
		{
			// The team is created on first use of a name.
			theTeam = competition.getTeam(teamName);
			if (theTeam == null)
				theTeam = competition.addNewTeam(teamName);
			
			theTeam.addPilot(this);
		}
		
		competition.setResultsDirty();
	}

	@Override
	public int compareTo(Competitor other)
	{
		return getFullName().compareTo(other.getFullName());
	}
	
	/** Include or exclude the pilot from being in the
	 * re-flight group.
	 * @param include
	 */
	public void includeInReflightGroup(int roundIndex, boolean include)
	{
		if (include)
		{
			if (!reflightScoresMap().containsKey(roundIndex))
				reflightScoresMap().put(roundIndex, new RoundScore(competition,roundIndex));
		}
		else
		{
			reflightScoresMap().remove(roundIndex);
		}
		competition.setResultsDirty();
	}
	
	/** Is the pilot in the reflight group for the round
	 * @param roundIndex round to determine if included
	 * @return true if a re-flight is flown for the round
	 */
	public boolean isIncludedInReflightGroup(int roundIndex)
	{
		return reflightScoresMap().containsKey(roundIndex);
	}

	/** To save space in Competitor, store the reflightScoresMap as null and
	 * initialize if the Map is used.
	 * @return The re-flight scores map
	 */
	private HashMap<Integer, RoundScore> reflightScoresMap()
	{
		// The field may be null after loading stored data, so all access must go through this
		// method.
		if (reflightScoresMap == null)
			reflightScoresMap = new HashMap<Integer, RoundScore>();
		
		return reflightScoresMap;
	}

	/** Get the ID for the pilot (used when syncing with f3xvault.com)
	 * @return the id on f3xvault or -1 if it is unknown
	 */
	public int getF3xvaultID()
	{
		return f3xvaultID;
	}

	/** Sets the f3xvault ID. The ID is used when
	 * the competition syncs scores with f3xvault.com
	 * @param f3xvaultID the ID to store for this pilot
	 * or -1 if unknown
	 */
	public void setF3xvaultID(int f3xvaultID)
	{
		this.f3xvaultID = f3xvaultID;
	}

	/**
	 * @return The full name of the competitor
	 */
	@Override
	public String toString()
	{
		return getFullName();
	}
	
}
