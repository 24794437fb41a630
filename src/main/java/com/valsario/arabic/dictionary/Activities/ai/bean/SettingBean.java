/*
 * Carries the settings chosen in SettingDialog: a language code, a reply length, a level and rules
 * text, plus a prompt and a study flag. These are plain fields with no checks.
 */
package com.valsario.arabic.dictionary.Activities.ai.bean;

// 设置的Bean
public class SettingBean {
    private String lang;  // 语言类型
    /**
     * length and level are primitive ints, so an unset bean reports 0, which matches none of the
     * level or length cases in SettingDialog.
     */
    private int length;  // 回复字长度
    private int level;  // 回复难度
    private String prompt;
    private String rules;  // 规则或问题描述

    public String getLang() {
        return lang;
    }

    public int getLength() {
        return length;
    }

    public int getLevel() {
        return level;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getRules() {
        return rules;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }


    private boolean isStudy = false;

    public boolean isStudy() {
        return isStudy;
    }

    public void setStudy(boolean study) {
        isStudy = study;
    }
}
