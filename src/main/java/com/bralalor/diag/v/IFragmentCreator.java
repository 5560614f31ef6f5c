package com.bralalor.diag.v;

import androidx.fragment.app.Fragment;

/**
 * Maps a position to a Fragment; unlike the views, this is not an IV.
 */
public interface IFragmentCreator {

    /**
     * create
     *
     * @param position
     * @return
     */
    Fragment create(int position);

}
