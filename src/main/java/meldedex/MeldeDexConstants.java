/*
 * Names the MP3 clip files that announce flight windows, task descriptions, heats, rounds and
 * silence, and defines integer codes for task and competition types. Three arrays turn a position
 * into a clip, and COMP_TYPE_NAMES turns a competition code into its label. Fields declared in an
 * interface are implicitly public, static and final, so the bare int and String [] declarations
 * are constants like the rest.
 */
package meldedex;

/**
 * Contains constants used in various modules.
 */
public interface MeldeDexConstants {

  // Audio clips for flight windows
  final static String WINDOW_F3K_3_MIN_PREP_7_MIN_WORKING_30_SEC_LANDING  = "window_F3K_3_min_prep_7_min_working_30_sec_landing.mp3";
  /**
   * Each window constant names one clip file; the FxJ constants name files whose names use F5J.
   */
  final static String WINDOW_F3K_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING = "window_F3K_3_min_prep_10_min_working_30_sec_landing.mp3";
  final static String WINDOW_F3K_3_MIN_PREP_15_MIN_WORKING_30_SEC_LANDING = "window_F3K_3_min_prep_15_min_working_30_sec_landing.mp3";
  final static String WINDOW_F3K_3_MIN_PREP_10_MIN_POKER_30_SEC_LANDING   = "window_F3K_3_min_prep_10_min_poker_30_sec_landing.mp3";
  final static String WINDOW_F3K_3_MIN_PREP_15_MIN_POKER_30_SEC_LANDING   = "window_F3K_3_min_prep_15_min_poker_30_sec_landing.mp3";
  final static String WINDOW_F3K_3_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING   = "window_F3K_3_min_prep_3_min_all_up_30_sec_landing.mp3";
  final static String WINDOW_F3K_1_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING   = "window_F3K_1_min_prep_3_min_all_up_30_sec_landing.mp3";
  final static String WINDOW_ALES_3_MIN_PREP_AND_10_SEC_LAUNCH            = "window_ALES_3_min_prep_and_10_sec_launch.mp3";
  final static String WINDOW_FxJ_3_MIN_PREP_10_MIN_WORKING_1_MIN_LANDING  = "window_F5J_3_min_prep_10_min_working_1_min_landing.mp3";
  final static String WINDOW_FxJ_3_MIN_PREP_15_MIN_WORKING_1_MIN_LANDING  = "window_F5J_3_min_prep_15_min_working_1_min_landing.mp3";
  
  // Task description clips
  final static String DESCRIPTION_TASK_A_LAST_FLIGHT_7_MIN_WINDOW          = "description_task_A_last_flight_7min_window.mp3";
  /**
   * Task description clips are keyed by task letter. Where a task has variants, such as task A
   * with a 7 or 10 minute window or task C with three to five flights, each variant has its own
   * file.
   */
  final static String DESCRIPTION_TASK_A_LAST_FLIGHT_10_MIN_WINDOW         = "description_task_A_last_flight_10min_window.mp3";
  final static String DESCRIPTION_TASK_B_LAST_TWO_3_MIN                    = "description_task_B_last_two_3min.mp3";
  final static String DESCRIPTION_TASK_B_LAST_TWO_4_MIN                    = "description_task_B_last_two_4min.mp3";
  final static String DESCRIPTION_TASK_C_ALL_UP_3_FLIGHTS                  = "description_task_C_all_up_3_flights.mp3";
  final static String DESCRIPTION_TASK_C_ALL_UP_4_FLIGHTS                  = "description_task_C_all_up_4_flights.mp3";
  final static String DESCRIPTION_TASK_C_ALL_UP_5_FLIGHTS                  = "description_task_C_all_up_5_flights.mp3";
  final static String DESCRIPTION_TASK_D_TWO_FLIGHTS_ONLY                  = "description_task_D_two_flights_only.mp3";
  final static String DESCRIPTION_TASK_E_POKER                             = "description_task_E_poker.mp3";
  final static String DESCRIPTION_TASK_F_3_OF_6                            = "description_task_F_3_of_6.mp3";
  final static String DESCRIPTION_TASK_G_5X2                               = "description_task_G_5x2.mp3";
  final static String DESCRIPTION_TASK_H_1_2_3_4                           = "description_task_H_1_2_3_4.mp3";
  final static String DESCRIPTION_TASK_I_3X200                             = "description_task_I_3x200s.mp3";
  final static String DESCRIPTION_TASK_J_LAST_THREE_3_MIN                  = "description_task_J_last_3x180.mp3";
  final static String DESCRIPTION_TASK_K_BIG_LADDER                        = "description_task_K_big_ladder.mp3";
  final static String DESCRIPTION_TASK_L_ONE_FLIGHT_ONLY                   = "description_task_L_one_flight_only.mp3";
  final static String DESCRIPTION_TASK_M_HUGE_LADDER                       = "description_task_M_huge_ladder.mp3";
  final static String DESCRIPTION_TASK_N_BEST_FLIGHT                       = "description_task_N_best_flight.mp3";
  
