// Stand-in for Realm: the generated proxy interface that app.model.DateRecord implements, with the methods it overrides.
package io.realm;

public interface c1_2 {
    long a();
    long b();
    String c();
    String d();
    String e();
    int g();
    int h();
    int i();
    int j();
}
