/*
 * Holds one channel's number, name and logo name as strings taken from one JSON entry.
 */
package com.elvelia.tv.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One channel of the list, read from an entry such as {"numero": "2", "nom": "France 2", "logo": "france2"}.
 */
public class Chaine {

    private String numero;
    private String nom;
    private String logo;

    /**
     * getString throws JSONException when a key is missing, so one incomplete entry fails the
     * whole object. It also turns a JSON number into text, so 2 becomes "2".
     */
    public Chaine(JSONObject jsonObject) throws JSONException {
        numero = jsonObject.getString("numero");
        nom = jsonObject.getString("nom");
        logo = jsonObject.getString("logo");
    }

    public String getNumero() {
        return numero;
    }

    public String getNom() {
        return nom;
    }

    public String getLogo() {
        return logo;
    }
}
