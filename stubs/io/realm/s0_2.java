// Stand-in for Realm: the generated proxy interface that app.model.NamedEvent implements, with the methods it overrides.
package io.realm;

public interface s0_2 {
    String f();
    long k();
}
