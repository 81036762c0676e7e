/*
 * Robolectric checks of QNBleApi.buildUser: the status code passed to the results callback, the
 * fields of the built user and the refusal for each rule it enforces. Weight conversion to target
 * units is checked as well. Api instances come from TestSupport, with readyApi used wherever
 * buildUser must get past the SDK-ready check.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class BuildUserTest {
    /**
     * About thirty 365-day years back, a birthday well in the past that no check refuses.
     */
    private static final Date BIRTHDAY = new Date(System.currentTimeMillis() - 30L * 365 * 24 * 3600 * 1000);

    @Test
    public void buildsUserWithShapeAndGoal() {
        QNBleApi api = TestSupport.readyApi("[]");
        TestSupport.Results results = new TestSupport.Results();
        QNUser user = api.buildUser("u1", 175, "female", BIRTHDAY, 1, UserShape.SHAPE_NORMAL, UserGoal.GOAL_GAIN_MUSCLE, results);
        assertNotNull(user);
        assertEquals(CheckStatus.OK.getCode(), results.last());
        assertEquals(UserGoal.GOAL_GAIN_MUSCLE, user.getUserGoal());
        // "female" becomes gender 0 in the Bluetooth user, and athlete type 1 passes through
        // unchanged.
        assertEquals(0, user.toBleUser(user).getGender());
        assertEquals(1, user.toBleUser(user).getAthleteType());

        // Born on today's month and day in a leap year: exactly that many whole years.
        GregorianCalendar born = new GregorianCalendar();
        int years = 0;
        // Runs at least once, so the birthday is never today and the expected age is at least 1.
        do {
            born.add(Calendar.YEAR, -1);
            years++;
        } while (!born.isLeapYear(born.get(Calendar.YEAR)));
        user = api.buildUser("u1", 175, "female", born.getTime(), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, results);
        // On the exact anniversary, an off-by-one in the month and day comparison would show as a
        // mismatch here.
        assertEquals(years, user.toBleUser(user).calcAge());
    }

    @Test
    public void refusesWhatBuildUserChecks() {
        QNBleApi api = TestSupport.readyApi("[]");
        // The gender check is case-sensitive: "Male" is refused where "male" is accepted.
        assertRefused(CheckStatus.ERROR_USER_GENDER, api, "Male", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE);
        Date tomorrow = new Date(System.currentTimeMillis() + 24L * 3600 * 1000);
        // A birthday only one day ahead is still refused.
        assertRefused(CheckStatus.ERROR_USER_BIRTHDAY, api, "male", tomorrow, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE);
        // Athlete type 2 is refused, while 0 and 1 are accepted above.
        assertRefused(CheckStatus.ERROR_USER_ATHLETE_TYPE, api, "male", BIRTHDAY, 2, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE);
        // SLIM with LOSE_FAT is a pair that AlgorithmMatcher marks -1.
        assertRefused(CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE, api, "male", BIRTHDAY, 0, UserShape.SHAPE_SLIM, UserGoal.GOAL_LOSE_FAT);
        // A goal without a shape is refused too, matching the -1 for only one being set.
        assertRefused(CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE, api, "male", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_STAY_HEALTH);
        // Cleared only after the other cases so they run with the SDK ready; the input here is
        // otherwise valid, so the refusal can come only from the flag.
        QNBleApi.sdkReady = false;
        assertRefused(CheckStatus.ERROR_NOT_INIT_SDK, api, "male", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE);
    }

    private static void assertRefused(CheckStatus expected, QNBleApi api, String gender, Date birthday, int athleteType,
                                      UserShape shape, UserGoal goal) {
        TestSupport.Results results = new TestSupport.Results();
        // A refused build returns null and reports its status as the last result.
        assertNull(api.buildUser("u1", 175, gender, birthday, athleteType, shape, goal, results));
        assertEquals(expected.getCode(), results.last());
    }

    @Test
    public void convertsWeightToTargetUnit() {
        QNBleApi api = TestSupport.newApi();
        // 70 kg times 2.2046226218 is 154.32 lb, printed to one decimal.
        assertEquals("154.3lb", api.convertWeightWithTargetUnit(70, QNUnit.WEIGHT_UNIT_LB));
        assertEquals("11st0.3lb", api.convertWeightWithTargetUnit(70, QNUnit.WEIGHT_UNIT_ST_LB));
        assertEquals("70.0kg", api.convertWeightWithTargetUnit(70, QNUnit.WEIGHT_UNIT_KG));
    }
}
