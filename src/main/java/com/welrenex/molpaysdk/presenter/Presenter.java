/*
 * A lifecycle contract with resume, pause and destroy, all returning nothing, which every
 * presenter in this package implements.
 */
package com.welrenex.molpaysdk.presenter;

public interface Presenter {

    void resume();


    void pause();

    void destroy();

}
