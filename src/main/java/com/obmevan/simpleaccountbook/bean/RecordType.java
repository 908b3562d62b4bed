package com.obmevan.simpleaccountbook.bean;

import org.litepal.crud.LitePalSupport;

/**
 * A bill category: inOrOut 1 is spending and 0 income; ranking orders the types of one
 * direction from 1; isDel 1 marks a deleted type, which is kept for its records and for recovery.
 */
public class RecordType extends LitePalSupport {
    private int id;
    private String name;
    private int inOrOut;
    private int ranking;
    private int isDel;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getInOrOut() {
        return inOrOut;
    }

    public void setInOrOut(int inOrOut) {
        this.inOrOut = inOrOut;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }
}
