package app.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_TextPairRealmProxyInterface;

public class TextPair extends RealmObject implements app_model_TextPairRealmProxyInterface {
    private String label;
    private String value;

    public TextPair() {
        // realm$injectObjectContext() runs only when the instance is also a RealmObjectProxy; a
        // plain TextPair skips the call.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getValueText() {
        // This reads through realmGet$value(), not the field, so an override of realmGet$value()
        // decides what callers get.
        return realmGet$value();
    }

    public void setLabelText(String label) {
        setLabel(label);
    }

    public void setValueText(String value) {
        setValue(value);
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String realmGet$label() {
        return label;
    }
}
