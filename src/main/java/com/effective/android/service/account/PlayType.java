/*
 * Enumerates two play types, each carrying a lowercase string name.
 */
package com.effective.android.service.account;

public enum PlayType {
    CN("cn"),GP("gp");
    public String playName;
    PlayType(String playName){
        this.playName = playName;
    }
}
