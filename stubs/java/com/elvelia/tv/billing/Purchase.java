// Stand-in for the in-app billing service's record of a purchase. The stand-in store sells
// nothing, so none is ever made.
package com.elvelia.tv.billing;

public class Purchase {

    private Purchase() {
    }
}
