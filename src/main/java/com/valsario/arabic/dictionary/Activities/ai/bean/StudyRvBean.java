/*
 * Holds one chat entry for a list: the content, the original text, a language code and the side
 * flag. The constructor sets all four together, and setters can change them later; there is no
 * logic.
 */
package com.valsario.arabic.dictionary.Activities.ai.bean;

public class StudyRvBean {
    private String content;  // 输入的内容
    private String original; // 输入的原文
    private String lang;
    private boolean isFrom;  // 判断是谁的内容 true:自己的内容,false:AI回答的内容

    public StudyRvBean(String content, String original, String lang, boolean isFrom) {
        this.content = content;
        this.original = original;
        this.lang = lang;
        this.isFrom = isFrom;
    }

    public String getContent() {
        return content;
    }

    public String getLang() {
        return lang;
    }

    public String getOriginal() {
        return original;
    }

    /**
     * The accessor pair is isFrom() and setFrom(boolean), so the setter name drops the field's
     * "is" prefix.
     */
    public boolean isFrom() {
        return isFrom;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFrom(boolean from) {
        isFrom = from;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setOriginal(String original) {
        this.original = original;
    }
}
