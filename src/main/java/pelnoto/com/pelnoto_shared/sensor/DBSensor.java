/*
 * Gives access to the database on a Morpho fingerprint sensor through a lazily created singleton
 * whose device comes from MorphoTabletFPSensorDevice. One static MorphoDatabase object is bound to
 * base 0 when the instance is built, and every read, write and delete goes through it;
 * createDatabase and deleteDatabase rebind it after changing the base. addUser writes an FPUser's
 * cut names into public fields 1 and 2 together with its two templates, and users are read back
 * either by record ID or by reading public fields 0 to 2 for all users at once. Depending on the
 * method, a failure reaches the caller as an exception carrying ErrorCodes text, or as null, false
 * or an empty list.
 */
package pelnoto.com.pelnoto_shared.sensor;

import android.util.Log;

import com.morpho.morphosmart.sdk.FieldAttribute;
import com.morpho.morphosmart.sdk.MorphoDatabase;
import com.morpho.morphosmart.sdk.MorphoField;
import com.morpho.morphosmart.sdk.MorphoTypeDeletion;
import com.morpho.morphosmart.sdk.MorphoUser;
import com.morpho.morphosmart.sdk.MorphoUserList;
import com.morpho.morphosmart.sdk.Template;
import com.morpho.morphosmart.sdk.TemplateType;

import pelnoto.com.pelnoto_shared.database.DatabaseItem;
import pelnoto.com.pelnoto_shared.database.FPUser;
import pelnoto.com.pelnoto_shared.error_codes.ErrorCodes;
import pelnoto.com.pelnoto_shared.exceptions.AddUserException;
import pelnoto.com.pelnoto_shared.exceptions.GetUserException;
import pelnoto.com.pelnoto_shared.exceptions.MorphoDatabaseException;
import pelnoto.com.pelnoto_shared.info.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

public class DBSensor extends MorphoTabletFPSensorDevice {
    /**
     * Shared by all callers. The constructor, databaseExists, createDatabase and deleteDatabase
     * reload it in place through getDatabase.
     */
    static final MorphoDatabase morphoDatabase;
    /**
     * Fallback capacity used when the sensor reports a maximum user count of 0 or less.
     */
    private static final int DEFAULT_DB_SIZE = 5000;

    /**
     * Created on the first newInstance call and returned by every later call.
     */
    private static DBSensor mInstance = null;
    static  {
        morphoDatabase = new MorphoDatabase();
    }
    private DBSensor() {
        super();
        // Binds the shared database object to base 0 before any other method uses it; construction
        // goes ahead whatever code this call returns.
        morphoDevice.getDatabase(0, morphoDatabase);
    }


    public static DBSensor newInstance() {
        if (null == mInstance) {
            mInstance = new DBSensor();
        }
        return mInstance;
    }


    private boolean databaseExists(int databaseIndex) throws MorphoDatabaseException {
        boolean retVal = false;
        int rc = morphoDevice.getDatabase(databaseIndex,morphoDatabase);
        Log.d("DBSensor","value of mr = " + rc);
        // Going by the code's own note in createDatabase, -13 means there is no base at that index
        // and gives false, 0 gives true, and any other code throws. As a side effect the shared
        // object is rebound to databaseIndex.
        switch(rc){
            case -13:
                break;
            case 0:
                retVal = true;
                break;
            default:
                throw new MorphoDatabaseException("Error checking if database exists - " + ErrorCodes.getError(rc,-1));
        }
        return retVal;
    }

