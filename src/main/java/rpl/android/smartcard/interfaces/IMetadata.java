package rpl.android.smartcard.interfaces;

import java.util.HashMap;
import java.util.List;

import rpl.android.smartcard.communication.api.AppletMetadata;
import rpl.android.smartcard.communication.api.CardData;

/**
 * Describes one card scheme: its applets and how to read their data.
 */
public interface IMetadata {
	AppletMetadata PrimaryAppletMetadata();
	List<AppletMetadata> SecondaryAppletMetadata();
	AppletMetadata ThirdPartyAppletMetadata();
	boolean CanReadCard(byte[] atr);
	ICardInfo GetCardInfo(CardData cardData);
	List GetQualificationData(CardData data);
	HashMap GetRenderData(CardData data);
}
