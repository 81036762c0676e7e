/*
 * Maps a user's shape and goal to an algorithm id through a fixed table, and swaps in the athlete
 * algorithm for athlete users.
 */
package sdk.core.internal.util;

import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

/**
 * Picks the body-composition algorithm for a user's shape and goal.
 */
public class AlgorithmMatcher {
    /**
     * Rows: SLIM, NORMAL, STRONG, PLIM; columns: LOSE_FAT, STAY_HEALTH, GAIN_MUSCLE,
     * POWER_OFTEN_EXERCISE. -1 marks a pair with no algorithm.
     */
    private static final int[][] TABLE = {
            {-1, 10, 2, 3},
            {4, 10, 5, 6},
            {8, 10, 9, 9},
            {4, 10, -1, -1},
    };

    /**
     * @return 0 when neither is set, -1 when only one is set or the pair has no algorithm
     */
    public static int matchAlgorithm(UserShape shape, UserGoal goal) {
        boolean noShape = shape == null || shape == UserShape.SHAPE_NONE;
        boolean noGoal = goal == null || goal == UserGoal.GOAL_NONE;
        if (noShape && noGoal) {
            return 0;
        }
        if (noShape || noGoal) {
            return -1;
        }
        // Codes are taken as 1-based in the row and column order above. For example, NORMAL with
        // GAIN_MUSCLE reads TABLE[1][2], giving 5, while SLIM with LOSE_FAT reads -1.
        return TABLE[shape.getCode() - 1][goal.getCode() - 1];
    }

    /**
     * User scales take athletes on their own algorithm, 2; other users keep algId.
     */
    public static int convertAlgorithm(int athleteType, int algId) {
        // Any athleteType other than 1 keeps algId: (0, 5) returns 5, and (1, 5) returns 2.
        return athleteType == 1 ? 2 : algId;
    }
}
