package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BuildUserTest {
    private static final Date BIRTHDAY = new Date(System.currentTimeMillis() - 30L * 365 * 24 * 3600 * 1000);

    @Test
    public void buildsUserWithShapeAndGoal() {
        QNBleApi api = TestSupport.readyApi("[]");
        TestSupport.Results results = new TestSupport.Results();
        QNUser user = api.buildUser("u1", 175, "male", BIRTHDAY, 0, UserShape.SHAPE_NORMAL, UserGoal.GOAL_GAIN_MUSCLE, results);
        assertNotNull(user);
        assertEquals(CheckStatus.OK.getCode(), results.last());
        assertEquals(UserShape.SHAPE_NORMAL, user.getUserShape());
        assertEquals(1, user.toBleUser(user).getGender());
    }
}
