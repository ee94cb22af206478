/*
 * Reacts to a bound service connecting and disconnecting for one key b, and both callbacks do
 * nothing unless c.b equals d_2.active. On connect it wraps the binder and stores a under b in
 * c.g_3, removing it again if onASNLConnected returns -1 or anything throws. On disconnect it
 * drops the stored entry and removes each id listed for it from c.h_3.
 */
package com.igexin.push.e;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.igexin.push.d.c.n;

import java.util.List;

class g implements ServiceConnection {

    final c_2 c;
    final b_2 a;
    final String b;

    g(c_2 manager, b_2 service, String key) {
        this.c = manager;
        this.a = service;
        this.b = key;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        if (c.b != com.igexin.push.core.d_2.active) {
            return;
        }

        try {
            this.a.a(com.igexin.sdk.aidl.a_2.a(iBinder));
            c.g_3.put(b, a);
            // A return of -1 undoes the store just above. Any other return reaches the network
            // notification, and only when core.g.l is true.
            if (a.c().onASNLConnected(a.a(), a.b(), b, 0L) == -1) {
                c.g_3.remove(b);
            } else {
                if (com.igexin.push.core.g.l)
                    a.c().onASNLNetworkConnected();
            }
        } catch (Exception e) {
            c.g_3.remove(b);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        if (c.b != com.igexin.push.core.d_2.active) {
            return;
        }

        b_2 connection = (b_2) c.g_3.get(b);
        if (connection == null) {
            return;
        }
        c.g_3.remove(b);
        List<String> list = c_2.access$2000(c, connection.e());
        if (list.size() == 0) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            String id = list.get(i);
            if (id.startsWith("S-")) {
                n info = new n();
                // For an id like S-15, the 15 after the prefix is parsed into info.a, and the id
                // is rebuilt from it for the call.
                info.a = Long.valueOf(id.substring(2));

                com.igexin.push.core.f_2.a().g().a("S-" + info.a, info, true);
            }
            c.h_3.remove(id);
        }
    }
}
