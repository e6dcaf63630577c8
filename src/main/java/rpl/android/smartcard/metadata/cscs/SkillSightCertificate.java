/*
 * Pairs a certificate file ID with its file name, both set by the constructor.
 */
package rpl.android.smartcard.metadata.cscs;

public class SkillSightCertificate {
    public String FileId;
    public String FileName;

    public SkillSightCertificate(String fileId, String fileName) {
        FileId = fileId;
        FileName = fileName;
    }
}
