// Stand-in for Realm: the generated proxy interface that app.model.Venue implements, with the methods it overrides.
package io.realm;

public interface w0_2 {
    double B();
    String E();
    String M();
}
