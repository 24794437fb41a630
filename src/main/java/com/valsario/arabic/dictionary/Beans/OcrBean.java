package com.valsario.arabic.dictionary.Beans;

import java.util.List;

/**
 * Reply of the OCR service (vision/v1.0/ocr): the language it found and the text as regions of
 * lines of words.
 */
public class OcrBean {

    private String language;
    private List<Region> regions;

    public String getLanguage() {
        return language;
    }

    public List<Region> getRegions() {
        return regions;
    }

    public static class Region {
        private List<Line> lines;

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private List<Word> words;

        public List<Word> getWords() {
            return words;
        }
    }

    public static class Word {
        private String text;

        public String getText() {
            return text;
        }
    }
}
