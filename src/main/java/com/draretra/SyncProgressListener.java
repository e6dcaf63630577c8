/*
 * Progress callback whose phase constants number the reported stages from 1 to 5.
 */
package com.draretra;

public interface SyncProgressListener {
	int PHASE_PREPARING = 1;
	int PHASE_UPLOADING = 2;
	int PHASE_WAITING_FOR_RESPONSE = 3;
	int PHASE_DOWNLOADING = 4;
	int PHASE_APPLYING = 5;
	
	void onSyncProgress(int phase, int percent, long received, long total);
}
