// Stand-in for Realm: the generated proxy interface that app.model.TrackedItem implements, with the methods it overrides.
package io.realm;

public interface a1_2 {
    long F();
    String G();
    String X();
    String d();
    Double l();
    int o();
    int p();
    Double q();
}
