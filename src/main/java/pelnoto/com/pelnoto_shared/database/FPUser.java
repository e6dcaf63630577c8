/*
 * Holds one fingerprint user: a fixed numeric ID, first and last names, a GUID, a sensor record ID
 * and up to two fingerprint templates. Names are stored as given and cut to 13 characters only
 * when read through the getters, which toString, compareTo and DBSensor.addUser all go through,
 * while setSurname refuses a name that would need cutting. Templates arrive either as a whole
 * list, checked only for null and size, or one at a time through addFingerPrintTemplate, which
 * also refuses a second template for a finger position already held. The limit of two templates is
 * the same constant DBSensor.createDatabase uses as the per-user template count when it builds the
 * sensor base.
 */
package pelnoto.com.pelnoto_shared.database;

import androidx.annotation.NonNull;

import com.morpho.morphosmart.sdk.TemplateType;

import pelnoto.com.pelnoto_shared.exceptions.NameSizeException;
import pelnoto.com.pelnoto_shared.exceptions.TemplateExistsException;
import pelnoto.com.pelnoto_shared.exceptions.TemplateIndexException;

import java.util.ArrayList;

public class FPUser {
    /**
     * DBSensor.createDatabase names its two public fields with these same literal strings rather
     * than these constants.
     */
    public static final String FIRST_NAME_SENSOR_FIELD_NAME = "First";
    public static final String LAST_NAME_SENSOR_FIELD_NAME = "Last";

    private String firstName,lastName;
    public String userGuid;
    /**
     * Names of MAX_NAME_SIZE or more characters are returned truncated
     * to MAX_NAME_SIZE - 1 characters.
     */


