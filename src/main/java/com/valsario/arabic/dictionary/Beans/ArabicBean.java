package com.valsario.arabic.dictionary.Beans;

/**
 * One entry of the word list (word_json_zh.nm), whose JSON keys are these one-letter fields: o the
 * word as written, r the word without marks, f its searchable forms, p the soundmark, m the Chinese
 * meaning, b the entry it derives from (empty for a main entry). date is set for a saved word.
 */
public class ArabicBean {
    private String o;
    private String r;
    private String f;
    private String p;
    private String m;
    private String b;
    private String date;

    public String getO() {
        return o;
    }

    public void setO(String o) {
        this.o = o;
    }

    public String getR() {
        return r;
    }

    public String getF() {
        return f;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getB() {
        return b;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
