/*
 * Reads qualification XML from a stream into a list of SkillSightQualification objects, one per
 * qual element, with the file elements inside each one attached as certificates. parse walks
 * pull-parser events: a qual start tag creates the current qualification and copies its
 * attributes, a file start tag creates the current certificate, and the matching end tags attach
 * them. The two current fields are instance state carried from event to event, so one handler
 * parses one stream at a time. XML and I/O errors are printed, and whatever was collected so far
 * is returned.
 */
package rpl.android.smartcard.metadata.cscs;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 *
 * A pull parser which reads SkillSight qualification XML into a list of qualifications
 */
public class SkillSightXMLPullParserHandler {

    /**
     * Dates are read as day, month and four-digit year separated by slashes; the one formatter is
     * shared by every instance.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    private SkillSightQualification currentQualification;
    private SkillSightCertificate currentCertificate;

    public List parse(InputStream is) {
        List qualifications = new ArrayList<SkillSightQualification>();

        XmlPullParserFactory factory = null;
        XmlPullParser parser;
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();

            // A null encoding lets the parser work out the stream's encoding itself.
            parser.setInput(is, null);

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name;

                // getName is null for text and document events, but the name is only compared in
                // the start and end tag cases, where it is set.
                name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("qual")) {
                            currentQualification = new SkillSightQualification();
                            currentQualification.Title = parser.getAttributeValue(null, "CourseTitle");
                            currentQualification.Category = parser.getAttributeValue(null, "Category");
                            currentQualification.Provider = parser.getAttributeValue(null, "Provider");
                            currentQualification.Group = parser.getAttributeValue(null, "Group");
                            currentQualification.ProviderWebsite = parser.getAttributeValue(null, "ProviderWebsite");
                            currentQualification.TrainingProvider = parser.getAttributeValue(null, "TrainingProvider");
                            currentQualification.AccreditedBy = parser.getAttributeValue(null, "AccreditedBy");

                            if (!StringUtils.isBlank(currentQualification.ProviderWebsite) &&
                                !currentQualification.ProviderWebsite.startsWith("http") &&
                                !currentQualification.ProviderWebsite.startsWith("mailto"))
                            {
                                currentQualification.ProviderWebsite = "http://".concat(currentQualification.ProviderWebsite);
                            }

                            String achievementDate = parser.getAttributeValue(null, "AchievementDate");
                            String expiryDate = parser.getAttributeValue(null, "Expiry");

                            try {
                                // A missing attribute gives null and parse throws; the catch
                                // leaves the date unset rather than failing the whole
                                // qualification.
                                currentQualification.AchievementDate = dateFormat.parse(achievementDate);
                            }
                            catch (Exception e)
                            {
                                //Problem with parsing/existance of date... leave it blank
                            }

                            try {
                                currentQualification.ExpiryDate = dateFormat.parse(expiryDate);
                            }
                            catch (Exception e)
                            {
                                //Problem with parsing/existance of date... leave it blank
                            }

                            String pCompanyRegNo = parser.getAttributeValue(null, "CompanyRegNo");
                            boolean companyRegNo = false;
                            try {
                                // parseBoolean does not throw: null or any text other than "true"
                                // in any case gives false.
                                companyRegNo = Boolean.parseBoolean(pCompanyRegNo);
                            }
                            catch (Exception e)
                            {
                                //Leave at false default
                            }

                            currentQualification.CompanyRegNo = companyRegNo;
                        } else if (name.equalsIgnoreCase("file")) {
                            String fileId = parser.getAttributeValue(null, "fileid");
                            String fileName = parser.getAttributeValue(null, "filename");

                            // Each file start tag replaces the current certificate; it is attached
                            // only when its end tag arrives.
                            currentCertificate = new SkillSightCertificate(fileId, fileName);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // A qualification is added only at its end tag and then cleared, so an end
                        // tag with no open qualification is ignored.
                        if (name.equalsIgnoreCase("qual") && currentQualification != null) {
                            qualifications.add(currentQualification);
                            currentQualification = null;
                        } else if (name.equalsIgnoreCase("file") && currentCertificate != null) {
                            // A file element outside any qual has nowhere to go and is dropped.
                            if (currentQualification != null)
                            {
                                currentQualification.Certificates.add(currentCertificate);
                            }
                        }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // After an error the list holds only the qualifications whose end tags were read
            // before it.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return qualifications;
    }
}
