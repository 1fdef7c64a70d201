/*
 * Extends d so that its a_ method calls f.a() first and then passes the d_3 field inherited from d
 * to f.access$7300.
 */
package com.igexin.push.core.task;

import com.igexin.push.a.d;

public final class f$27 extends d {
    final f this$0;

    public f$27(f owner) {
        super();
        this$0 = owner;
    }

    @Override
    public final void a_() throws Exception {
        f.a();
        f.access$7300(d_3);
    }
}
