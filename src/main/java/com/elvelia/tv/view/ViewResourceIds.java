/*
 * Exposes resource ids as public static int fields so that code can look them up by field name.
 */
package com.elvelia.tv.view;

public class ViewResourceIds {

    /**
     * Read by name through ChaineManager.getResourceId: the bundled channel list and each channel's logo.
     */
    public static class ChaineId {
        /**
         * Each drawable field's name must equal a channel's logo value, such as "france2". chaine
         * points to the raw channel list, not to an image.
         */
        public static int chaine = R.raw.chaine;
        public static int france2 = R.drawable.france2;
        public static int france3 = R.drawable.france3;
        public static int france4 = R.drawable.france4;
        public static int france5 = R.drawable.france5;
        public static int m6 = R.drawable.m6;
        public static int arte = R.drawable.arte;
    }
}
