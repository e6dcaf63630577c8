/*
 * Pairs a card handler with its applet metadata list. The constructor stores both references as
 * given, and the fields stay public and mutable.
 */
package rpl.android.smartcard.api.obj;

import java.util.List;

import rpl.android.smartcard.communication.api.AppletMetadata;
import rpl.android.smartcard.communication.commandhandler.SmartCardHandler;

public class AnalyseCardTaskResult {
    public SmartCardHandler Handler;
    public List<AppletMetadata> Applets;

    public AnalyseCardTaskResult(SmartCardHandler handler, List<AppletMetadata> applets) {
        Handler = handler;
        Applets = applets;
    }
}
