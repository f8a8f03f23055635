// Stand-in for Realm: the generated proxy interface that app.model.PlanData implements, with the methods it overrides.
package io.realm;

public interface k1_2 {
    RealmList A();
    boolean I();
    RealmList K();
    int L();
    int N();
    int Q();
    String R();
    int T();
    RealmList U();
    int W();
    int Z();
    RealmList a0();
    long b();
    String c();
    String f();
    RealmList r();
    java.util.Date v();
    int x();
}
