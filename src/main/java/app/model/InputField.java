package app.model;

import android.widget.EditText;

/**
 * Pairs a question id and an answer id with the input view used to edit it. It holds a live
 * view and is not serialized.
 */
public class InputField {
    private Integer id;
    private Integer answerId;
    private EditText editText;

    public InputField(Integer id, Integer answerId, EditText editText) {
        this.id = id;
        this.answerId = answerId;
        this.editText = editText;
    }

    public Integer getAnswerId() {
        return answerId;
    }

    public EditText getEditText() {
        return editText;
    }

    public Integer getId() {
        return id;
    }
}
