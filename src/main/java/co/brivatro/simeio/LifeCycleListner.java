package co.brivatro.simeio;

import a.a.b.d_2;
import a.a.b.f_2;
import a.a.b.m;
import a.c.b.d.h.h;

public class LifeCycleListner implements f_2 {

    @m(d_2.a_2.ON_STOP)
    public void onMoveToBackground() {
        h.a("App in background...",false);
    }

    @m(d_2.a_2.ON_START)
    public void onMoveToForeground() {
        h.a("App in foreground...",false);
    }


}
