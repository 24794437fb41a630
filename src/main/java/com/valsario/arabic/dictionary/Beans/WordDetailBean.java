/*
 * Holds the result of a word lookup: a list of Data entries, each one dictionary word with its
 * meanings, grammar flags, verb forms and related words, plus an Error with a code and a message.
 * Both top-level fields are public and also have getters and setters, so either path reads and
 * writes the same state. Data and Error are plain holders with no checks, and every setter stores
 * its argument as given, including null.
 */
package com.valsario.arabic.dictionary.Beans;

import java.util.List;

public class WordDetailBean {

    /**
     * Stays null after the no-argument constructor until something sets it, so readers must handle
     * null as well as an empty list.
     */
    public List<Data> data;
    /**
     * Nothing here keeps data and error mutually exclusive: both may be set, or both may be null.
     */
    public Error error;

    public List<Data> getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setError(Error error) {
        this.error = error;
    }

    /**
     * Stores both references directly without copying the list, so later changes to the caller's
     * list show through data.
     */
    public WordDetailBean(List<Data> data, Error error) {
        this.data = data;
        this.error = error;
    }

    /**
     * Leaves data and error null until they are set through the setters or the public fields.
     */
    public WordDetailBean() {

    }

    /**
     * One dictionary entry; int fields read 0 and boolean flags read false when never set, so a
     * missing flag looks the same as false.
     */
    public static class Data {

        private int word_id;
        private String word;
        private String meaning;
        private boolean is_noun;
        private boolean is_verb;
        private boolean is_verb_noun;
        private boolean is_form_word;
        private String past_tense;
        private String present_tense;
        private String imperative;
        private String derivative;
        private String cigen;
        private String root;
        private String base_ciyi;
        private String synonyms;
        private String antonym;
        private String dict_1_meaning;
        private String dict_2_meaning;
        private String dict_3_meaning;
        /**
         * page_num and search_times are stored as given with no range check, so zero or negative
         * values pass through unchanged.
         */
        private int page_num;
        private int search_times;

        public int getWord_id() {
            return word_id;
        }

        public String getWord() {
            return word;
        }

        public String getMeaning() {
            return meaning;
        }

        /**
         * Boolean getters keep the bare field name, such as is_noun(), while the matching setters
         * use the setIs_ prefix, such as setIs_noun.
         */
        public boolean is_noun() {
            return is_noun;
        }

        public boolean is_verb() {
            return is_verb;
        }

        public boolean is_verb_noun() {
            return is_verb_noun;
        }

        public boolean is_form_word() {
            return is_form_word;
        }

        public String getPast_tense() {
            return past_tense;
        }

        public String getPresent_tense() {
            return present_tense;
        }

        public String getImperative() {
            return imperative;
        }

        public String getDerivative() {
            return derivative;
        }

        public String getCigen() {
            return cigen;
        }

        public String getRoot() {
            return root;
        }

        public String getBase_ciyi() {
            return base_ciyi;
        }

        public String getSynonyms() {
            return synonyms;
        }

        public String getAntonym() {
            return antonym;
        }

        public String getDict_1_meaning() {
            return dict_1_meaning;
        }

        public String getDict_2_meaning() {
            return dict_2_meaning;
        }

        public String getDict_3_meaning() {
            return dict_3_meaning;
        }

        public int getPage_num() {
            return page_num;
        }

        public int getSearch_times() {
            return search_times;
        }

        public void setWord_id(int word_id) {
            this.word_id = word_id;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public void setMeaning(String meaning) {
            this.meaning = meaning;
        }

        public void setIs_noun(boolean is_noun) {
            this.is_noun = is_noun;
        }

        public void setIs_verb(boolean is_verb) {
            this.is_verb = is_verb;
        }

        public void setIs_verb_noun(boolean is_verb_noun) {
            this.is_verb_noun = is_verb_noun;
        }

        public void setIs_form_word(boolean is_form_word) {
            this.is_form_word = is_form_word;
        }

        public void setPast_tense(String past_tense) {
            this.past_tense = past_tense;
        }

        public void setPresent_tense(String present_tense) {
            this.present_tense = present_tense;
        }

        public void setImperative(String imperative) {
            this.imperative = imperative;
        }

        public void setDerivative(String derivative) {
            this.derivative = derivative;
        }

        public void setCigen(String cigen) {
            this.cigen = cigen;
        }

        public void setRoot(String root) {
            this.root = root;
        }

        public void setBase_ciyi(String base_ciyi) {
            this.base_ciyi = base_ciyi;
        }

        public void setSynonyms(String synonyms) {
            this.synonyms = synonyms;
        }

        public void setAntonym(String antonym) {
            this.antonym = antonym;
        }

        public void setDict_1_meaning(String dict_1_meaning) {
            this.dict_1_meaning = dict_1_meaning;
        }

        public void setDict_2_meaning(String dict_2_meaning) {
            this.dict_2_meaning = dict_2_meaning;
        }

        public void setDict_3_meaning(String dict_3_meaning) {
            this.dict_3_meaning = dict_3_meaning;
        }

        public void setPage_num(int page_num) {
            this.page_num = page_num;
        }

        public void setSearch_times(int search_times) {
            this.search_times = search_times;
        }
    }

    /**
     * Code and message of a failed request; code reads 0 and msg reads null if never set.
     */
    public static class Error {

        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * Formats both fields for logs: code 404 with msg "not found" gives Error{code=404,
         * msg='not found'}, and a null msg prints as 'null' inside the quotes.
         */
        @Override
        public String toString() {
            return "Error{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }
}
