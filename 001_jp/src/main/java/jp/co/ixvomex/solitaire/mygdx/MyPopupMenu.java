package jp.co.ixvomex.solitaire.mygdx;

/**
 * Popup menus shown over the libGDX screens.
 */
public class MyPopupMenu {

    /** Number of popup menus open now. */
    public static int openCount;
}