    public int createDatabase(int databaseIndex) throws MorphoDatabaseException {
        int rc;
        MorphoDatabase tempDb = new MorphoDatabase();
        // The probe uses a temporary object so the shared one keeps its binding unless creation
        // succeeds; it always looks at base 0, whatever databaseIndex is.
        rc = morphoDevice.getDatabase(0,tempDb);
        Log.i("MORPHO_USB","morphoDevice.getDatabase = " + rc );
        switch(rc){
            // Any code other than -13 skips creation: 0, an existing base, returns 0, while any
            // other code falls through to the exception below.
            default:
                break;
            // -13: no database exists yet, so create one
            case -13:
                Integer idx = new Integer(0);
                MorphoField field = new MorphoField();
                field.setName("First");
                // FPUser's getters cut names to at most 13 characters before addUser stores them.
                field.setMaxSize(FPUser.MAX_NAME_SIZE);
                field.setFieldAttribute(FieldAttribute.MORPHO_PUBLIC_FIELD);
                tempDb.putField(field,idx);
                idx = new Integer(0);
                field = new MorphoField();
                field.setName("Last");
                field.setMaxSize(FPUser.MAX_NAME_SIZE);
                field.setFieldAttribute(FieldAttribute.MORPHO_PUBLIC_FIELD);
                tempDb.putField(field,idx);
                // Each user record in the new base holds MAX_NO_OF_TEMPLATES, that is 2, templates
                // of the type FPUser.TEMPLATE_TYPE names, which matches what addUser writes.
                rc = tempDb.dbCreate(
                        databaseIndex,
                        FPUser.MAX_NO_OF_TEMPLATES.intValue(),
                        TemplateType.MORPHO_PK_COMP,
                        0,
                        false
                );
                // The shared database object is bound to the new base
                if (rc == 0) {
                    morphoDevice.getDatabase(databaseIndex, morphoDatabase);
                }
        }
        // rc here is either the dbCreate result or the probe code, so a probe error other than -13
        // is reported as a creation error.
        if (rc != 0) {
            throw new MorphoDatabaseException("createDatabase: Error creating database - "
                    + rc + " - "
                    + ErrorCodes.getError(rc, -1));
        }
        return rc;
    }

    public void deleteDatabase() throws MorphoDatabaseException {
        int mr;
        // Unlike deleteAllUserFromSensorDB, which passes MORPHO_ERASE_BASE and keeps the current
        // binding, this passes MORPHO_DESTROY_BASE and then rebinds the shared object.
        mr = morphoDatabase.dbDelete(MorphoTypeDeletion.MORPHO_DESTROY_BASE);
        if (mr != 0) {
            throw new MorphoDatabaseException("Error deleting database: "
                    + ErrorCodes.getError(mr, -1)
                    + " (" + mr + ")");
        }
        // Rebinding happens only after a successful delete; on failure the exception leaves the
        // binding as it was.
        morphoDevice.getDatabase(0, morphoDatabase);
    }

    public int deleteAllUserFromSensorDB() throws MorphoDatabaseException {
        int rc = 0;

        rc = morphoDatabase.dbDelete(MorphoTypeDeletion.MORPHO_ERASE_BASE);
        if (rc!=0) {
            throw new MorphoDatabaseException("dbDelete error deleting morpho database: " +
                    ErrorCodes.getError(rc, -1)
                    + " (" + rc + ")");
        }

        // Always 0 here, since every non-zero code has already thrown.
        return rc;
    }


    public Long getSensorFPCount() throws MorphoDatabaseException {
        Long fpCount = new Long(0);

        // A non-zero code throws, so any count returned comes from a query that succeeded.
        int rc = morphoDatabase.getNbUsedRecord(fpCount);
        if (rc!=0) {
            throw new MorphoDatabaseException("Error getting number of database records: " +
                    ErrorCodes.getError(rc, -1)
                    + " (" + rc + ")");
        }
        return  fpCount;
    }



