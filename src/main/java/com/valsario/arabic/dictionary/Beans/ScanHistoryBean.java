package com.valsario.arabic.dictionary.Beans;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One recognised scan in the history (greenDAO entity, see ScanHistoryBeanDao). result is the text
 * shown, with line breaks; language the flat word sequence; code the language the OCR service
 * named; yiWen the translation; path the uploaded JPEG; byteArray the crop as a JPEG.
 */
@Entity
public class ScanHistoryBean {

    @Id(autoincrement = true)
    private Long id;
    private byte[] byteArray;
    private String path;
    private String yiWen;
    private String result;
    private String language;
    private String code;

    public ScanHistoryBean(Long id, byte[] byteArray, String path, String yiWen, String result,
                           String language, String code) {
        this.id = id;
        this.byteArray = byteArray;
        this.path = path;
        this.yiWen = yiWen;
        this.result = result;
        this.language = language;
        this.code = code;
    }

    public ScanHistoryBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getYiWen() {
        return yiWen;
    }

    public void setYiWen(String yiWen) {
        this.yiWen = yiWen;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
