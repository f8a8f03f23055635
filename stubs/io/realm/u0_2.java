// Stand-in for Realm: the generated proxy interface that app.model.Article implements, with the methods it overrides.
package io.realm;

public interface u0_2 {
    String O();
    long a();
    String c();
    String e();
}
