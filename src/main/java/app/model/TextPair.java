package app.model;

import io.realm.RealmObject;
import io.realm.internal.n_2;
import io.realm.q0_2;

public class TextPair extends RealmObject implements q0_2 {
    private String label;
    private String value;

    public TextPair() {
        // H() runs only when the instance is also an n_2; a plain TextPair skips the call.
        if (this instanceof n_2) {
            ((n_2) this).H();
        }
    }

    public String getValueText() {
        // This reads through P(), not the field, so an override of P() decides what callers get.
        return P();
    }

    public void setLabelText(String label) {
        setLabel(label);
    }

    public void setValueText(String value) {
        setValue(value);
    }

    @Override
    public String P() {
        return value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String u() {
        return label;
    }
}
