package app.model;

import android.widget.EditText;

/**
 * Pairs an id and count with the input view used to edit it. It holds a live view and is not
 * serialized.
 */
public class InputField {
    private Integer id;
    private Integer count;
    private EditText editText;

    public InputField(Integer id, Integer count, EditText editText) {
        this.id = id;
        this.count = count;
        this.editText = editText;
    }

    public Integer getCount() {
        return count;
    }

    public EditText getEditText() {
        return editText;
    }

    public Integer getId() {
        return id;
    }
}
