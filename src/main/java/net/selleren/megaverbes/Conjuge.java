/*
 * Mirrors one tense object of the conjugation JSON, whose keys temp and list carry these field
 * names; simple tenses send an empty participle string.
 */
package net.selleren.megaverbes;

import java.util.List;

/**
 * One tense of a mode: its name and a row per person, each row [subject, form, participle].
 */
class Conjuge {

    public String temp;
    public List<List<String>> list;

    public String getTemp() {
        return temp;
    }

    public List<List<String>> getList() {
        return list;
    }
}
