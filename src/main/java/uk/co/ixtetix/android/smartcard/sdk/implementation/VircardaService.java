/*
 * Sends POST requests to a configuration server through HttpRequest. Each method builds the URL
 * from the constructor's base address plus a fixed path and returns the reply parsed into a
 * response class. Two calls also give HttpRequest the string "ApiKey " followed by the stored key;
 * the ping call does not.
 */
package uk.co.ixtetix.android.smartcard.sdk.implementation;

import android.content.Context;

import uk.co.ixtetix.android.smartcard.sdk.client.GetCardDataFromReadTokenRequest;
import uk.co.ixtetix.android.smartcard.sdk.client.GetCardDataFromReadTokenResponse;
import uk.co.ixtetix.android.smartcard.sdk.http.HttpRequest;
import uk.co.ixtetix.android.smartcard.sdk.interfaces.IVircardaService;
import uk.co.ixtetix.android.smartcard.sdk.models.response.GetQRReaderConfigResponse;
import uk.co.ixtetix.android.smartcard.sdk.models.response.HelloVircardaResponse;

/**
 * concrete class for operations and queries relating to the Vircarda configuration server.
 */
public class VircardaService implements IVircardaService {

    private String baseUrl;
    private Context context;
    private String apiKey;

    public VircardaService(Context context, String baseUrl, String apiKey) {
        this.baseUrl = baseUrl;
        this.context = context;
        this.apiKey = apiKey;
    }


    @Override
    public GetCardDataFromReadTokenResponse GetCardDataFromReadToken(GetCardDataFromReadTokenRequest request) {
        String suffix = "/api/CardData/GetCardDataFromReadToken";
        String httpMethod = "ApiKey " + apiKey;
        HttpRequest httpPOSTRequest = new HttpRequest(context, baseUrl + suffix, httpMethod );
        // The request object is passed as the post body, and the parsed response is returned
        // unchanged, so checking it falls to the caller.
        GetCardDataFromReadTokenResponse response = httpPOSTRequest.post(request, GetCardDataFromReadTokenResponse.class);
        return response;
    }

    @Override
    public GetQRReaderConfigResponse getQRReaderConfig() {
        String suffix = "/api/serviceadmin/GetQRReaderConfig";
        String httpMethod = "ApiKey " + apiKey;
        HttpRequest httpPOSTRequest = new HttpRequest(context, baseUrl + suffix, httpMethod );
        // null is passed as the body, so no request object is sent.
        GetQRReaderConfigResponse response = httpPOSTRequest.post(null, GetQRReaderConfigResponse.class);
        return response;
    }

    @Override
    public HelloVircardaResponse hello() {
        String suffix = "/api/serviceadmin/ping";
        // Built with the two-argument constructor, so unlike the other calls no ApiKey string is
        // supplied.
        HttpRequest httpPOSTRequest = new HttpRequest(context, baseUrl + suffix);
        HelloVircardaResponse response = httpPOSTRequest.post(null, HelloVircardaResponse.class);
        return response;
    }
}
