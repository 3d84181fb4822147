/*
 * Holds only the infinitive, read-only, under the same name as the JSON key verbe.
 */
package net.selleren.megaverbes;

/**
 * One entry of the verb lists from list.php and most.php: {"verbe": infinitive}.
 */
class ListVerb {

    private String verbe;

    public String getVerbe() {
        return verbe;
    }
}
