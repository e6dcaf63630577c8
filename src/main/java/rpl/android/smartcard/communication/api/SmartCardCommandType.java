/*
 * Fixed set of command kinds; ordinals follow declaration order, so inserting a value shifts every
 * later ordinal.
 */
package rpl.android.smartcard.communication.api;

public enum SmartCardCommandType {
    Authentication,
    CardAccess,
    EndConversation,
    AbortProcessing,
    Return_To_GateKeeper,
    Get_Skin,
    Progress_New,
    Message_Info,
    Message_Error,
    Redirect,
    RedirectWithLock,
    Command_LaunchURL,
    Command_General,
    ProductionJobOK
}
