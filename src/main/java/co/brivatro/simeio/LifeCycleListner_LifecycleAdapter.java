package co.brivatro.simeio;

import a.a.b.c_2;
import a.a.b.d_2;
import a.a.b.g_2;
import a.a.b.l;

public class LifeCycleListner_LifecycleAdapter implements c_2 {
  public final LifeCycleListner mReceiver;

  public LifeCycleListner_LifecycleAdapter(LifeCycleListner receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void a(g_2 owner, d_2.a_2 event, boolean onAny,
      l logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == d_2.a_2.ON_START) {
      if (!hasLogger || logger.a("onMoveToForeground", 1)) {
        mReceiver.onMoveToForeground();
      }
      return;
    }
    if (event == d_2.a_2.ON_STOP) {
      if (!hasLogger || logger.a("onMoveToBackground", 1)) {
        mReceiver.onMoveToBackground();
      }
      return;
    }
  }
}