  /**
   * Both deuce constants name the same file, so the 7 and 10 minute variants play identical audio.
   */
  final static String DESCRIPTION_TASK_DEUCE_7_MIN_WINDOW                  = "description_task_deuce.mp3";
  final static String DESCRIPTION_TASK_DEUCE_10_MIN_WINDOW                 = "description_task_deuce.mp3";
  final static String DESCRIPTION_TASK_TWO_FLIGHTS_ONLY_7_MIN_WINDOW       = "description_task_two_flights_only_7min_window.mp3";
  final static String DESCRIPTION_TASK_LADDER                              = "description_task_ladder.mp3";
  final static String DESCRIPTION_TASK_10x1min                             = "description_task_10x1min.mp3";
  
  
  // Audio clips for the alphanumeric heat designation
  final static String HEAT_A = "heat_A.mp3";
  /**
   * Letters A through L, which HEAT_LETTER_LIST holds in the same order.
   */
  final static String HEAT_B = "heat_B.mp3";
  final static String HEAT_C = "heat_C.mp3";
  final static String HEAT_D = "heat_D.mp3";
  final static String HEAT_E = "heat_E.mp3";
  final static String HEAT_F = "heat_F.mp3";
  final static String HEAT_G = "heat_G.mp3";
  final static String HEAT_H = "heat_H.mp3";
  final static String HEAT_I = "heat_I.mp3";
  final static String HEAT_J = "heat_J.mp3";
  final static String HEAT_K = "heat_K.mp3";
  final static String HEAT_L = "heat_L.mp3";
  final static String HEAT_1 = "heat_1.mp3";
  final static String HEAT_2 = "heat_2.mp3";
  final static String HEAT_3 = "heat_3.mp3";
  final static String HEAT_4 = "heat_4.mp3";
  final static String HEAT_5 = "heat_5.mp3";
  final static String HEAT_6 = "heat_6.mp3";
  final static String HEAT_7 = "heat_7.mp3";
  final static String HEAT_8 = "heat_8.mp3";
  final static String HEAT_9 = "heat_9.mp3";
  final static String HEAT_10 = "heat_10.mp3";
  final static String HEAT_11 = "heat_11.mp3";
  final static String HEAT_12 = "heat_12.mp3";

  
  // Clips of 1 minute or 1 second of silence
  final static String SILENCE_1_MINUTE = "silence_1_minute.mp3";
  final static String SILENCE_1_SECOND = "silence_1_second.mp3";

