/*
 * Row model for the language list: the name shown and whether it is the current choice.
 */
package com.elmeza.cleaner.security;

/**
 * One row of the language list: its name and whether it is the chosen one.
 */
public class LanguageRecord {
    public String name;
    public boolean selected;

    public LanguageRecord(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }
}
