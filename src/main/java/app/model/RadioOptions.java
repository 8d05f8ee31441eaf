/*
 * Ties an id to a RadioGroup view. It holds a live view and is not read from JSON.
 */
package app.model;

import android.widget.RadioGroup;

public class RadioOptions {
    private Integer id;
    private RadioGroup radioGroup;

    public RadioOptions(Integer id, RadioGroup radioGroup) {
        this.id = id;
        this.radioGroup = radioGroup;
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    public Integer getId() {
        return id;
    }
}