    public static final Integer MAX_NAME_SIZE = new Integer(14);
    public static final Integer MAX_NO_OF_TEMPLATES=new Integer(2);
    /**
     * Refers to the same object as MAX_NO_OF_TEMPLATES, so the expected template count cannot
     * drift from the limit.
     */
    public static final Integer CORRECT_NO_OF_TEMPLATES = MAX_NO_OF_TEMPLATES;
    /**
     * Matches the MORPHO_PK_COMP type that DBSensor.createDatabase passes to dbCreate.
     */
    public static final TemplateType TEMPLATE_TYPE = TemplateType.MORPHO_PK_COMP;
    /**
     * Starts empty and can never become null, because setFingerPrintTemplates refuses null; the
     * getter and setter hand the list over by reference, so a caller's later changes to it show up
     * here.
     */
    private ArrayList<FingerPrintTemplate> fingerPrintTemplates = new ArrayList<>();
    /**
     * Stays 0 until setSensorID is called; DBSensor.addUser looks up the sensor record by this
     * value turned into a string.
     */
    private long sensorID=0;


    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }


    /**
     * Names are stored without any length check, so an over-long name is kept whole and only cut
     * when read.
     */
    public FPUser(int userID, String firstName, String lastName) {
        this.userID = userID;
        setFirstName(firstName);
        setLastName(lastName);
    }

    /**
     * Applies the template list through setFingerPrintTemplates, so a null list or three or more
     * templates aborts construction with TemplateIndexException.
     */
    public FPUser(int userID,String firstName,String lastName,ArrayList<FingerPrintTemplate> fingerPrintTemplates) throws TemplateIndexException {
        this.userID = userID;
        setFirstName(firstName);
        setLastName(lastName);
        setFingerPrintTemplates(fingerPrintTemplates);
    }

    private void setFirstName(String firstName){this.firstName = firstName;}
    public String getFirstName(){
        String retVal = this.firstName;
        // The stored name must not be null. A name of 14 or more characters comes back as its
        // first 13 characters.
        if (retVal.length() >= MAX_NAME_SIZE){
            retVal = firstName.substring(0,MAX_NAME_SIZE-1);
        }
        return retVal;
    }
    private void setLastName(String lastName){this.lastName = lastName;}
    public String getLastName(){
        String retVal = this.lastName;
        // Same cut as getFirstName: a 20-character surname comes back as its first 13 characters.
        if (retVal.length() >= MAX_NAME_SIZE){
            retVal = lastName.substring(0,MAX_NAME_SIZE-1);
        }
        return retVal;
    }

    private String getSurname(){
        return getLastName();
    }

    /**
     * Unlike the constructors, this rejects instead of cutting: 13 characters are accepted, while
     * 14 throw NameSizeException and leave the stored surname unchanged.
     */
    public void setSurname(String surname) throws NameSizeException {
        if (surname.length() >= MAX_NAME_SIZE){
            throw new NameSizeException("Name is too long");
        }
        setLastName(surname);
    }


    public int getUserID(){return userID;}
    public ArrayList<FingerPrintTemplate> getFingerPrintTemplates() {return fingerPrintTemplates;}
    public void setFingerPrintTemplates(ArrayList<FingerPrintTemplate> fingerPrintTemplates) throws TemplateIndexException {
        if (fingerPrintTemplates==null){
            throw new TemplateIndexException("Attempt to add null finger print template array to user");
        }
        // Two templates are allowed and three throw; finger positions inside the list are not
        // compared here, unlike in addFingerPrintTemplate.
        if (fingerPrintTemplates.size()>MAX_NO_OF_TEMPLATES){
            throw new TemplateIndexException("Too many fingerprints in FPUser.setFingerPrintTemplates");
        }
        this.fingerPrintTemplates = fingerPrintTemplates;
    }

    public void addFingerPrintTemplate(FingerPrintTemplate template) throws TemplateExistsException, TemplateIndexException {
        // The finger check runs before the size check, so with two templates already held, a
        // repeated finger reports TemplateExistsException rather than TemplateIndexException.
        if (fingerPrintTemplateForFingerPositionExists(template.getFinger_position())){
            throw new TemplateExistsException("Template already exists at specified finger position");
        }
        if(this.fingerPrintTemplates.size() >= MAX_NO_OF_TEMPLATES){
            throw new TemplateIndexException("attempt to add too many templates to user");
        }
        fingerPrintTemplates.add(template);
    }

    public int getNoOfFingerPrintTemplates(){
        return fingerPrintTemplates.size();
    }

    /**
     * Return the template at the position indicated by 'index'
     * @param index  - the position in the array
     * @return  the template or null
     */
    public FingerPrintTemplate getFingerPrintTemplate(int index){
        FingerPrintTemplate returnTemplate = null;
        // A negative or too-large index gives null rather than an exception; with one template
        // held, index 1 returns null.
        if (index < fingerPrintTemplates.size() && index >= 0){
            returnTemplate = fingerPrintTemplates.get(index);
        }
        return returnTemplate;
    }


    private boolean fingerPrintTemplateForFingerPositionExists(int fingerPosition){
        boolean retVal = false;
        // The scan runs over the whole list without stopping at the first match; the result is the
        // same either way.
        for (FingerPrintTemplate template : fingerPrintTemplates
             ) {
            if (template.getFinger_position() == fingerPosition){
                retVal = true;
            }
        }
        return retVal;
    }


    /**
     * Set once by each constructor and never changed afterwards.
     */
    private final int userID;

    @Override
    public String toString(){
        // Uses the cutting getters, so the printed names are the same ones addUser would write to
        // the sensor.
        return  "Id: " + getUserID() + " " + getFirstName()+ " " + getSurname();
    }


    /**
     * Compares first names ignoring case, then surnames when the first names are equal.
     */
    public int compareTo(@NonNull FPUser fpUser) {

        if (getFirstName().compareToIgnoreCase(fpUser.getFirstName())==0)
        {
            return getSurname().compareToIgnoreCase(fpUser.getSurname());
        } else {
            return getFirstName().compareToIgnoreCase(fpUser.getFirstName());
        }
    }

    public long getSensorID() {
        return this.sensorID;
    }

    public void setSensorID(long sensorID) {
        this.sensorID = sensorID;
    }
}