    public int addUser(FPUser user,Boolean checkTemplates) throws AddUserException {


        Template template1,template2;
        int rc;
        MorphoUser morphoUser = new MorphoUser();
        // rc is replaced by the next call's code, so the store goes ahead whether or not this
        // lookup found a record.
        rc = morphoDatabase.getUser(String.valueOf(user.getSensorID()), morphoUser);
        // A null checkTemplates throws NullPointerException when it is unboxed here.
        if (!checkTemplates){
            morphoUser.setNoCheckOnTemplateForDBStore(true);
        }
        // Field indexes 1 and 2 hold the first name and surname, and getUserByMulIndex reads index
        // 0 back as the user ID.
        rc = morphoUser.putField(1, user.getFirstName());
        if (rc!=0){
            throw new AddUserException("Error putting first name: "
                    + ErrorCodes.getError(rc, -1)
                    + " (" + rc + ")");
        }
        rc = morphoUser.putField(2, user.getLastName());
        if (rc!=0){
            throw new AddUserException("Error putting surname: "
                    + ErrorCodes.getError(rc, -1)
                    + " (" + rc + ")");
        }
        // Both templates must be present: with fewer than two, getFingerPrintTemplate returns null
        // and this line throws NullPointerException instead of AddUserException.
        template1= user.getFingerPrintTemplate(0).getMorphoTemplate();
        template2= user.getFingerPrintTemplate(1).getMorphoTemplate();
        rc = morphoUser.putTemplate(template1, new Integer(0));
        if (rc!=0) {
            throw new AddUserException("Error putting template 1: "
                    + ErrorCodes.getError(rc, -1)
                    + " (" + rc + ")");
        }
        rc = morphoUser.putTemplate(template2,new Integer(1));
        if (rc!=0) {
            throw new AddUserException("Error putting template 2: "
                    + ErrorCodes.getError(rc, -1)
                    + " (" + rc + ")");
        }
        // dbStore is the final step, run only after both names and both templates have been
        // placed.
        rc = morphoUser.dbStore();
        if (rc!=0){
            throw new AddUserException("Error adding user: "
                    + ErrorCodes.getError(rc, -1)
                    + " (" + rc + ")");
        }
        return  rc;
    }

    public List<FPUser> getUserData() throws GetUserException {
        ArrayList<FPUser> user = new ArrayList<>();
        int rc;
        Long noOfUserRecs = new Long(0);
        rc = morphoDatabase.getNbUsedRecord(noOfUserRecs);
        if (rc!=0){
            throw new GetUserException("Error getting number of records from the database: "
                    + ErrorCodes.getError(rc, -1)
                    + " (" + rc + ")");
        }
        // Record positions 0 to count-1 are used as user IDs for getUser; with 3 used records it
        // reads IDs 0, 1 and 2, and any ID in that range that getUser cannot read makes the whole
        // call throw.
        for (int i=0;i<noOfUserRecs;i++){
            user.add(getUser(i));
        }
        return user;
    }

    public List<DatabaseItem> loadDatabaseUsers() {
        // Updates the record count held in ProcessInfo as a side effect before reading the users.
        refreshNbrOfUsedRecord();

        List<DatabaseItem> users = new ArrayList<>();
        int[] publicFields = {0, 1, 2};
        DatabaseItem item;
        MorphoUserList lUserList = new MorphoUserList();

        // A failed read returns an empty list instead of throwing; each item takes fields 0, 1 and
        // 2 in that order.
        if (morphoDatabase.readPublicFields(publicFields, lUserList) == 0) {
            for (int i = 0; i < lUserList.getNbUser(); i++) {
                MorphoUser lUser = lUserList.getUser(i);
                item = new DatabaseItem(lUser.getField(0), lUser.getField(1), lUser.getField(2));
                users.add(item);
            }
        }
        return users;
    }

    public void refreshNbrOfUsedRecord() {
        Long  numberOfRecords = new Long(0);
        int rc = morphoDatabase.getNbUsedRecord(numberOfRecords);
        ProcessInfo.getInstance().setCurrentNumberOfUsedRecordValue(numberOfRecords);
    }

    /**
     * Same read as loadDatabaseUsers, but it throws on failure and returns the sensor's list as it
     * is.
     */
    public MorphoUserList getMorphoUserList() throws MorphoDatabaseException {
        int rc;
        int publicFields[] = {0,1,2};
        MorphoUserList lUserList = new MorphoUserList();
        rc =  morphoDatabase.readPublicFields(publicFields, lUserList);
        if (rc!=0) {
            throw new MorphoDatabaseException(ErrorCodes.getError(rc,-1));
        }
        return lUserList;
    }

