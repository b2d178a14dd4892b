/*
 * Describes one subscription category with id, catname and subscribeType strings, plus two flags,
 * checked and frag, that start false. The three constructors fill none, one or all three strings;
 * the single-argument one leaves id and subscribeType null. The flags are public fields that also
 * have accessors, and toString prints all five values.
 */
package com.elsanix.jingbang.beans;

import java.io.Serializable;

public class SubscribeDataBean implements Serializable {

    private String id;
    private String catname;
    private String subscribeType;

    public SubscribeDataBean(){}
    public SubscribeDataBean(String catname){
        this.catname=catname;
    }
    public SubscribeDataBean(String id, String catname, String subscribeType){
        this.id=id;
        this.catname=catname;
        this.subscribeType=subscribeType;
    }

    @Override
    public String toString() {
        return "SubscribeDataBean{" +
                "id='" + id + '\'' +
                ", catname='" + catname + '\'' +
                ", subscribeType='" + subscribeType + '\'' +
                ", checked=" + checked +
                ", frag=" + frag +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCatname() {
        return catname;
    }

    public void setCatname(String catname) {
        this.catname = catname;
    }

    public String getSubscribeType() {
        return subscribeType;
    }

    public void setSubscribeType(String subscribeType) {
        this.subscribeType = subscribeType;
    }




    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Public and non-transient, so it can be changed without calling setChecked, and Java
     * serialization also writes it; frag below behaves the same way.
     */
    public boolean checked=false;

    public boolean isFrag() {
        return frag;
    }

    public void setFrag(boolean frag) {
        this.frag = frag;
    }

    public boolean frag=false;
}
