package rpl.android.smartcard.interfaces;

/**
 * CanSyncCard decides from the card's ATR bytes alone whether this host takes the card; the *URL
 * methods name the endpoints. Each call answers through its callback, or its failure when the
 * call cannot be made. SetStation and SetCard give the host what it sends with the calls after
 * them.
 */
public interface ISyncHost {
	void SetStation(String stationId, String readerId);
	void SetCard(String serialNo, byte[] atr);
	void CardInserted(ICardInsertedCallback callback, ICardInsertedFailure failure);
	String GetBrandingURL();
	void DoHeartbeat(IDoHeartbeatCallback callback, IDoHeartbeatFailure failure);
	void GetRenderData(IGetRenderDataCallback callback, IGetRenderDataFailure failure);
	void Sync(ISyncCallback callback, ISyncFailure failure);
	boolean CanSyncCard(byte[] atr);
	String SOAPUrl();
	String CardInsertedURL();
	String ProcessCommandListResponseURL();
	String DoHeartbeatURL();
	String GetRenderDataURL();
	void ProcessCommandList(ICommandListProcessedCallback callback, ICommandListProcessedFailure failure);	
}
