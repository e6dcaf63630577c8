/*
 * Plain data for one qualification: text details, achievement and expiry dates, a boolean
 * CompanyRegNo, and a certificate list that starts empty rather than null.
 */
package rpl.android.smartcard.metadata.cscs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SkillSightQualification {
    public String Title;
    public String Category;
    public String Provider;
    public String Group;
    public String ProviderWebsite;
    public String TrainingProvider;
    public String AccreditedBy;
    public Date AchievementDate;
    public Date ExpiryDate;
    public boolean CompanyRegNo;
    public List<SkillSightCertificate> Certificates = new ArrayList<>();
}
