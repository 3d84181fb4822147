/*
 * Holds one mode of a conjugation reply with its list of tenses. toString reads the first tense,
 * so it needs a non-empty list.
 */
package net.selleren.megaverbes;

import java.util.List;

class Verb {

    public final String mode;
    public final List<Conjuge> conjuge;

    public Verb(String mode, List<Conjuge> conjuge) {
        this.mode = mode;
        this.conjuge = conjuge;
    }

    @Override
    public String toString() {
        return "mode: " + mode + " temp: " + conjuge.get(0).temp + " list: " + conjuge.get(0).list;
    }
}
