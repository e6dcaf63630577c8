/*
 * Dispatches lifecycle events to a LifeCycleListner: ON_START calls onMoveToForeground, ON_STOP
 * calls onMoveToBackground, and other events do nothing.
 */
package co.brivatro.simeio;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class LifeCycleListner_LifecycleAdapter implements GeneratedAdapter {
  public final LifeCycleListner mReceiver;

  public LifeCycleListner_LifecycleAdapter(LifeCycleListner receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // The listener has no ON_ANY methods, so the catch-all pass returns at once.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // With a logger present, the call runs only if the logger approves it; without one it always
      // runs.
      if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
        mReceiver.onMoveToForeground();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
        mReceiver.onMoveToBackground();
      }
      return;
    }
  }
}
