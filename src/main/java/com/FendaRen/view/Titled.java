/*
 * Contract for screens that supply their title as a string resource id.
 */
package com.FendaRen.view;

public interface Titled {
    public int getTitle();
}
