/*
 * Drives an ISO-DEP smart card over Android NFC: each operation builds an APDU with
 * SmartCardCommandFactory, sends it with transceive and judges the reply by its trailing status
 * word through Success. Connect must run first, since it records the historical bytes that GetATR
 * later returns. Authenticate runs a two-step handshake keyed by a random host challenge held in
 * the instance. ReadCPLC fills the serial number and last-updated time returned by the getters,
 * and ReadData gathers the applet name and the listed XML and photo stores into an AppletData.
 * When the card is not connected, Authenticate, ResetCard and the select calls return false,
 * ReadCPLC does nothing and ProcessAPDU throws.
 */
package rpl.android.smartcard.communication.commandhandler;

import android.nfc.tech.IsoDep;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import rpl.android.encryption.TripleDES;
import rpl.android.smartcard.communication.api.AppletData;
import rpl.android.smartcard.communication.api.AppletMetadata;
import rpl.android.smartcard.communication.api.DataStore;
import rpl.android.smartcard.communication.api.DataStoreMetadata;
import rpl.android.smartcard.communication.api.SmartCardException;
import rpl.android.util.HexHelpers;

public class SmartCardHandler
{
	/**
	 * One generator, shared by all instances, supplies every host challenge.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	protected IsoDep _smartCard;
	/**
	 * Eight random bytes, refreshed by the constructor, at the start of each Authenticate and by
	 * CancelOperations; both handshake steps of one Authenticate call use the same value.
	 */
	protected byte[] _hostChallenge;
	
	/**
	 * Null until Connect succeeds; GetATR dereferences it, so GetATR needs Connect to have run
	 * first.
	 */
	private byte[] historicalBytes;
	private String serialNo;
	/**
	 * The card's last-updated time in milliseconds since the epoch, or null until ReadCPLC parses
	 * one.
	 */
	private Long lastUpdated;
	
	public SmartCardHandler(IsoDep smartCard)
	{
		_smartCard = smartCard;
		_hostChallenge = new byte[8];
		RANDOM.nextBytes(_hostChallenge);
		// IsoDep timeouts are in milliseconds, so each transceive may wait up to ten seconds.
		_smartCard.setTimeout(10000);
	}
	
	/**
	 * Counts non-zero bytes ahead of the two-byte status word; a zero byte moves the index 100
	 * places ahead (101 with the loop step). For {0x03, 0x05, 0x00, 0x90, 0x00} it counts 2, then
	 * i becomes 102 and the loop ends. ReadData uses the result as the number of blocks to read
	 * from a store.
	 */
	private int countDataBytes(byte[] data)
	{
	    int nonZeroBytes = 0;
	    for (int i = 0; i < data.length - 2; i++)
	    {
	        if (data[i] != 0)
	            nonZeroBytes++;
	        else
	        {
	            i += 100;
	        }
	    }
	    return nonZeroBytes;
	}
    
	private byte[] deriveSessionKey(byte[] cardInitialiseUpdateData, byte[] tdesKey)
	{
        byte[] initVector = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        
        // Derivation block: two fixed leading bytes, the two bytes at offset 12 of the card's
        // reply, then twelve zero bytes.
        byte[] derivationData = new byte[16];
        derivationData[0] = 0x01;
        derivationData[1] = (byte) 0x82;
        
        byte[] sequenceCounter = new byte[2];
        System.arraycopy(cardInitialiseUpdateData, 12, sequenceCounter, 0, 2);
        System.arraycopy(sequenceCounter, 0, derivationData, 2, 2);

        for(int i = 4; i < 16; i++)
        {
        	derivationData[i] = 0x00;
        }

        byte[] encryptedData = null;
		try {
			// Encrypted under the static key with a zero IV; the 16-byte result is the session key
			// material.
			encryptedData = TripleDES.encrypt(derivationData, tdesKey, initVector);
		} catch (Exception e) {
			e.printStackTrace();
		}

        // The 24-byte key repeats the first 8 bytes after the 16, the K1 K2 K1 layout that lets a
        // two-key triple DES key be used where 24 bytes are expected.
        byte[] sessionTripleDesKey = new byte[24];
        System.arraycopy(encryptedData, 0, sessionTripleDesKey, 0, 16);
        System.arraycopy(encryptedData, 0, sessionTripleDesKey, 16, 8);
        return sessionTripleDesKey;
	}
	
