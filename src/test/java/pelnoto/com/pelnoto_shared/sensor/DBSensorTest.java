/*
 * Runs DBSensor against the sensor classes under Robolectric: each test makes database 0, empties
 * it, adds users built by user() and checks what the sensor then reports. The sensor's databases
 * live in static state, so a base may remain from an earlier test; emptying it first is what lets
 * the counts start at zero.
 */
package pelnoto.com.pelnoto_shared.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pelnoto.com.pelnoto_shared.database.FPUser;
import pelnoto.com.pelnoto_shared.database.FingerPrintTemplate;
import pelnoto.com.pelnoto_shared.exceptions.AddUserException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBSensorTest {
    /**
     * Builds a user with two templates whose data are the given strings; the second test passes
     * the same string for two users to present one finger twice.
     */
    private static FPUser user(int sensorId, String first, String last, String finger1, String finger2) throws Exception {
        ArrayList<FingerPrintTemplate> templates = new ArrayList<>();
        templates.add(new FingerPrintTemplate(21, finger1, 1));
        templates.add(new FingerPrintTemplate(22, finger2, 1));
        FPUser user = new FPUser(sensorId, first, last, templates);
        user.setSensorID(sensorId);
        return user;
    }

    @Test
    public void usersAreStoredFoundAndDeletedOnTheSensor() throws Exception {
        DBSensor sensor = DBSensor.newInstance();
        sensor.createDatabase(0);
        sensor.deleteAllUserFromSensorDB();

        sensor.addUser(user(0, "Alice", "Andrews", "alice-1", "alice-2"), true);
        sensor.addUser(user(1, "Bartholomew-Alexander", "Brown", "bob-1", "bob-2"), true);

        // Two users with two templates each give 2, so the count is of user records, not of
        // templates.
        assertEquals(Long.valueOf(2), sensor.getSensorFPCount());
        assertTrue(sensor.userExistsOnDb(1L));
        // The stored first name is cut to 13 characters: Bartholomew-Alexander comes back as
        // Bartholomew-A.
        assertEquals("Bartholomew-A", sensor.getUserData().get(1).getFirstName());

        assertTrue(sensor.deleteUser(0L));
        assertFalse(sensor.userExistsOnDb(0L));
        // Deleting a user who is already gone returns false instead of throwing.
        assertFalse(sensor.deleteUser(0L));
    }

    @Test
    public void aFingerAlreadyEnrolledForAnotherUserIsRefusedWhenChecked() throws Exception {
        DBSensor sensor = DBSensor.newInstance();
        sensor.createDatabase(0);
        sensor.deleteAllUserFromSensorDB();
        sensor.addUser(user(5, "Carol", "Cox", "carol-1", "carol-2"), true);

        try {
            // With the check on, carol-2 matches a template of user 5, so addUser throws
            // AddUserException.
            sensor.addUser(user(6, "Dan", "Dee", "dan-1", "carol-2"), true);
            fail("a finger of another user was stored");
        } catch (AddUserException expected) {
        }
        // Without the check the sensor takes it.
        sensor.addUser(user(6, "Dan", "Dee", "dan-1", "carol-2"), false);
        assertTrue(sensor.userExistsOnDb(6L));
    }
}
