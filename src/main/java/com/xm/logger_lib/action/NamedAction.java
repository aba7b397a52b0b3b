/*
 * Adds a settable name, empty by default, to PlayStatsAction.
 */
package com.xm.logger_lib.action;

public class NamedAction extends PlayStatsAction{
    protected String name2;
    public NamedAction(){
        super();
        name2="";
    }

    public String getName(){
        return name2;
    }
    public void setName( String name){
        this.name2=name;
    }

}
