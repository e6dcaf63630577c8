package rpl.android.smartcard.interfaces;

/**
 * CanSyncCard decides from the card's ATR bytes alone whether this host takes the card; the *URL
 * methods name the endpoints.
 */
public interface ISyncHost {
	void CardInserted(ISyncEvents listener, ICardInsertedParams param);
	String GetBrandingURL();
	void DoHeartbeat(IDoHeartbeatEvents listener, IDoHeartbeatParams param);
	void GetRenderData(IGetRenderDataEvents listener, IGetRenderDataParams param);
	boolean CanSyncCard(byte[] atr);
	String SOAPUrl();
	String CardInsertedURL();
	String ProcessCommandListResponseURL();
	String DoHeartbeatURL();
	String GetRenderDataURL();
	void ProcessCommandList(ISyncEvents listener, IProcessCommandListParams param);	
}
