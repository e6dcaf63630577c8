/*
 * Mutable bundle of an intent and an applet metadata list.
 */
package rpl.android.smartcard.api.obj;

import android.content.Intent;

import java.util.List;

import rpl.android.smartcard.communication.api.AppletMetadata;

public class AnalyseCardTaskParams {
    public Intent Intent;
    public List<AppletMetadata> Applets;
}
