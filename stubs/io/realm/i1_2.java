// Stand-in for Realm: the generated proxy interface that app.model.Reminder implements, with the methods it overrides.
package io.realm;

public interface i1_2 {
    int J();
    String S();
    String Y();
    long a();
    long b();
    String c();
    String d();
    String e();
    java.util.Date j();
    String s();
}
