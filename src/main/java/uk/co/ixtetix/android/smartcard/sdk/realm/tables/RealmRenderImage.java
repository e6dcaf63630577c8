/*
 * Caches one render image as a Realm row keyed by id and holding its data string; both fields are
 * required, so neither may be null when stored.
 */
package uk.co.ixtetix.android.smartcard.sdk.realm.tables;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import uk.co.ixtetix.android.smartcard.sdk.models.response.BaseRenderImage;

public class RealmRenderImage extends RealmObject {


    @PrimaryKey
    @Required
    private String id;

    @Required
    private String data;

    /**
     * Copies id and data straight from the response object without checking them.
     */
    public RealmRenderImage(BaseRenderImage baseRenderImage) {
        this.id = baseRenderImage.id;
        this.data = baseRenderImage.data;
    }

    public RealmRenderImage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }


}
