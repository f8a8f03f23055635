package app.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_VenueRealmProxyInterface;

public class Venue extends RealmObject implements app_model_VenueRealmProxyInterface {
    private double score;
    private String city;
    private String street;

    public Venue() {
        // realm$injectObjectContext() runs only when the instance is also a RealmObjectProxy; a
        // plain Venue skips the call.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getCity() {
        // Getters go through realmGet$city(), realmGet$street() and realmGet$score(). A score that
        // was never set reads as 0.0.
        return realmGet$city();
    }

    public String getStreet() {
        return realmGet$street();
    }

    public double getScore() {
        return realmGet$score();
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
    public double realmGet$score() {
        return score;
    }

    @Override
    public String realmGet$street() {
        return street;
    }

    @Override
    public String realmGet$city() {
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