    /**
     * index is a position in the list read from the sensor, not a user ID; a failed read, or an
     * index at or past the user count, returns null.
     */
    public FPUser getUserByMulIndex(int index) {
        FPUser returnUser = null;
        int rc;
        int publicFields[] = {0,1,2};
        MorphoUserList lUserList = new MorphoUserList();
        rc =  morphoDatabase.readPublicFields(publicFields, lUserList);
        if (rc!=0){
            return null;
        }
        if (index >= lUserList.getNbUser()){
            return null;
        }
        MorphoUser lUser = lUserList.getUser(index);
        // Field 0 must hold a decimal integer, or the Integer constructor throws
        // NumberFormatException.
        returnUser = new FPUser( new Integer(lUser.getField(0)),
                lUser.getField(1), lUser.getField(2));
        return returnUser;
    }

    private FPUser getUser(int userID) throws GetUserException {
        MorphoUser morphoUser = new MorphoUser();
        int rc;
        FPUser user;
        // The ID is looked up as its decimal string, so ID 7 is looked up as "7".
        rc = morphoDatabase.getUser(String.valueOf(userID), morphoUser);
        if (rc!=0){
            throw new GetUserException("Error getting user: "
                    + ErrorCodes.getError(rc, -1)
                    + " (" + rc + ")");
        }
        // Any exception while building the FPUser is rewrapped as GetUserException; rc is always 0
        // by this point.
        try {
            user = new FPUser(userID, morphoUser.getField(1), morphoUser.getField(2));
        }
        catch (Exception e) {
            throw new GetUserException(
                    "Error setting user name data: " +
                            e.getMessage()  + " (" + rc + ")");
        }


        return user;

    }

    private int getMaxDbCapacity() {
        Integer maxUser = new Integer(0);
        Integer maxFinger = new Integer(0);
        morphoDatabase.getMaxUser(maxUser, maxFinger);

        // A reported maximum of 0 or less falls back to DEFAULT_DB_SIZE, 5000.
        return maxUser<=0 ? DEFAULT_DB_SIZE : maxUser;
    }


    public String getSensorDetails(){
        String retVal = "";

        Long maxFinger = new Long(0);
        Long currentUsers = new Long(0);
        Long freeFinger = new Long(0);
        Integer maxUsers = 0;
        MorphoDatabase mdb = DBSensor.morphoDatabase;
        mdb.getMaxUser(maxUsers,maxUsers);
        int mr = mdb.getNbTotalRecord(maxFinger);
        mr = mdb.getNbUsedRecord(currentUsers);
        mr = mdb.getNbFreeRecord(freeFinger);
        // The text carries the total record count under the label Max Users and the used record
        // count under Current Users.
        retVal = "Sensor: Max Users: " + maxFinger + " Current Users: " + currentUsers;
        return retVal;
    }


    public MorphoDatabase getMorphoDatabase() {
        return morphoDatabase;
    }

    /**
     * Returns true when the user is found and the sensor deletes them.
     */
    public boolean deleteUser(Long userId) {
        boolean retVal = false;
        MorphoUser morphoUser = new MorphoUser();
        int rc = morphoDatabase.getUser(String.valueOf(userId), morphoUser);
        if (rc == 0){
            // A failed lookup and a failed delete both give false, so the caller cannot tell them
            // apart.
            retVal = morphoUser.dbDelete() == 0;
        }
        return retVal;
    }




    /**
     * Only a lookup code of 0 counts as found; any non-zero code, not just a missing user, gives
     * false.
     */
    public boolean userExistsOnDb(Long userId) {
        boolean retVal = false;
        MorphoUser morphoUser = new MorphoUser();
        int rc = morphoDatabase.getUser(String.valueOf(userId), morphoUser);
        if (rc == 0){
            retVal = true;
        }
        return retVal;
    }
    public MorphoUser getUserByMorphoId(String userGuid) {
        MorphoUser morphoUser = new MorphoUser();
        return morphoUser;
    }
}
