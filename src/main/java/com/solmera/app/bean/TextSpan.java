/*
 * Holds parsed rich-text content: a size plus an ordered list of colored text pieces.
 */
package com.solmera.app.bean;

import java.util.List;

public class TextSpan {

    public float size;

    public List<SpanStyle> styles;

    public static final class SpanStyle{

        public String color;
        public String text;
    }
}
