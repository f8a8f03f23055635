// Stand-in for Realm: the generated proxy interface that app.model.WeightedRecord implements, with the methods it overrides.
package io.realm;

public interface g1_2 {
    int C();
    int D();
    long a();
    long b();
    String f();
    int g();
    int h();
    int i();
    double k();
    Double l();
    String m();
    int p();
    Double q();
    RealmList r();
    String t();
    int w();
    String z();
}
