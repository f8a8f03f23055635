package app.model;

import io.realm.RealmObject;
import io.realm.internal.n_2;
import io.realm.w0_2;

public class Venue extends RealmObject implements w0_2 {
    private double score;
    private String city;
    private String street;

    public Venue() {
        // H() runs only when the instance is also an n_2; a plain Venue skips the call.
        if (this instanceof n_2) {
            ((n_2) this).H();
        }
    }

    public String getCity() {
        // Getters go through M(), E() and B(). A score that was never set reads as 0.0.
        return M();
    }

    public String getStreet() {
        return E();
    }

    public double getScore() {
        return B();
    }

    public void setCityValue(String city) {
        setCity(city);
    }

    public void setStreetValue(String street) {
        setStreet(street);
    }

    public void setScoreValue(double score) {
        setScore(score);
    }

    @Override
    public double B() {
        return score;
    }

    @Override
    public String E() {
        return street;
    }

    @Override
    public String M() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
