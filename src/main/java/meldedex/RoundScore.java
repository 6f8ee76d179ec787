package meldedex;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/**
 * Models the task scoring for one contestant in one round.
 *
 */
public class RoundScore implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private int groupNumber;
	private Competition competition;			// collected so we can retrieve the task properties
	private CompetitionTask lastCalculatedEventTask;	// used to detect changes in the competition events
	private Task lastCalculatedTask;
	private int roundNumber;
	/** Replacement for flightTimes that now can hold launch penatly and other numbers too */
	private double[] flightTimeVals;
	private int[] flightTimes;

	private int totalTime;	// legacy total, migrated to totalTaskTime on deserialization

	private double totalTaskTime;
	private int penalty;
	// Landing score is used for point based scoring
	private int landingScore;
	
	private double launchPenalty;

	private transient Random randGen = new Random();

	public RoundScore(Competition competition, int roundNumber)
	{
		this.competition = competition;
		this.roundNumber = roundNumber;
		groupNumber = 1;
		// MAX_FLIGHT_TIMES slots, each -1 until a time is entered. clearAllFlightTimes and
		// generateRandomFlightTimes use the same size and marker.
		flightTimeVals = new double[CompetitionTask.MAX_FLIGHT_TIMES];
		Arrays.fill(flightTimeVals, -1);
	}
	
	/**
	 * Let the round's task calculate the results for this contestant and
	 * remember which task was used.
	 */
	private void calcTotalTime()
	{
		CompetitionTask task = competition.getRoundTask(roundNumber);
		// The task calculates the result and stores it back into this score
		task.calculateTaskResults(this);
		this.lastCalculatedEventTask = task;
	}

	public double getTotalTime()
	{
		// Compares by reference, so only a different task object for this round triggers a
		// recalculation; otherwise the stored totalTaskTime is returned unchanged.
		if (competition.getRoundTask(roundNumber) != lastCalculatedEventTask)
		{
			calcTotalTime();
		}
		return totalTaskTime;
	}
	
	public void setTotalTaskTime(double totalTaskTime)
	{
		this.totalTaskTime = totalTaskTime;
	}
	
	/**
	 * Get the penalty time in seconds for whatever fault happened during the round
	 */
	public int getPenalty()
	{
		return penalty;
	}

	/**
	 * Set the seconds of time that should be subtracted from the total time
	 * for faults during this task
	 */
	public void setPenalty(int penalty)
	{
		this.penalty = penalty;
	}
	
	/**
	 * Get which group (on a multi-group day) this contestant flies in for this round
	 */
	public int getGroupNum()
	{
		return groupNumber;
	}

	/**
	 * Set which group (on a multi-group day) this contestant flies in for this round.
	 * Must be between 1 and 20.
	 */
	public void setGroupNum(int groupNum)
	{
		// An out-of-range number throws and leaves the current group unchanged.
		if (groupNum < 1 || groupNum > 20)
			throw new IllegalArgumentException(
					"Group assignment is " + groupNum + ", must be between 1 and " + 20);
		this.groupNumber = groupNum;
		competition.setResultsDirty();
	}
	/**
	 * Get the time (seconds of flight time) for one flight
	 * 
	 * @param fltIdx
	 *            0 based index of the flight to get the time for
	 * @return The single time (seconds of flight time)
	 */
	public double getTime(int fltIdx)
	{
		return flightTimeVals[fltIdx];
	}

	/**
	 * Set the flight time for one flight, cleaning up as needed (e.g.
	 * reformating ladder tasks to include the minimum length flight times when
	 * a stop is handled
	 * 
	 * @param fltIdx
	 *            0 based index of the flight for which to set the time
	 */
	public void setTime(int fltIdx, double flightTimeVal)
	{
		CompetitionTask task = competition.getRoundTask(roundNumber); // get the task
		boolean isAlesTdTask = task.isAlesTdTask();

		// A positive max cuts the time, except in ALES TD tasks. The min is applied only to
		// positive times, so 0 and -1 (no time) pass through unchanged.
		int maxTime = task.getMaxTimeCut(fltIdx);
		int minTime = task.getMinTimeCut(fltIdx);

		// clip time (for non ales TD tasks)
		if (((maxTime > 0) && (flightTimeVal > maxTime)) && !isAlesTdTask)
			flightTimeVal = maxTime;
		// check min time
		if ((flightTimeVal < minTime) && (flightTimeVal > 0))
			flightTimeVal = minTime;

		// Store the readjusted event flight time
		flightTimeVals[fltIdx] = flightTimeVal;

		// With a positive time, every earlier flight is reset to its minimum cut. With zero or
		// less, this flight and all later slots become -1, which also overwrites the value just
		// stored. For example, setTime(2, 0) clears slots 2 to 19.
		if (task.isLadderTask())
		{
			// If this is a ladder task, reset all flights up to this one to the
			// minimum time, this avoids sums or subsequent changes of the max
			// time raising the score when you obviously didn't fly that long

			for (int i = 0; i < fltIdx; i++)
			{
				if (flightTimeVal > 0)
				{
					flightTimeVals[i] = task.getMinTimeCut(i);
				}
			}

			// reset all times after to -1, these are derived max times after a
			// stop,
			// have to re-enter them after another stop is called
			for (int i = fltIdx; i < flightTimeVals.length; i++)
			{
				if (flightTimeVal <= 0)
					flightTimeVals[i] = -1;
			}

		}
		// The total is recalculated before the results are marked dirty, so the dirty results
		// already see the new total.
		calcTotalTime();
		competition.setResultsDirty();
	}

	public void clearAllFlightTimes()
	{
		flightTimeVals = new double[CompetitionTask.MAX_FLIGHT_TIMES];
		Arrays.fill(flightTimeVals, -1);
		totalTaskTime = -1;
		launchPenalty = -1;
	}

	/**
	 * Generate a set of random flight times under the max times, and with the
	 * flight windows applied. The method can be used multiple times.
	 */
	public void generateRandomFlightTimes()
	{
		// randGen is transient, so it is null after deserialization and must be recreated here.
		if (randGen == null)
			randGen = new Random();
		
		flightTimeVals = new double[CompetitionTask.MAX_FLIGHT_TIMES];
		Arrays.fill(flightTimeVals, -1);
		
		CompetitionTask task = competition.getRoundTask(roundNumber); // get the task

		for (int i = 0; i < task.getNumFlights(); i++)
		{

			double dblVal = randGen.nextDouble();
			int maxTime = task.getMaxTimeCut(i);
			int minTime = task.getMinTimeCut(i);
			// A max of 0 or less means there is no cut, so the window time bounds the random
			// value.
			if (maxTime <= 0)
				maxTime = task.getWindowTime();
			if (minTime < 0)
				minTime = 0;

			// Special cases depending on the competition's event type
			if (competition.getEventType() == Competition.COMP_TYPE_ALES && i == 1)
			{
				maxTime = 50;
			}
			if (competition.getEventType() == Competition.COMP_TYPE_TD && i == 1)
			{
				maxTime = 100;
			}
			if (competition.getEventType() == Competition.COMP_TYPE_F5J)
			{
				if (i == 2)
				{
					maxTime = 250;
				}
				else if (i == 3 || i == 4)
				{
					// Flights 4 and 5 get no random time
					if (dblVal > .95 )
						flightTimeVals[i] = minTime; // Make about 1/20 of flights the min possible time
					// The slot stays at -1 unless dblVal is above .95, which happens for about 5%
					// of draws.
					continue;
				}
			}
			
			if (competition.getEventType() == Competition.COMP_TYPE_F3J && 
					(i == 2 || i == 3))
			{
				if (dblVal > .95 )
					flightTimeVals[i] = minTime; // Make about 1/20 of flights the min possible time
				continue;
			}
			// For example, with min 0, max 300 and dblVal 0.5, the time is 150.
			double time = minTime + dblVal * (maxTime - minTime);
			flightTimeVals[i] = time;
			// If it is a ladder task, end the loop if the time display was anything but maximum
			// for the flight
			if (task.isLadderTask() && dblVal > .8)
				break;
		}
		// Reset first so the totals reflect only the new times.
		totalTaskTime =  -1;
		launchPenalty = -1;
		calcTotalTime();
		competition.setResultsDirty();

	}

	public int getLandingScore()
	{
		return landingScore;
	}

	public void setLandingScore(int landingScore)
	{
		this.landingScore = landingScore;
	}
	
	public double getAllFlightsTotalTime()
	{
		CompetitionTask task = competition.getRoundTask(roundNumber); // get the task
		
		if (!task.isShortestFlightTask())
			return getTotalTime();
		else
		{
			// Shortest flight task total time is just the sum of all flight times
			double sum = 0;
			int nTimes = task.getNumFlights();
			for (int i = 0; i < nTimes; i++)
			{
				// Only the first getNumFlights() slots are added.
				sum += flightTimeVals[i];
			}
			return sum;
		}
		
	}
	
	private void readObject(java.io.ObjectInputStream in)
		     throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// A legacy integer total is copied only when totalTaskTime is still 0. For example,
		// totalTime 245 becomes 245.0.
		if (totalTime != 0 && totalTaskTime == 0)
			totalTaskTime = totalTime;
		
		// Old integer times are converted one by one, keeping the old array length.
		if (flightTimeVals == null && flightTimes != null)
		{
			flightTimeVals = new double[flightTimes.length];
			for (int i = 0; i < flightTimes.length; i++)
			{
				flightTimeVals[i] = flightTimes[i];
			}
		}
	}

	/**
	 * @return the launchPenalty
	 */
	public double getLaunchPenalty()
	{
		return launchPenalty;
	}

	/**
	 * @param launchPenalty the launchPenalty to set
	 */
	public void setLaunchPenalty(double launchPenalty)
	{
		this.launchPenalty = launchPenalty;
	}

	/**
	 * @return the flightTimeVals
	 */
	public double[] getFlightTimeVals()
	{
		// Returns the internal array itself; writing to it skips setTime's clipping and does not
		// mark results dirty.
		return flightTimeVals;
	}
	
}