	public boolean Authenticate(AppletMetadata appletMetadata) throws SmartCardException
	{
		byte[] response;
		boolean success;
		
		if(_smartCard.isConnected())
		{
			// A fresh challenge for each attempt; this same value is used for both steps below.
			RANDOM.nextBytes(_hostChallenge);
	        try {
	    		// The first step sends the host challenge. Only a 90 00 reply continues the
	    		// handshake; any other status returns false.
	    		response = _smartCard.transceive(SmartCardCommandFactory.InitialiseUpdate(_hostChallenge).GetCommand());
	    		success = Success(response);
	        } catch (IOException e) {
	            throw new SmartCardException("Error Initialising Update", e);
	        }
	
	        if(success)
	        {
	            try
	            {
	
	                byte[] cardChallenge = new byte[10];
	                byte[] cardSequenceCounter = new byte[2];
	                byte[] cardSequenceMask = new byte[2];
	                byte[] cardKeyVerData = new byte[6];
	                byte[] cardChallengeCryptogram = new byte[8];
	
	                // Reply layout by offset: 10 bytes at 0, 2 at 10, 2 at 12, 6 at 14 and the
	                // 8-byte card cryptogram at 20. A reply shorter than 28 bytes throws here and
	                // surfaces as the stage 1 SmartCardException.
	                System.arraycopy(response, 0, cardChallenge, 0, 10);
	                System.arraycopy(response, 10, cardSequenceCounter, 0, 2);
	                System.arraycopy(response, 12, cardSequenceMask, 0, 2);
	                System.arraycopy(response, 14, cardKeyVerData, 0, 6);
	                System.arraycopy(response, 20, cardChallengeCryptogram, 0, 8);
	
	                byte[] padBytes = {(byte)0x80,0,0,0,0,0,0,0};
	                // The 24-byte block to check is the host challenge (8 bytes), reply bytes
	                // 12-13, reply bytes 14-19, then 0x80 followed by seven zero bytes as padding.
	                byte[] cardDataByteArr = new byte[24];
	                System.arraycopy(_hostChallenge, 0, cardDataByteArr, 0, 8);
	                System.arraycopy(cardSequenceMask, 0, cardDataByteArr, 8, 2);
	                System.arraycopy(cardKeyVerData, 0, cardDataByteArr, 10, 6);
	                System.arraycopy(padBytes, 0, cardDataByteArr, 16, 8);
	                
                    byte[] initVector = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	
	                // Encrypted under the session key derived from the reply and the applet's
	                // SessionTDESKey. The last 8 ciphertext bytes must equal the card's
	                // cryptogram; a mismatch ends the handshake with an exception rather than a
	                // false result.
	                byte[] encrypted = TripleDES.encrypt(cardDataByteArr, deriveSessionKey(response, appletMetadata.SessionTDESKey), initVector);
	
	                byte[] result = new byte[8];
	                System.arraycopy(encrypted, 16, result, 0, 8);
	               
	                if(!Arrays.equals(cardChallengeCryptogram, result))
	                {
	                    throw new Exception("Cryptogram mismatch");
	                }
	            }
	            catch (Exception ex)
	            {
	                throw new SmartCardException("Error Authentication Stage 1", ex);
	            }
	
	            try {
	    		// The second step gets the challenge, the whole first reply and both applet keys,
	    		// and its status word becomes the return value.
	    		response = _smartCard.transceive(SmartCardCommandFactory.Authentication_Stage2(_hostChallenge, response, appletMetadata.SessionTDESKey, appletMetadata.MACTDesKey).GetCommand());
	    		success = Success(response);
	
	            } catch (IOException e) {
	                throw new SmartCardException("Error Authentication Stage 2", e);
	            }
	
	        }    		
		}
        else success = false;		
		return success;
	}
	
	/**
	 * Abandons the card session: the secure channel challenge and the card details read so far
	 * are discarded, so nothing more is done with this card until it is read again.
	 */
	public void CancelOperations()
	{
		RANDOM.nextBytes(_hostChallenge);
		serialNo = null;
		lastUpdated = null;
	}

	public void Disconnect() throws SmartCardException
	{
		try
		{
			_smartCard.close();
		}
		catch(IOException e)
		{
			throw new SmartCardException("Unable to Disconnect from SmartCard", e);
		}
	}

