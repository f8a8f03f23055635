// Stand-in for Realm: the generated proxy interface that app.model.UserProfile implements, with the methods it overrides.
package io.realm;

public interface y0_2 {
    long a();
    long b();
    boolean b0();
    String d();
    String n();
    String y();
}
