/*
 * Request body that carries a single Text string through its accessors.
 */
package com.valsario.arabic.dictionary.Beans;

public class PostFanyiBody {
    private String Text;

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }
}
