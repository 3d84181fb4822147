/*
 * Immutable row that ItemAdapter recognises by its type and renders into the subject, form and
 * participle views of row_item_conjugaison.
 */
package net.selleren.megaverbes;

/**
 * One row of a tense: the subject, the form and, in compound tenses, the past participle.
 */
class Conjugaison {

    public final String subject;
    public final String form;
    public final String participle;

    public Conjugaison(String subject, String form, String participle) {
        this.subject = subject;
        this.form = form;
        this.participle = participle;
    }
}