  // Audio clips for the round number
  final static String ROUND_1 = "round_1.mp3";
  /**
   * Clips exist for rounds 1 through 30 only.
   */
  final static String ROUND_2 = "round_2.mp3";
  final static String ROUND_3 = "round_3.mp3";
  final static String ROUND_4 = "round_4.mp3";
  final static String ROUND_5 = "round_5.mp3";
  final static String ROUND_6 = "round_6.mp3";
  final static String ROUND_7 = "round_7.mp3";
  final static String ROUND_8 = "round_8.mp3";
  final static String ROUND_9 = "round_9.mp3";
  final static String ROUND_10 = "round_10.mp3";
  final static String ROUND_11 = "round_11.mp3";
  final static String ROUND_12 = "round_12.mp3";
  final static String ROUND_13 = "round_13.mp3";
  final static String ROUND_14 = "round_14.mp3";
  final static String ROUND_15 = "round_15.mp3";
  final static String ROUND_16 = "round_16.mp3";
  final static String ROUND_17 = "round_17.mp3";
  final static String ROUND_18 = "round_18.mp3";
  final static String ROUND_19 = "round_19.mp3";
  final static String ROUND_20 = "round_20.mp3";
  final static String ROUND_21 = "round_21.mp3";
  final static String ROUND_22 = "round_22.mp3";
  final static String ROUND_23 = "round_23.mp3";
  final static String ROUND_24 = "round_24.mp3";
  final static String ROUND_25 = "round_25.mp3";
  final static String ROUND_26 = "round_26.mp3";
  final static String ROUND_27 = "round_27.mp3";
  final static String ROUND_28 = "round_28.mp3";
  final static String ROUND_29 = "round_29.mp3";
  final static String ROUND_30 = "round_30.mp3";
  
  /**
   * Indexed from zero, so round n is ROUND_LIST[n - 1]: round 1 is index 0 and round 30 is index
   * 29. An index of 30 or more throws ArrayIndexOutOfBoundsException.
   */
  final static String [] ROUND_LIST = {
      ROUND_1,
      ROUND_2,
      ROUND_3,
      ROUND_4,
      ROUND_5,
      ROUND_6,
      ROUND_7,
      ROUND_8,
      ROUND_9,
      ROUND_10,
      ROUND_11,
      ROUND_12,
      ROUND_13,
      ROUND_14,
      ROUND_15,
      ROUND_16,
      ROUND_17,
      ROUND_18,
      ROUND_19,
      ROUND_20,
      ROUND_21,
      ROUND_22,
      ROUND_23,
      ROUND_24,
      ROUND_25,
      ROUND_26,
      ROUND_27,
      ROUND_28,
      ROUND_29,
      ROUND_30,
  };
  
  /**
   * Heat number n is element n - 1; the twelve entries cover heats 1 to 12.
   */
  final static String [] HEAT_NUMBER_LIST = {
      HEAT_1,
      HEAT_2,
      HEAT_3,
      HEAT_4,
      HEAT_5,
      HEAT_6,
      HEAT_7,
      HEAT_8,
      HEAT_9,
      HEAT_10,
      HEAT_11,
      HEAT_12,
  };
  
  /**
   * Alphabetical, so index 0 is heat A and index 11 is heat L, each at the same position as its
   * counterpart in HEAT_NUMBER_LIST.
   */
  final static String [] HEAT_LETTER_LIST = {
      HEAT_A,
      HEAT_B,
      HEAT_C,
      HEAT_D,
      HEAT_E,
      HEAT_F,
      HEAT_G,
      HEAT_H,
      HEAT_I,
      HEAT_J,
      HEAT_K,
      HEAT_L,
  };
  
  // Task types and competition types
  int TASK_TYPE_F3K = 0;
  /**
   * Task type codes start at 0 and are numbered apart from competition codes. F3K is 0 as a task
   * type but 1 as a competition type, and F5J is 1 against 4, so codes from the two sets must not
   * be compared.
   */
  int TASK_TYPE_F5J = 1;
  int TASK_TYPE_ALES_TD = 2;
  int TASK_TYPE_F3J = 3;
  int TASK_TYPE_SPEED = 4;
  
  /**
   * Competition codes run from 0 to 6 without gaps, which lets them index COMP_TYPE_NAMES
   * directly.
   */
  int COMP_TYPE_UNKNOWN = 0;
  int COMP_TYPE_F3K = 1;
  int COMP_TYPE_ALES = 2;
  int COMP_TYPE_TD = 3;
  int COMP_TYPE_F5J = 4;
  int COMP_TYPE_F3J = 5;
  int COMP_TYPE_MIXED = 6;
  /**
   * Each position equals its competition code, e.g. COMP_TYPE_NAMES[COMP_TYPE_F5J] is index 4,
   * "F5J". A new competition type needs both a new code and a label at the matching index.
   */
  String [] COMP_TYPE_NAMES = new String [] {
      "",
      "F3K",
      "ALES",
      "TD",
      "F5J",
      "F3J",
      "Mixed",
  };

}
