// Stand-in for Realm: the generated proxy interface that app.model.TextPair implements, with the methods it overrides.
package io.realm;

public interface q0_2 {
    String P();
    String u();
}