	public boolean Connect() throws SmartCardException
	{
		try
		{
			_smartCard.connect();
			// The historical bytes are kept for GetATR; the return value is the live connection
			// state after connecting.
			historicalBytes = _smartCard.getHistoricalBytes();
		}
		catch(IOException e)
		{
			throw new SmartCardException("Unable to Connect to SmartCard", e);
		}
		
		return _smartCard.isConnected();
		
	}

	public byte[] GetATR()
	{
		byte[] atr = historicalBytes;
		
        // Prefixes 0x81 to the historical bytes: {0x10, 0x20} becomes {0x81, 0x10, 0x20}.
        byte[] a = new byte[atr.length + 1];
        a[0] = (byte)0x81;
        System.arraycopy(atr, 0, a, 1, atr.length);
        return a;
	}

	public Long GetLastUpdated()
	{
		return lastUpdated;
	}

	public String GetSerialNo()
	{
		return serialNo;
	}
	
	public boolean IsConnected() throws SmartCardException
	{
		boolean connected;
		try
		{
			// Any exception from the query, not only IOException, is rethrown as
			// SmartCardException.
			connected = _smartCard.isConnected();
		}
		catch(Exception e)
		{
			throw new SmartCardException("Error getting SmartCard connected status", e);
		}
		return connected;
	}
	
    /**
     * Sends the bytes unchanged and returns the raw reply with its status word, which the caller
     * must check. Unlike the select methods, this throws when the card is not connected.
     */
    public byte[] ProcessAPDU(byte[] data) throws SmartCardException
    {
        byte[] response = null;
        if(_smartCard.isConnected())
        {
            try
            {
            	response = _smartCard.transceive(data);
            }
            catch(IOException e)
            {
            	throw new SmartCardException("Unable to Process APDU", e);
            }
        }
        else
        {
        	SmartCardException e = new SmartCardException("Card not Connected", null);
        	throw e; 
        }
        return response;
    }
    
