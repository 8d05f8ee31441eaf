/*
 * Pairs an id with a list of CheckBox views. It holds live views and is not read from JSON.
 */
package app.model;

import android.widget.CheckBox;

import java.util.List;

public class CheckedOptions {
    private Integer id;
    private List<CheckBox> checkBoxes;

    public CheckedOptions(Integer id, List<CheckBox> checkBoxes) {
        this.id = id;
        this.checkBoxes = checkBoxes;
    }

    public List<CheckBox> getCheckBoxes() {
        return checkBoxes;
    }

    public Integer getId() {
        return id;
    }
}
