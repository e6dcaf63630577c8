/*
 * Logs when the whole app moves to the background or the foreground, reacting to process ON_STOP
 * and ON_START events.
 */
package co.brivatro.simeio;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import lib.common.base.tools.helpers.AppUtils;

public class LifeCycleListner implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        AppUtils.log("App in background...",false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        AppUtils.log("App in foreground...",false);
    }


}