    public void ReadCPLC() throws SmartCardException
    {
    	if(_smartCard.isConnected())
    	{
        try {
    		// Selecting the card manager gates the CPLC read; if either status is not 90 00,
    		// serialNo keeps its previous value.
    		boolean success = Success(_smartCard.transceive(SmartCardCommandFactory.SelectCardManager().GetCommand()));
    		if(success)
    		{
        		byte[] data = _smartCard.transceive(SmartCardCommandFactory.ReadCPLC().GetCommand());
        		if(Success(data))
        		{
            		// With spaces removed and two characters per byte, 6..14 covers bytes 3-6,
            		// 26..46 bytes 13-22 and 62..66 bytes 31-32. The serial is 32 characters long,
            		// and the reply needs at least 33 bytes.
            		String ICFabricator = HexHelpers.BytesToString(data).replace(" ", "");
                    ICFabricator = ICFabricator.substring(6, 14);

                    String TimeAndDateOfInitialization = HexHelpers.BytesToString(data).replace(" ", "");
                    TimeAndDateOfInitialization = TimeAndDateOfInitialization.substring(26, 46);

                    String TimeAndDateOfInitializationFinal = HexHelpers.BytesToString(data).replace(" ", "");
                    TimeAndDateOfInitializationFinal = TimeAndDateOfInitializationFinal.substring(62, 66);

                    // card serial in form: ICFabricator + TimeAndDateOfInit + TimeAndDateOfInitFinal
                    serialNo = ICFabricator + TimeAndDateOfInitialization + TimeAndDateOfInitializationFinal;        		
        		}
    		}
        } catch (IOException e) {
			throw new SmartCardException("Error reading card serial", e);
		}
        
        try {
    		// This runs even when the serial read failed, as long as the card is connected.
    		byte[] data = _smartCard.transceive(SmartCardCommandFactory.GetLastUpdatedDate().GetCommand());
    		if(Success(data))
    		{
                // Fields sit at fixed offsets: a two-byte year, then one byte each for month, day,
                // hour, minute and second.
                byte[] year = new byte[]{data[0], data[1]};
                byte[] month = new byte[]{data[2]};
                byte[] day = new byte[]{data[3]};
                byte[] hour = new byte[]{data[4]};
                byte[] minute = new byte[]{data[5]};
                byte[] second = new byte[]{data[6]};
                
                // Each field is parsed as a hex number, the two year bytes together as one 16-bit
                // value; a month byte of 0x0C gives 12.
                int year_i = Integer.parseInt(HexHelpers.BytesToString(year).replace(" ", ""), 16);
                int month_i = Integer.parseInt(HexHelpers.BytesToString(month).replace(" ", ""), 16);
                int day_i = Integer.parseInt(HexHelpers.BytesToString(day).replace(" ", ""), 16);
                int hour_i = Integer.parseInt(HexHelpers.BytesToString(hour).replace(" ", ""), 16);
                int minute_i = Integer.parseInt(HexHelpers.BytesToString(minute).replace(" ", ""), 16);
                int second_i = Integer.parseInt(HexHelpers.BytesToString(second).replace(" ", ""), 16);

                // Fields below 10 get a leading zero, so month 7 becomes "07", giving the 14-digit
                // yyyyMMddHHmmss text the formatter expects.
                String date = 
                		String.valueOf(year_i) + 
                		("00" + String.valueOf(month_i)).substring(String.valueOf(month_i).length()) + 
                		("00" + String.valueOf(day_i)).substring(String.valueOf(day_i).length()) + 
                		("00" + String.valueOf(hour_i)).substring(String.valueOf(hour_i).length()) + 
                		("00" + String.valueOf(minute_i)).substring(String.valueOf(minute_i).length()) + 
                		("00" + String.valueOf(second_i)).substring(String.valueOf(second_i).length());

                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                // Parsed in GMT, so lastUpdated carries no device offset. If parsing fails, the
                // exception is only printed and lastUpdated keeps its old value.
                formatter.setTimeZone(TimeZone.getTimeZone("gmt"));
                Date retDate;
				try {
					retDate = formatter.parse(date);
	                lastUpdated = retDate.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
    		}
        } catch (IOException e) {
			throw new SmartCardException("Error reading last updated date", e);
		}
    	}
    }
    
    public AppletData ReadData(AppletMetadata appletMetadata) throws SmartCardException
    {
    	AppletData appletData;
    	try
    	{
    		appletData = new AppletData();
    		List<DataStore> xmlDataList = new ArrayList<DataStore>();
    		List<DataStore> photoDataList = new ArrayList<DataStore>();
    		byte[] data;

        	try {
        		// The applet name is the reply without its two status bytes; a bad status throws
        		// before any store is read.
        		data = _smartCard.transceive(SmartCardCommandFactory.ReadAppletName().GetCommand());
        		if(!Success(data))
        		{
        			throw new SmartCardException("Error reading Applet Name", null);
        		}
	            ByteArrayOutputStream os = new ByteArrayOutputStream(2048);
	            os.write(data, 0, data.length - 2);
	            appletData.AppletName = os.toByteArray();
        	} catch (IOException e) {
    			throw new SmartCardException("Error reading Applet Name", e);
    		}
    		
    		for(DataStoreMetadata dataStoreMetadata : appletMetadata.XmlDataStores)
    		{
    			ByteArrayOutputStream os = new ByteArrayOutputStream(dataStoreMetadata.Length);
	
	            // The size reply goes straight to countDataBytes, whose count sets how many blocks
	            // are fetched. The block index is cast to a byte, so only its low eight bits are
	            // sent.
	            int numberOfSardData = countDataBytes(_smartCard.transceive(SmartCardCommandFactory.GetDatastoreSize((byte)dataStoreMetadata.ID).GetCommand()));
	            
	            for (int i = 0; i < numberOfSardData; i++)
	            {
	            	data = _smartCard.transceive(SmartCardCommandFactory.ReadData((byte)dataStoreMetadata.ID, (byte)i).GetCommand());
	                if (Success(data))
	                {
	                    // Blocks are appended in index order without their status words; Length
	                    // only sets the starting capacity, and the buffer grows as needed.
	                    os.write(data, 0, data.length - 2);
	                }
	                else throw new SmartCardException("Error reading XML Data", null);
	            }
	            // Each store yields one DataStore with the metadata's ID, even when the count is
	            // zero and the content is empty.
	            xmlDataList.add(new DataStore(dataStoreMetadata.ID, os.toByteArray()));
    		}
    		
            for (DataStoreMetadata dataStoreMetadata : appletMetadata.PhotoDataStores)
            {
            	ByteArrayOutputStream os = new ByteArrayOutputStream(dataStoreMetadata.Length);
                // Same steps as the XML stores; a failed block here reports "Error reading Photo
                // Data".
                int numberOfSardData = countDataBytes(_smartCard.transceive(SmartCardCommandFactory.GetDatastoreSize((byte)dataStoreMetadata.ID).GetCommand()));

                for (int i = 0; i < numberOfSardData; i++)
                {
                    data = _smartCard.transceive(SmartCardCommandFactory.ReadData((byte)dataStoreMetadata.ID, (byte)i).GetCommand());
                    if (Success(data))
                    {
                        os.write(data, 0, data.length - 2);
                    }
                    else throw new SmartCardException("Error reading Photo Data", null);
                }
                photoDataList.add(new DataStore(dataStoreMetadata.ID, os.toByteArray()));
            }
            appletData.XmlDataList = xmlDataList;
            appletData.PhotoDataList = photoDataList;
            return appletData;
    			
    	} catch (IOException e) {
    		// An IOException from any store read is wrapped as a single card data error; the
    		// applet name read has its own message.
    		throw new SmartCardException("Error reading Card Data", e);
    	}
    }
    
    public boolean ResetCard() throws SmartCardException
    {
		byte[] response;
		boolean success;
		if(_smartCard.isConnected())
		{
	        try {
	    		response = _smartCard.transceive(SmartCardCommandFactory.ResetCard().GetCommand());
	    		// A reply without 90 00 throws, so when connected this returns true or throws;
	    		// false only means the card is not connected.
	    		if(!Success(response))
	    		{
	    			throw new SmartCardException("Error resetting SmartCard", null);
	    		}
	    		success = Success(response);
	        } catch (IOException e) {
	            throw new SmartCardException("Error resetting SmartCard", e);
	        }			
		}
		else success = false;
		return success;
    }
    
	public boolean SelectApplet(AppletMetadata appletMetadata) throws SmartCardException
	{
		byte[] response;
		boolean success;
		if(_smartCard.isConnected())
		{
			try {
				response = _smartCard.transceive(SmartCardCommandFactory.SelectApplet(appletMetadata.AID).GetCommand());
				// The select reply's status word is the result; an I/O failure names the applet in
				// the exception message.
				success = Success(response);
			} catch (IOException e) {
				throw new SmartCardException("Error selecting " + appletMetadata.Name + " applet ", e);
			}
		}
		else success = false;
		return success;
	}
	
	public boolean SelectNextAppletByPrefix(AppletMetadata appletMetadata) throws SmartCardException
	{
		byte[] response;
		boolean success;
		if(_smartCard.isConnected())
		{
			try {
				response = _smartCard.transceive(SmartCardCommandFactory.SelectNextAppletByPrefix(appletMetadata.AID).GetCommand());
				success = Success(response);
			} catch (IOException e) {
				throw new SmartCardException("Error selecting 3rd Party Applet" , e);
			}
		}
		else success = false;
		return success;
	}
	
	public boolean SelectNextThirdPartyApplet() throws SmartCardException
	{
		byte[] response;
		boolean success;
		if(_smartCard.isConnected())
		{
			try {
				response = _smartCard.transceive(SmartCardCommandFactory.SelectNextApplet().GetCommand());
				success = Success(response);
			} catch (IOException e) {
				throw new SmartCardException("Error selecting 3rd Party Applet" , e);
			}
		}
		else success = false;
		return success;
	}
	
    protected boolean Success(byte[] response) throws SmartCardException
    {
		// Checks for a trailing 90 00 as the processor's isSuccess does, but a null reply or one
		// under two bytes throws instead of returning false: {0x90, 0x00} gives true and {0x6A,
		// 0x82} gives false.
		if ((response != null) && (response.length > 1))
        {
			ByteArrayOutputStream os = new ByteArrayOutputStream(2);
			byte[] newData = new byte[]{response[response.length - 2], response[response.length - 1]};
			os.write(newData, 0, 2);
			return Arrays.toString(os.toByteArray()).equals(Arrays.toString(new byte[]{(byte) 0x90, 0x00}));
        }
        else throw new SmartCardException("Error processing response from card");
    }
}
